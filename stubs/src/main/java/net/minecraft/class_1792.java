// Stand-in for Minecraft's Item (net.minecraft.item.Item): a kind of item, named by its translation key.
package net.minecraft;

public class class_1792 {
    private final String translationKey;

    public class_1792(String translationKey) {
        this.translationKey = translationKey;
    }

    public String method_7876() { return translationKey; }

    public class_1799 method_7854() { return new class_1799(this); }
}
