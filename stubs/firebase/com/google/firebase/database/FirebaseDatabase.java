// Stand-in for Firebase Realtime Database's FirebaseDatabase (firebase-database is not served):
// one in-process JSON tree shared by every reference. Each write replaces the nodes along its
// path (the old tree stays intact for snapshots), then every listener whose path lies on, above
// or below the written path is told of the change on the main thread, as the real one does.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private Object root; // null, or a sorted Map tree (see ValueMapper)
    private final List<Registration> registrations = new ArrayList<>();

    static final class Registration {
        final List<String> path;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        volatile boolean active = true;

        Registration(List<String> path, ValueEventListener v, ChildEventListener c) {
            this.path = path;
            this.valueListener = v;
            this.childListener = c;
        }
    }

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    static List<String> split(String path) {
        List<String> parts = new ArrayList<>();
        for (String p : path.split("/")) {
            if (!p.isEmpty()) parts.add(p);
        }
        return parts;
    }

    synchronized Object read(List<String> path) {
        return valueAt(root, path);
    }

    private static Object valueAt(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    private static Object with(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        TreeMap<String, Object> copy = ValueMapper.newNode();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) copy.put((String) e.getKey(), e.getValue());
        }
        Object child = with(copy.get(path.get(i)), path, i + 1, value);
        if (child == null) copy.remove(path.get(i));
        else copy.put(path.get(i), child);
        return copy.isEmpty() ? null : copy;
    }

    private static boolean related(List<String> a, List<String> b) {
        int n = Math.min(a.size(), b.size());
        return a.subList(0, n).equals(b.subList(0, n));
    }

    /** Writes the (already converted) value at path, or removes the node when it is null. */
    void write(List<String> path, Object stored) {
        List<Runnable> events = new ArrayList<>();
        synchronized (this) {
            Object oldRoot = root;
            root = with(root, path, 0, stored);
            for (Registration r : registrations) {
                if (!related(r.path, path)) continue;
                Object before = valueAt(oldRoot, r.path), after = valueAt(root, r.path);
                if (Objects.equals(before, after)) continue;
                if (r.valueListener != null) {
                    events.add(valueEvent(r, after));
                } else {
                    events.addAll(childEvents(r, before, after));
                }
            }
        }
        for (Runnable e : events) post(e);
    }

    /**
     * This stub never calls onCancelled on either kind of listener, while the real database calls
     * it when the server refuses the listener, for example for lack of permission.
     */
    synchronized void register(Registration r, boolean keep) {
        Object now = valueAt(root, r.path);
        if (keep) registrations.add(r);
        if (r.valueListener != null) post(valueEvent(r, now));
        else for (Runnable e : childEvents(r, null, now)) post(e);
    }

    synchronized void unregister(List<String> path, Object listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration r = registrations.get(i);
            if (r.path.equals(path) && (r.valueListener == listener || r.childListener == listener)) {
                r.active = false;
                registrations.remove(i);
            }
        }
    }

    private static String keyOf(List<String> path) {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    private static Runnable valueEvent(final Registration r, final Object value) {
        final DataSnapshot snapshot = new DataSnapshot(keyOf(r.path), value);
        return new Runnable() {
            @Override
            public void run() {
                if (r.active) r.valueListener.onDataChange(snapshot);
            }
        };
    }

    /**
     * Only onChildRemoved, onChildAdded and onChildChanged are ever raised here; the real database
     * also calls onChildMoved when a child's sort position changes.
     */
    private static List<Runnable> childEvents(final Registration r, Object before, Object after) {
        List<Runnable> events = new ArrayList<>();
        Map<?, ?> oldChildren = before instanceof Map ? (Map<?, ?>) before : Collections.emptyMap();
        Map<?, ?> newChildren = after instanceof Map ? (Map<?, ?>) after : Collections.emptyMap();
        for (Map.Entry<?, ?> e : oldChildren.entrySet()) {
            if (!newChildren.containsKey(e.getKey())) {
                final DataSnapshot s = new DataSnapshot((String) e.getKey(), e.getValue());
                events.add(new Runnable() {
                    @Override
                    public void run() {
                        if (r.active) r.childListener.onChildRemoved(s);
                    }
                });
            }
        }
        String previous = null;
        for (Map.Entry<?, ?> e : newChildren.entrySet()) {
            final String key = (String) e.getKey(), prev = previous;
            previous = key;
            final boolean added = !oldChildren.containsKey(key);
            if (!added && Objects.equals(oldChildren.get(key), e.getValue())) continue;
            final DataSnapshot s = new DataSnapshot(key, e.getValue());
            events.add(new Runnable() {
                @Override
                public void run() {
                    if (!r.active) return;
                    if (added) r.childListener.onChildAdded(s, prev);
                    else r.childListener.onChildChanged(s, prev);
                }
            });
        }
        return events;
    }

    /**
     * When there is no main Looper the event runs at once on the calling thread; the real Android
     * client always delivers listener calls on the main thread.
     */
    private static void post(Runnable event) {
        Looper main = Looper.getMainLooper();
        if (main == null) event.run();
        else new Handler(main).post(event);
    }

    static List<String> append(List<String> path, String childPath) {
        List<String> out = new ArrayList<>(path);
        out.addAll(split(childPath));
        return Collections.unmodifiableList(out);
    }
}
