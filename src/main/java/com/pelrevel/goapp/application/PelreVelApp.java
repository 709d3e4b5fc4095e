/*
 * Keeps the running application in a static field and hands out fresh references to the Users and
 * Chat nodes at the root of the default database.
 */
package com.pelrevel.goapp.application;

import android.app.Application;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

/**
 * The application: gives the screens the Users and Chat nodes of the database.
 */
public class PelreVelApp extends Application {

    private static PelreVelApp mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    /**
     * Null until the application's onCreate has run.
     */
    public static PelreVelApp getmInstance() {
        return mInstance;
    }

    public DatabaseReference getUsersReference() {
        return FirebaseDatabase.getInstance().getReference().child("Users");
    }

    public DatabaseReference getChatReference() {
        return FirebaseDatabase.getInstance().getReference().child("Chat");
    }
}
