// Stand-in for PlasmaSkin's ClientPreviewOverrides (com.plasmaskin.lookup.fabric.client.ClientPreviewOverrides): per preview entity, the species and aspects to show and the rotation.
package com.plasmaskin.lookup.fabric.client;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ClientPreviewOverrides {
    /** What a preview entity shows instead of its own Pokémon. */
    public record PreviewOverride(String species, List<String> aspects) {
    }

    private static final Map<Integer, PreviewOverride> OVERRIDES = new HashMap<>();
    private static final Map<Integer, Float> ROTATIONS = new HashMap<>();

    private ClientPreviewOverrides() {
    }

    public static synchronized void put(int entityId, String species, List<String> aspects) {
        OVERRIDES.put(entityId, new PreviewOverride(species, List.copyOf(aspects)));
    }

    public static synchronized void setRotation(int entityId, float angle) {
        ROTATIONS.put(entityId, angle);
    }

    /** The override of an entity, or null. */
    public static synchronized PreviewOverride get(int entityId) { return OVERRIDES.get(entityId); }

    /** The rotation of an entity, or null. */
    public static synchronized Float getRotation(int entityId) { return ROTATIONS.get(entityId); }

    /** The host's fresh start. */
    public static synchronized void clear() {
        OVERRIDES.clear();
        ROTATIONS.clear();
    }
}
