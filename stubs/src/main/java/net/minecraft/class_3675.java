// Stand-in for Minecraft's InputUtil (net.minecraft.client.util.InputUtil): keys by code.
package net.minecraft;

public final class class_3675 {
    /** UNKNOWN_KEY */
    public static final class_306 field_16237 = new class_306(-1);

    private class_3675() {
    }

    /** InputUtil.Key */
    public static final class class_306 {
        private final int code;

        class_306(int code) {
            this.code = code;
        }

        /** getCode */
        public int method_1444() { return code; }
    }
}
