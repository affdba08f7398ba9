// Stand-in for Minecraft's RegistryWrapper (net.minecraft.registry.RegistryWrapper) and its WrapperLookup.
package net.minecraft;

public interface class_7225 {
    /** RegistryWrapper.WrapperLookup: what the text parser is handed to look registries up. */
    interface class_7874 {
    }
}
