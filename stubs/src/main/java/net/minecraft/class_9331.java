// Stand-in for Minecraft's ComponentType (net.minecraft.component.ComponentType): a kind of item data and how it travels.
package net.minecraft;

public record class_9331<T>(String name, class_9139<class_9129, T> codec) {
}
