// Stand-in for Minecraft's PlayerEntity (net.minecraft.entity.player.PlayerEntity): a game profile and an inventory that holds the worn armor.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_1657 extends class_1309 {
    private static final int ARMOR_START = 36;
    private final GameProfile profile;
    private final class_1661 inventory = new class_1661();

    protected class_1657(class_1937 world, GameProfile profile) {
        super(class_1299.PLAYER, world);
        this.profile = profile;
    }

    public GameProfile method_7334() { return profile; }

    public class_1661 method_31548() { return inventory; }

    /** A player's armor lives in its inventory. */
    @Override
    public void method_5673(class_1304 slot, class_1799 stack) {
        inventory.setStack(ARMOR_START + slot.getEntitySlotId(), stack);
    }

    @Override
    public class_1799 method_6118(class_1304 slot) {
        return inventory.method_5438(ARMOR_START + slot.getEntitySlotId());
    }

    /** PlayerEntity.sendMessage: nothing here; the client's own player shows it. */
    public void method_7353(class_2561 message, boolean overlay) {
    }
}
