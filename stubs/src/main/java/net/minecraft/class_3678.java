// Stand-in for Minecraft's WindowEventHandler (net.minecraft.client.WindowEventHandler): told when the window's size or scale changes.
package net.minecraft;

public interface class_3678 {
    /** onResolutionChanged */
    void method_15993();
}
