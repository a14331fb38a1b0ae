/*
 * Stand-in for the Firebase Realtime Database exception (not Google's code): thrown when a stored
 * value cannot be converted to the class a caller asks for.
 */
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }
}
