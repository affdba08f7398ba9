// Stand-in for Minecraft's Registries (net.minecraft.registry.Registries): the item registry (unknown id → air) and the entity type registry (unknown id → pig).
package net.minecraft;

public final class class_7923 {
    public static final class_7922<class_1792> field_41178 = new class_7922<>("minecraft:air");
    public static final class_7922<class_1299<?>> field_41177 = new class_7922<>("minecraft:pig");

    static {
        class_1802.bootstrap(); // fills the item registry
        class_1299.bootstrap(); // fills the entity type registry
    }

    private class_7923() {
    }
}
