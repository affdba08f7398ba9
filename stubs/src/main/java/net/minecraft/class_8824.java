// Stand-in for Minecraft's TextCodecs (net.minecraft.text.TextCodecs): Text on the wire, here as its JSON string.
package net.minecraft;

public final class class_8824 {
    private static final int MAX_JSON_LENGTH = 262144;

    public static final class_9139<class_9129, class_2561> field_49666 = new class_9139<>() {
        @Override
        public class_2561 decode(class_9129 buf) { return TextJson.fromJson(buf.method_10800(MAX_JSON_LENGTH)); }

        @Override
        public void encode(class_9129 buf, class_2561 text) { buf.method_10788(TextJson.toJson(text), MAX_JSON_LENGTH); }
    };

    private class_8824() {
    }
}
