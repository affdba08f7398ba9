// Stand-in for Minecraft's Style (net.minecraft.text.Style): colour, bold and italic of a text.
package net.minecraft;

public record class_2583(Integer color, Boolean bold, Boolean italic) {
    public static final class_2583 field_24360 = new class_2583(null, null, null);

    public class_2583 method_36139(int rgb) { return new class_2583(rgb & 0xFFFFFF, bold, italic); }

    public class_2583 method_10982(Boolean value) { return new class_2583(color, value, italic); }

    public class_2583 method_10978(Boolean value) { return new class_2583(color, bold, value); }
}
