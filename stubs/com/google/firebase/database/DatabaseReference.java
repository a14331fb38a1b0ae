/*
 * Stand-in for a Firebase Realtime Database reference (not Google's code): a path into the
 * in-memory tree of the FirebaseDatabase stand-in.
 */
package com.google.firebase.database;

public class DatabaseReference {

    final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        // Keys containing . # $ [ or ] pass here; the real client throws.
        return new DatabaseReference(Tree.path(path + "/" + pathString));
    }

    public DatabaseReference push() {
        return child(Tree.pushId());
    }

    public String getKey() {
        return Tree.key(path);
    }

    /**
     * Returns no Task, unlike the real client.
     */
    public void setValue(Object value) {
        Tree.set(path, value);
    }

    public void removeValue() {
        Tree.set(path, null);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Tree.addValueListener(path, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Tree.addValueListener(path, listener, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        Tree.addChildListener(path, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        Tree.removeListener(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        Tree.removeListener(path, listener);
    }

    public void keepSynced(boolean keepSynced) {
    }
}
