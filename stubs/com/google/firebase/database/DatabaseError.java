/*
 * Stand-in for the Firebase Realtime Database error type (not Google's code). The in-memory
 * stand-in never cancels a listener, so it is only the parameter type of onCancelled.
 */
package com.google.firebase.database;

public class DatabaseError {

    private DatabaseError() {
    }
}
