// Stand-in for Minecraft's TrackedData (net.minecraft.entity.data.TrackedData): the key of one value an entity keeps in sync.
package net.minecraft;

public final class class_2940<T> {
    private final int id;

    public class_2940(int id) {
        this.id = id;
    }

    public int id() { return id; }
}
