// A small in-memory stand-in for the Firebase Realtime Database client (not the real library).
package com.google.firebase.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** A path plus an optional orderByChild/equalTo filter and limitToLast count. */
public class Query {
    final FirebaseDatabase db;
    final List<String> path;
    private final String orderBy;
    private final String equalTo;
    private final int limit;

    Query(FirebaseDatabase db, List<String> path, String orderBy, String equalTo, int limit) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
        this.equalTo = equalTo;
        this.limit = limit;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.register(this, listener, null);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.post(() -> listener.onDataChange(snapshot()));
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.register(this, null, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.unregister(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        db.unregister(listener);
    }

    public Query orderByChild(String key) {
        return new Query(db, path, key, equalTo, limit);
    }

    public Query equalTo(String value) {
        return new Query(db, path, orderBy, value, limit);
    }

    public Query limitToLast(int count) {
        return new Query(db, path, orderBy, equalTo, count);
    }

    /** The current data of this query. */
    DataSnapshot snapshot() {
        JsonElement node = db.get(path);
        if (node != null && node.isJsonObject() && ((orderBy != null && equalTo != null) || limit >= 0)) {
            TreeMap<String, JsonElement> kept = new TreeMap<>();
            for (Map.Entry<String, JsonElement> e : node.getAsJsonObject().entrySet()) {
                if (orderBy == null || equalTo == null || matches(e.getValue())) {
                    kept.put(e.getKey(), e.getValue());
                }
            }
            // Drops the smallest keys, as children stay in key order even under orderByChild; the
            // real limitToLast keeps the last by the ordered child's value.
            while (limit >= 0 && kept.size() > limit) {
                kept.pollFirstEntry();
            }
            JsonObject result = new JsonObject();
            kept.forEach(result::add);
            node = result.size() == 0 ? null : result;
        }
        return new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), node);
    }

    private boolean matches(JsonElement child) {
        JsonElement v = child.isJsonObject() ? child.getAsJsonObject().get(orderBy) : null;
        // Numbers and booleans match their text form here, so 5 matches "5"; the real
        // equalTo(String) matches only string values.
        return v != null && v.isJsonPrimitive() && equalTo.equals(v.getAsString());
    }
}
