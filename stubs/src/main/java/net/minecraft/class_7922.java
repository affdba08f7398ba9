// Stand-in for Minecraft's DefaultedRegistry (net.minecraft.registry.DefaultedRegistry): an unknown id gives the default entry.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_7922<T> implements class_2378<T> {
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new LinkedHashMap<>();
    private final class_2960 defaultId;

    public class_7922(String defaultId) {
        this.defaultId = class_2960.method_60654(defaultId);
    }

    /**
     * A repeated id or value just replaces the old mapping here; the game's registries throw
     * instead.
     */
    public <V extends T> V register(String id, V value) {
        class_2960 identifier = class_2960.method_60654(id);
        byId.put(identifier, value);
        ids.put(value, identifier);
        return value;
    }

    @Override
    public T method_10223(class_2960 id) {
        T value = id == null ? null : byId.get(id);
        return value != null ? value : byId.get(defaultId);
    }

    @Override
    public class_2960 method_10221(T value) { return ids.getOrDefault(value, defaultId); }
}
