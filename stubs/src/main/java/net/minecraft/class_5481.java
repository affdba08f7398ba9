// Stand-in for Minecraft's OrderedText (net.minecraft.text.OrderedText): one laid-out line of styled text.
package net.minecraft;

public record class_5481(String text, class_2583 style) {
}
