// Stand-in for Minecraft's ClientPlayerEntity (net.minecraft.client.network.ClientPlayerEntity): the local player; keeps the messages it is shown.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;

public class class_746 extends class_742 {
    /** networkHandler */
    public final class_634 field_3944;
    /** Messages shown above the hotbar (sendMessage with overlay). */
    public final List<class_2561> actionBar = new ArrayList<>();
    /** Messages shown in the chat. */
    public final List<class_2561> chat = new ArrayList<>();

    public class_746(class_638 world, GameProfile profile, class_634 networkHandler) {
        super(world, profile);
        this.field_3944 = networkHandler;
    }

    /** sendMessage: kept in the action bar or the chat list. */
    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        (overlay ? actionBar : chat).add(message);
    }
}
