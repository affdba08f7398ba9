// Stand-in for Minecraft's SimpleOption (net.minecraft.client.option.SimpleOption): one option's value; setting it runs the option's change callback.
package net.minecraft;

import java.util.function.Consumer;

public final class class_7172<T> {
    private T value;
    private final Consumer<T> changeCallback;

    class_7172(T value, Consumer<T> changeCallback) {
        this.value = value;
        this.changeCallback = changeCallback;
    }

    /** getValue */
    public T method_41753() { return value; }

    /** setValue */
    public void method_41748(T value) {
        if (value.equals(this.value)) return;
        this.value = value;
        changeCallback.accept(value);
    }
}
