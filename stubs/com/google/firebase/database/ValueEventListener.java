/*
 * Stand-in for the Firebase Realtime Database listener interface (not Google's code).
 */
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
