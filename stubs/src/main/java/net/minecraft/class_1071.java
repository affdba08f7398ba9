// Stand-in for Minecraft's PlayerSkinProvider (net.minecraft.client.texture.PlayerSkinProvider): offline, every profile has no textures, so its default skin.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_1071 {
    class_1071() {
    }

    /** getSkinTextures */
    public class_8685 method_52862(GameProfile profile) {
        return class_1068.method_4648(profile.getId());
    }
}
