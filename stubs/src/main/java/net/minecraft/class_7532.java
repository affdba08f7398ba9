// Stand-in for Minecraft's PlayerSkinDrawer (net.minecraft.client.gui.PlayerSkinDrawer): a player's face, here a placeholder box.
package net.minecraft;

public final class class_7532 {
    private class_7532() {
    }

    /** draw: the face as a size×size placeholder box. */
    public static void method_52722(class_332 context, class_8685 textures, int x, int y, int size) {
        context.placeholder(x, y, size, size);
    }
}
