// A small in-memory stand-in for the Firebase Realtime Database client (not the real library).
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
