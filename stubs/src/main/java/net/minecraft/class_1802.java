// Stand-in for Minecraft's Items (net.minecraft.item.Items): the small list of items the stand-in registry knows.
package net.minecraft;

public final class class_1802 {
    public static final class_1792 field_8162 = register("air", "block");
    public static final class_1792 field_20391 = register("stone", "block");
    public static final class_1792 field_8407 = register("paper", "item");
    public static final class_1792 field_8575 = register("player_head", "block");
    public static final class_1792 field_8106 = register("chest", "block");
    public static final class_1792 field_8137 = register("nether_star", "item");
    public static final class_1792 field_8803 = register("egg", "item");

    static {
        // Apart from the fields above, only these ids are registered, unlike Minecraft's Items,
        // which registers every item in the game.
        for (String id : new String[] {"diamond", "emerald", "gold_ingot", "iron_ingot", "apple", "bread", "book",
                "compass", "clock", "map", "name_tag", "experience_bottle", "ender_pearl", "barrier", "arrow",
                "gold_nugget", "totem_of_undying", "enchanted_book", "firework_rocket", "cake"}) {
            register(id, "item");
        }
        for (String id : new String[] {"grass_block", "dirt", "oak_log", "ender_chest", "beacon", "oak_sign"}) {
            register(id, "block");
        }
    }

    private class_1802() {
    }

    static void bootstrap() {
    }

    private static class_1792 register(String path, String kind) {
        return class_7923.field_41178.register("minecraft:" + path, new class_1792(kind + ".minecraft." + path));
    }
}
