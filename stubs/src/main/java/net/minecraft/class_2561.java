// Stand-in for Minecraft's Text (net.minecraft.text.Text): literal or translatable text, and its JSON form.
package net.minecraft;

public interface class_2561 extends class_5348 {
    class_2583 method_10866();

    static class_5250 method_43470(String text) { return class_5250.literal(text); }

    static class_5250 method_43471(String key) { return class_5250.translatable(key, new Object[0]); }

    static class_5250 method_43469(String key, Object... args) { return class_5250.translatable(key, args); }

    static class_5250 method_43473() { return class_5250.literal(""); }

    /** Text.Serialization: text read from its JSON form. */
    final class class_2562 {
        private class_2562() {
        }

        public static class_5250 method_10877(String json, class_7225.class_7874 registries) {
            return TextJson.fromJson(json);
        }
    }
}
