// Stand-in for Firebase Realtime Database's DatabaseReference (firebase-database is not served):
// a path in FirebaseDatabase's local tree.
package com.google.firebase.database;

import java.security.SecureRandom;
import java.util.List;

public class DatabaseReference {
    private static final String KEY_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom random = new SecureRandom();
    private static long lastPushTime;
    private static int pushSequence;

    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, FirebaseDatabase.append(path, pathString));
    }

    public DatabaseReference getRef() {
        return this;
    }

    /** The last part of the path; null for the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /**
     * A child with a new unique key. Keys sort in the order they were made: "-", the time in
     * milliseconds (13 digits), a 3-digit sequence within that millisecond, 6 random characters.
     */
    public DatabaseReference push() {
        long now = System.currentTimeMillis();
        StringBuilder key = new StringBuilder();
        synchronized (DatabaseReference.class) {
            if (now <= lastPushTime) {
                now = lastPushTime;
                pushSequence++;
            } else {
                lastPushTime = now;
                pushSequence = 0;
            }
            key.append('-').append(String.format("%013d%03d", now, pushSequence));
        }
        for (int i = 0; i < 6; i++) key.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
        return child(key.toString());
    }

    public void setValue(Object value) {
        database.write(path, ValueMapper.toStored(value));
    }

    public void removeValue() {
        database.write(path, null);
    }

    /** Called now with the current value, then on every change at, above or below this path. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.register(new FirebaseDatabase.Registration(path, listener, null), true);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.register(new FirebaseDatabase.Registration(path, listener, null), false);
    }

    /** onChildAdded for each present child now, then added/changed/removed as they happen. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.register(new FirebaseDatabase.Registration(path, null, listener), true);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unregister(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.unregister(path, listener);
    }
}
