/*
 * Part of the Firebase Realtime Database stand-in (not Google's code): the one in-memory tree of
 * this application process and the listeners added to it. Listeners are called on the main
 * looper, after a write, for the nodes whose value the write changed.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

final class Tree {

    private static class Registration {
        final String path;
        final Object listener;

        Registration(String path, Object listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    /**
     * Children sort as plain strings, so keys 9 and 10 come as 10, 9; the real database puts keys
     * that parse as 32-bit integers first, in numeric order.
     */
    private static Map<String, Object> root = new TreeMap<>();
    private static final List<Registration> registrations = new ArrayList<>();
    private static Object owner;
    private static long lastPushTime;
    private static int pushCounter;

    private Tree() {
    }

    static String path(String path) {
        StringBuilder sb = new StringBuilder();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                if (sb.length() > 0) {
                    sb.append('/');
                }
                sb.append(part);
            }
        }
        return sb.toString();
    }

    /**
     * Keys here are -N, thirteen time digits and a five-digit per-millisecond counter, not the
     * real client's twenty-character keys with a random tail.
     */
    static synchronized String pushId() {
        long now = System.currentTimeMillis();
        if (now != lastPushTime) {
            lastPushTime = now;
            pushCounter = 0;
        }
        return String.format("-N%013d%05d", now, pushCounter++);
    }

    static void set(String path, Object value) {
        Object newValue = Mapper.toTree(value);
        List<Runnable> events = new ArrayList<>();
        synchronized (Tree.class) {
            checkOwner();
            List<Registration> affected = new ArrayList<>();
            List<Object> before = new ArrayList<>();
            for (Registration r : registrations) {
                if (related(r.path, path)) {
                    affected.add(r);
                    before.add(copy(get(r.path)));
                }
            }
            put(path, newValue);
            for (int i = 0; i < affected.size(); i++) {
                Registration r = affected.get(i);
                collectEvents(r, before.get(i), get(r.path), events);
            }
        }
        post(events);
    }

    static void addValueListener(String path, final ValueEventListener listener, boolean once) {
        final DataSnapshot snapshot;
        final Registration registration = new Registration(path, listener);
        synchronized (Tree.class) {
            checkOwner();
            snapshot = new DataSnapshot(key(path), copy(get(path)));
            if (!once) {
                registrations.add(registration);
            }
        }
        List<Runnable> events = new ArrayList<>();
        events.add(new Runnable() {
            @Override
            public void run() {
                if (isActive(registration, once)) {
                    listener.onDataChange(snapshot);
                }
            }
        });
        post(events);
    }

    static void addChildListener(String path, ChildEventListener listener) {
        List<Runnable> events = new ArrayList<>();
        synchronized (Tree.class) {
            checkOwner();
            Registration registration = new Registration(path, listener);
            registrations.add(registration);
            collectEvents(registration, null, get(path), events);
        }
        post(events);
    }

    static synchronized void removeListener(String path, Object listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration r = registrations.get(i);
            if (r.listener == listener && r.path.equals(path)) {
                registrations.remove(i);
            }
        }
    }

    static Object copy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> copy = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                copy.put((String) e.getKey(), copy(e.getValue()));
            }
            return copy;
        }
        return value;
    }

    private static synchronized boolean isActive(Registration registration, boolean once) {
        return once || registrations.contains(registration);
    }

    private static void collectEvents(final Registration r, Object before, Object after, List<Runnable> events) {
        if (Objects.equals(before, after)) {
            return;
        }
        if (r.listener instanceof ValueEventListener) {
            final ValueEventListener listener = (ValueEventListener) r.listener;
            final DataSnapshot snapshot = new DataSnapshot(key(r.path), copy(after));
            events.add(new Runnable() {
                @Override
                public void run() {
                    if (isActive(r, false)) {
                        listener.onDataChange(snapshot);
                    }
                }
            });
            return;
        }
        final ChildEventListener listener = (ChildEventListener) r.listener;
        Map<?, ?> old = before instanceof Map ? (Map<?, ?>) before : new TreeMap<String, Object>();
        Map<?, ?> now = after instanceof Map ? (Map<?, ?>) after : new TreeMap<String, Object>();
        for (Map.Entry<?, ?> e : old.entrySet()) {
            if (!now.containsKey(e.getKey())) {
                final DataSnapshot snapshot = new DataSnapshot((String) e.getKey(), copy(e.getValue()));
                events.add(new Runnable() {
                    @Override
                    public void run() {
                        if (isActive(r, false)) {
                            listener.onChildRemoved(snapshot);
                        }
                    }
                });
            }
        }
        String previous = null;
        for (Map.Entry<?, ?> e : now.entrySet()) {
            final String prev = previous;
            previous = (String) e.getKey();
            final boolean added = !old.containsKey(e.getKey());
            if (!added && Objects.equals(old.get(e.getKey()), e.getValue())) {
                continue;
            }
            final DataSnapshot snapshot = new DataSnapshot((String) e.getKey(), copy(e.getValue()));
            events.add(new Runnable() {
                @Override
                public void run() {
                    if (!isActive(r, false)) {
                        return;
                    }
                    if (added) {
                        listener.onChildAdded(snapshot, prev);
                    } else {
                        listener.onChildChanged(snapshot, prev);
                    }
                }
            });
        }
    }

    private static void post(List<Runnable> events) {
        if (events.isEmpty()) {
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        for (Runnable event : events) {
            handler.post(event);
        }
    }

    private static boolean related(String a, String b) {
        return a.isEmpty() || b.isEmpty() || a.equals(b) || a.startsWith(b + "/") || b.startsWith(a + "/");
    }

    static String key(String path) {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    private static Object get(String path) {
        Object node = root.isEmpty() ? null : root;
        if (path.isEmpty()) {
            return node;
        }
        for (String part : path.split("/")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(part) : null;
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private static void put(String path, Object value) {
        if (path.isEmpty()) {
            root = value instanceof Map ? (Map<String, Object>) value : new TreeMap<String, Object>();
            return;
        }
        String[] parts = path.split("/");
        List<Map<String, Object>> chain = new ArrayList<>();
        Map<String, Object> node = root;
        for (int i = 0; i < parts.length - 1; i++) {
            chain.add(node);
            Object next = node.get(parts[i]);
            if (!(next instanceof Map)) {
                if (value == null) {
                    return;
                }
                next = new TreeMap<String, Object>();
                node.put(parts[i], next);
            }
            node = (Map<String, Object>) next;
        }
        if (value == null) {
            node.remove(parts[parts.length - 1]);
        } else {
            node.put(parts[parts.length - 1], value);
        }
        for (int i = chain.size() - 1; i >= 0 && node.isEmpty(); i--) {
            chain.get(i).remove(parts[i]);
            node = chain.get(i);
        }
    }

    /**
     * Data and listeners are dropped whenever the current Application object changes, so nothing
     * outlives it, unlike a real database, which keeps data on its server.
     */
    private static void checkOwner() {
        Object application = null;
        try {
            application = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception ignored) {
        }
        if (application != owner) {
            owner = application;
            root = new TreeMap<>();
            registrations.clear();
        }
    }
}
