// Stand-in for Minecraft's ClientPlayNetworkHandler (net.minecraft.client.network.ClientPlayNetworkHandler): keeps the chat commands sent; the player list is the world's players.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class class_634 {
    private final class_310 client;
    private final Map<UUID, class_640> entries = new HashMap<>();
    private final class_5455.class_6890 registryManager = new class_5455.class_6890() { };
    /** Every chat command sent (without its slash), in order. */
    public final List<String> chatCommands = new ArrayList<>();

    class_634(class_310 client) {
        this.client = client;
    }

    /** sendChatCommand */
    public void method_45730(String command) {
        chatCommands.add(command);
    }

    /** getPlayerListEntry(UUID): the world's player with that id, or null. */
    public class_640 method_2871(UUID uuid) {
        for (class_1657 player : players()) {
            GameProfile profile = player.method_7334();
            if (uuid.equals(profile.getId())) return entry(profile);
        }
        return null;
    }

    /** getPlayerListEntry(String): the world's player with that exact name, or null. */
    public class_640 method_2874(String name) {
        for (class_1657 player : players()) {
            GameProfile profile = player.method_7334();
            if (name.equals(profile.getName())) return entry(profile);
        }
        return null;
    }

    /** getRegistryManager */
    public class_5455.class_6890 method_29091() { return registryManager; }

    private List<? extends class_1657> players() {
        return client.field_1687 == null ? List.of() : client.field_1687.method_18456();
    }

    private class_640 entry(GameProfile profile) {
        return entries.computeIfAbsent(profile.getId(), id -> new class_640(profile));
    }
}
