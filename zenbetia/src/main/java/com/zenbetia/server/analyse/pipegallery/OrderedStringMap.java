package com.zenbetia.server.analyse.pipegallery;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps string pairs in a LinkedHashMap, so iteration follows first insertion. Putting an existing
 * key replaces its value but keeps its place, so keys() returns each key once in insertion order.
 */
final class OrderedStringMap {
    public Map<String, String> entries = new LinkedHashMap<>();

    public OrderedStringMap() {
    }

    public final void put(String key, String value) {
        entries.put(key, value);
    }

    public final String[] keys() {
        Object[] keyObjects = entries.keySet().toArray();
        String[] result = new String[keyObjects.length];
        for (int i = 0; i < keyObjects.length; i++) {
            result[i] = keyObjects[i].toString();
        }
        return result;
    }

    public String prefix = "";
}
