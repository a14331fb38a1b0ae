/*
 * Stand-in for a Firebase Realtime Database snapshot (not Google's code): an immutable copy of one
 * node of the in-memory tree, read the way the app reads it.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public DataSnapshot child(String path) {
        Object node = value;
        String name = key;
        for (String part : Tree.path(path).split("/")) {
            name = part;
            node = node instanceof Map ? ((Map<?, ?>) node).get(part) : null;
        }
        return new DataSnapshot(name, node);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
            }
        }
        return children;
    }

    /**
     * A node keyed 0, 1, 2 comes back as a Map here, where the real client may return a List.
     */
    public Object getValue() {
        return Tree.copy(value);
    }

    public <T> T getValue(Class<T> valueType) {
        return Mapper.convert(Tree.copy(value), valueType);
    }
}
