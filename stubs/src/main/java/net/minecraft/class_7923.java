// Stand-in for Minecraft's Registries (net.minecraft.registry.Registries): the item registry (unknown id → air).
package net.minecraft;

public final class class_7923 {
    public static final class_7922<class_1792> field_41178 = new class_7922<>("minecraft:air");

    static {
        class_1802.bootstrap(); // fills the item registry
    }

    private class_7923() {
    }
}
