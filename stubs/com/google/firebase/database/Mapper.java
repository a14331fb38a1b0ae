/*
 * Part of the Firebase Realtime Database stand-in (not Google's code): turns the app's values into
 * tree values (String, Boolean, Long, Double, maps) and back: model classes are written through
 * their public fields and getters and read back through their setters, as the database client does.
 */
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.TreeMap;

final class Mapper {

    private Mapper() {
    }

    /**
     * Maps and Lists are read through their getters like model classes here, while the real client
     * stores their entries.
     */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        Map<String, Object> node = new TreeMap<>();
        try {
            for (Field f : value.getClass().getFields()) {
                if (!Modifier.isStatic(f.getModifiers())) {
                    putChild(node, f.getName(), f.get(value));
                }
            }
            for (Method m : value.getClass().getMethods()) {
                String name = propertyOfGetter(m);
                if (name != null) {
                    putChild(node, name, m.invoke(value));
                }
            }
        } catch (Exception e) {
            throw new DatabaseException("Could not serialize " + value.getClass().getName() + ": " + e);
        }
        return node.isEmpty() ? null : node;
    }

    @SuppressWarnings("unchecked")
    static <T> T convert(Object value, Class<T> type) {
        if (value == null) {
            return null;
        }
        Class<?> boxed = type == boolean.class ? Boolean.class : type;
        if (boxed.isInstance(value)) {
            return (T) value;
        }
        if (!(value instanceof Map) || boxed == String.class || boxed == Boolean.class) {
            throw new DatabaseException("Failed to convert value of type " + value.getClass().getName()
                    + " to " + type.getSimpleName());
        }
        return toBean((Map<String, Object>) value, type);
    }

    private static <T> T toBean(Map<String, Object> values, Class<T> type) {
        T bean;
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            bean = constructor.newInstance();
        } catch (Exception e) {
            throw new DatabaseException("Class " + type.getName() + " does not define a no-argument constructor.");
        }
        // Values are set only through setters: a public field without one stays unset here, where
        // the real client writes the field.
        for (Map.Entry<String, Object> e : values.entrySet()) {
            String setterName = "set" + Character.toUpperCase(e.getKey().charAt(0)) + e.getKey().substring(1);
            for (Method m : type.getMethods()) {
                if (m.getName().equals(setterName) && m.getParameterTypes().length == 1) {
                    try {
                        m.invoke(bean, convert(e.getValue(), m.getParameterTypes()[0]));
                    } catch (ReflectiveOperationException ex) {
                        throw new DatabaseException("Could not set " + e.getKey() + " on " + type.getName() + ": " + ex);
                    }
                }
            }
        }
        return bean;
    }

    private static void putChild(Map<String, Object> node, String key, Object value) {
        Object child = toTree(value);
        if (child != null) {
            node.put(key, child);
        }
    }

    private static String propertyOfGetter(Method m) {
        if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0
                || m.getDeclaringClass() == Object.class) {
            return null;
        }
        String name = m.getName();
        String rest;
        if (name.startsWith("get") && name.length() > 3) {
            rest = name.substring(3);
        } else if (name.startsWith("is") && name.length() > 2
                && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) {
            rest = name.substring(2);
        } else {
            return null;
        }
        return Character.toLowerCase(rest.charAt(0)) + rest.substring(1);
    }
}
