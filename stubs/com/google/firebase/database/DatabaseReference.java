// A small in-memory stand-in for the Firebase Realtime Database client (not the real library).
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import java.util.ArrayList;
import java.util.List;

/** A location in the database that can be written to. */
public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path, null, null, -1);
    }

    /** The reference at a relative path below this one ("a/b" goes two levels down). */
    public DatabaseReference child(String pathString) {
        List<String> p = new ArrayList<>(path);
        // No check for . # $ [ ], which Firebase rejects.
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                p.add(segment);
            }
        }
        return new DatabaseReference(db, p);
    }

    /** Replaces the value here at once; the returned task completes on the main looper. */
    public Task<Void> setValue(Object value) {
        db.write(path, value);
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        db.post(() -> source.setResult(null));
        return source.getTask();
    }
}
