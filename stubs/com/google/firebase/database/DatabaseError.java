// A small in-memory stand-in for the Firebase Realtime Database client (not the real library).
package com.google.firebase.database;

public class DatabaseError {
}
