// Stand-in for Minecraft's ProfileComponent (net.minecraft.component.type.ProfileComponent): the player a head shows.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.Optional;
import java.util.UUID;

public record class_9296(Optional<String> comp_2410, Optional<UUID> comp_2411) {
    /**
     * Only name and id are kept; Minecraft's component also keeps the profile's properties.
     */
    public class_9296(GameProfile profile) {
        this(Optional.ofNullable(profile.getName()), Optional.ofNullable(profile.getId()));
    }
}
