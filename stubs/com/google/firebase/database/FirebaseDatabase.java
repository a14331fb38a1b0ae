/*
 * Stand-in for the Firebase Realtime Database client (not Google's code). There is no server: one
 * tree per application process is kept in memory, and the listeners the app adds are called on the
 * main looper when a value under their node changes, whoever wrote it (the app, or a test acting
 * as the console).
 */
package com.google.firebase.database;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(Tree.path(path));
    }

    public void goOnline() {
    }

    public void goOffline() {
    }
}
