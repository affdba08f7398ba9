// Stand-in for Minecraft's DynamicRegistryManager (net.minecraft.registry.DynamicRegistryManager) and its Immutable form.
package net.minecraft;

public interface class_5455 extends class_7225.class_7874 {
    /** DynamicRegistryManager.Immutable. */
    interface class_6890 extends class_5455 {
    }
}
