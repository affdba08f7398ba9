// Stand-in for Minecraft's DefaultSkinHelper (net.minecraft.client.util.DefaultSkinHelper): the built-in skin a UUID gets.
package net.minecraft;

import java.util.UUID;

public final class class_1068 {
    private static final String[] NAMES = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};

    private class_1068() {
    }

    /** getSkinTextures: one of the 18 default skins (9 characters, slim and wide arms), picked by the UUID's hash. */
    public static class_8685 method_4648(UUID uuid) {
        int index = Math.floorMod(uuid.hashCode(), NAMES.length * 2);
        String model = index < NAMES.length ? "slim" : "wide";
        return new class_8685(class_2960.method_60655("minecraft", "textures/entity/player/" + model + "/" + NAMES[index % NAMES.length] + ".png"));
    }
}
