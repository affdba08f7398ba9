// Stand-in for authlib's MinecraftSessionService (com.mojang.authlib.minecraft.MinecraftSessionService): looks profiles up on the session server.
package com.mojang.authlib.minecraft;

import com.mojang.authlib.yggdrasil.ProfileResult;
import java.util.UUID;

public interface MinecraftSessionService {
    /** The profile with that UUID, or null where the session server does not answer (always so offline). */
    ProfileResult fetchProfile(UUID profileId, boolean requireSecure);
}
