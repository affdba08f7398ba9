// Stand-in for Minecraft's DataTracker (net.minecraft.entity.data.DataTracker): an entity's tracked values; only declared keys can be set, and a change is told to the entity.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class class_2945 {
    private final class_1297 entity;
    private final Map<class_2940<?>, Object> entries = new HashMap<>();

    public class_2945(class_1297 entity) {
        this.entity = entity;
    }

    /** DataTracker.Builder.add: declares a key with its first value (from the entity's initDataTracker). */
    public <T> void add(class_2940<T> data, T value) {
        if (entries.containsKey(data)) throw new IllegalArgumentException("Duplicate id value for " + data.id() + "!");
        entries.put(data, value);
    }

    public <T> void method_12778(class_2940<T> data, T value) {
        if (!entries.containsKey(data)) throw new IllegalArgumentException("Tried to set unknown tracked data " + data.id());
        if (Objects.equals(entries.get(data), value)) return;
        entries.put(data, value);
        entity.onTrackedDataSet(data);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(class_2940<T> data) {
        if (!entries.containsKey(data)) throw new IllegalArgumentException("Tried to get unknown tracked data " + data.id());
        return (T) entries.get(data);
    }
}
