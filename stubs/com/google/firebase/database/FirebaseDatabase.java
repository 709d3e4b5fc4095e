// A small in-memory stand-in for the Firebase Realtime Database client (not the real library).
package com.google.firebase.database;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One database per process (per Application); holds the data tree and listener registrations. */
public class FirebaseDatabase {
    static final Gson GSON = new Gson();
    private static FirebaseDatabase instance;

    private final Application app;
    private JsonElement root;
    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseDatabase(Application app) {
        this.app = app;
    }

    public static synchronized FirebaseDatabase getInstance() {
        Application current = ActivityThread.currentApplication();
        // Each new Application gets a fresh, empty database, and nothing is saved; the real client
        // keeps one instance per app and syncs with a server.
        if (instance == null || instance.app != current) {
            instance = new FirebaseDatabase(current);
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.emptyList());
    }

    void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    JsonElement get(List<String> path) {
        JsonElement node = root;
        for (String key : path) {
            node = node != null && node.isJsonObject() ? node.getAsJsonObject().get(key) : null;
        }
        return node;
    }

    /** Replaces the value at path (null or empty removes it), then tells the listeners it touches. */
    void write(List<String> path, Object value) {
        // Gson reads all of an object's fields, where the real client maps objects through getters
        // and public fields.
        root = put(root, path, 0, clean(value == null ? JsonNull.INSTANCE : GSON.toJsonTree(value)));
        for (Registration r : new ArrayList<>(registrations)) {
            if (isPrefix(path, r.query.path) || isPrefix(r.query.path, path)) {
                deliver(r);
            }
        }
    }

    private static JsonElement put(JsonElement node, List<String> path, int i, JsonElement value) {
        if (i == path.size()) {
            return value;
        }
        JsonObject obj = node != null && node.isJsonObject() ? node.getAsJsonObject() : new JsonObject();
        String key = path.get(i);
        JsonElement child = put(obj.get(key), path, i + 1, value);
        if (child == null) {
            obj.remove(key);
        } else {
            obj.add(key, child);
        }
        return obj.size() == 0 ? null : obj;
    }

    /** A copy without nulls and empty objects; null if nothing is left. */
    private static JsonElement clean(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (!e.isJsonObject()) {
            return e;
        }
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
            JsonElement child = clean(entry.getValue());
            if (child != null) {
                out.add(entry.getKey(), child);
            }
        }
        return out.size() == 0 ? null : out;
    }

    private static boolean isPrefix(List<String> prefix, List<String> path) {
        return prefix.size() <= path.size() && prefix.equals(path.subList(0, prefix.size()));
    }

    void register(Query query, ValueEventListener value, ChildEventListener child) {
        Registration r = new Registration(query, value, child);
        registrations.add(r);
        deliver(r);
    }

    void unregister(Object listener) {
        registrations.removeIf(r -> r.value == listener || r.child == listener);
    }

    /** Posts a call that reads the query when it runs and tells the listener, if still registered. */
    private void deliver(Registration r) {
        // onCancelled is never called here, though the real client calls it when a listener loses
        // read access.
        post(() -> {
            if (!registrations.contains(r)) {
                return;
            }
            DataSnapshot snapshot = r.query.snapshot();
            if (r.value != null) {
                r.value.onDataChange(snapshot);
                return;
            }
            Map<String, DataSnapshot> now = new HashMap<>();
            for (DataSnapshot c : snapshot.getChildren()) {
                now.put(c.getKey(), c);
            }
            // Child listeners only ever get onChildAdded and onChildRemoved here: a child whose
            // value changes keeps its entry and raises no onChildChanged or onChildMoved, unlike
            // the real client.
            for (String key : new ArrayList<>(r.delivered.keySet())) {
                if (!now.containsKey(key)) {
                    DataSnapshot gone = r.delivered.remove(key);
                    if (registrations.contains(r)) {
                        r.child.onChildRemoved(gone);
                    }
                }
            }
            String previous = null;
            for (DataSnapshot c : snapshot.getChildren()) {
                boolean isNew = r.delivered.put(c.getKey(), c) == null;
                if (isNew && registrations.contains(r)) {
                    r.child.onChildAdded(c, previous);
                }
                previous = c.getKey();
            }
        });
    }

    /** One listener registered on one query; a child listener remembers the children it was given. */
    private static final class Registration {
        final Query query;
        final ValueEventListener value;
        final ChildEventListener child;
        final Map<String, DataSnapshot> delivered = new HashMap<>();

        Registration(Query query, ValueEventListener value, ChildEventListener child) {
            this.query = query;
            this.value = value;
            this.child = child;
        }
    }
}
