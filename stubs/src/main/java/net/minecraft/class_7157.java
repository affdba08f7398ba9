// Stand-in for Minecraft's CommandRegistryAccess (net.minecraft.command.CommandRegistryAccess): the registries a command tree is built with.
package net.minecraft;

public interface class_7157 {
}
