// A small in-memory stand-in for the Firebase Realtime Database client (not the real library).
package com.google.firebase.database;

import com.google.gson.JsonElement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** An immutable copy of the data at one location, as it was when it was read. */
public class DataSnapshot {
    private final String key;
    private final JsonElement value;

    DataSnapshot(String key, JsonElement value) {
        this.key = key;
        this.value = value == null ? null : value.deepCopy();
    }

    public Object getValue() {
        // Gson gives whole numbers as Double; Firebase gives Long.
        return value == null ? null : FirebaseDatabase.GSON.fromJson(value, Object.class);
    }

    public <T> T getValue(Class<T> cls) {
        return value == null ? null : FirebaseDatabase.GSON.fromJson(value, cls);
    }

    /** One snapshot per child, in key order; empty for a primitive or no value. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value != null && value.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : new TreeMap<>(value.getAsJsonObject().asMap()).entrySet()) {
                children.add(new DataSnapshot(e.getKey(), e.getValue()));
            }
        }
        return children;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }
}
