// Stand-in for authlib's PropertyMap (com.mojang.authlib.properties.PropertyMap): a profile's properties by name (offline profiles have none).
package com.mojang.authlib.properties;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PropertyMap {
    private final Map<String, List<Property>> properties = new LinkedHashMap<>();

    public boolean put(String key, Property value) {
        return properties.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }

    public boolean containsKey(Object key) {
        return properties.containsKey(key);
    }
}
