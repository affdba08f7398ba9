// Stand-in for Minecraft's GameOptions (net.minecraft.client.option.GameOptions): the HUD-hidden flag and the GUI scale (0 = auto).
package net.minecraft;

public class class_315 {
    /** hudHidden (F1) */
    public boolean field_1842;
    private final class_7172<Integer> guiScale;

    class_315(class_310 client) {
        this.guiScale = new class_7172<>(0, value -> client.method_15993());
    }

    /** getGuiScale */
    public class_7172<Integer> method_42474() { return guiScale; }
}
