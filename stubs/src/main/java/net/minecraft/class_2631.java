// Stand-in for Minecraft's SkullBlockEntity (net.minecraft.block.entity.SkullBlockEntity): head profile lookup by name, answered offline.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

public class class_2631 {
    private class_2631() {
    }

    /** fetchProfileByName: the name with its offline UUID, no textures. */
    public static CompletableFuture<Optional<GameProfile>> method_52580(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        return CompletableFuture.completedFuture(Optional.of(new GameProfile(id, name)));
    }
}
