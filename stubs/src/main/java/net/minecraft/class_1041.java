// Stand-in for Minecraft's Window (net.minecraft.client.util.Window): the framebuffer size, the GUI scale factor and the scaled size it gives, and which keys are held.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;

public final class class_1041 {
    private final int framebufferWidth;
    private final int framebufferHeight;
    private double scaleFactor = 1;
    private int scaledWidth;
    private int scaledHeight;
    private final Set<Integer> keysDown = new HashSet<>();

    class_1041(int framebufferWidth, int framebufferHeight) {
        this.framebufferWidth = framebufferWidth;
        this.framebufferHeight = framebufferHeight;
        method_15997(1);
    }

    /**
     * calculateScaleFactor: counts up from 1 while the next factor still leaves at least 320×240 GUI pixels (and
     * stops at the chosen scale, 0 = as large as fits); a forced Unicode font takes an even factor.
     */
    public int method_4476(int guiScale, boolean forceUnicodeFont) {
        int factor = 1;
        while (factor != guiScale && factor < framebufferWidth && factor < framebufferHeight
                && framebufferWidth / (factor + 1) >= 320 && framebufferHeight / (factor + 1) >= 240) {
            factor++;
        }
        if (forceUnicodeFont && factor % 2 != 0) factor++;
        return factor;
    }

    /** setScaleFactor: the scaled size is the framebuffer size divided by it, rounded up. */
    public void method_15997(double scaleFactor) {
        this.scaleFactor = scaleFactor;
        this.scaledWidth = (int) Math.ceil(framebufferWidth / scaleFactor);
        this.scaledHeight = (int) Math.ceil(framebufferHeight / scaleFactor);
    }

    public double method_4495() { return scaleFactor; }

    public int method_4486() { return scaledWidth; }

    public int method_4502() { return scaledHeight; }

    public int method_4489() { return framebufferWidth; }

    public int method_4506() { return framebufferHeight; }

    /** The host's key state (GLFW key codes): what a held Shift reads from. */
    public void setKeyDown(int keyCode, boolean down) {
        // Nothing here reads the keyboard: a key counts as held only once the host sets it,
        // whereas the game asks GLFW for the key's state.
        if (down) keysDown.add(keyCode);
        else keysDown.remove(keyCode);
    }

    public boolean isKeyDown(int keyCode) { return keysDown.contains(keyCode); }
}
