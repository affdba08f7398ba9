// Stand-in for Minecraft's Widget (net.minecraft.client.gui.widget.Widget): a placeable rectangle.
package net.minecraft;

public interface class_8021 {
    /** setX */
    void method_46421(int x);

    /** setY */
    void method_46419(int y);
}
