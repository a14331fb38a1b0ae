/*
 * Part of the Firebase Realtime Database stand-in (not Google's code): turns the app's values into
 * tree values (String, Boolean, Long, Double, maps) and back, mapping model classes through their
 * public getters, setters and fields the way the database client does.
 */
package com.google.firebase.database;

import android.util.Log;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

final class Mapper {

    private Mapper() {
    }

    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Character || value instanceof Enum) {
            return value.toString();
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        Map<String, Object> node = new TreeMap<>(Tree.KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                putChild(node, String.valueOf(e.getKey()), e.getValue());
            }
        } else if (value instanceof Collection) {
            int i = 0;
            for (Object item : (Collection<?>) value) {
                putChild(node, String.valueOf(i++), item);
            }
        } else if (value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                putChild(node, String.valueOf(i), Array.get(value, i));
            }
        } else {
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
        }
        return node.isEmpty() ? null : node;
    }

    @SuppressWarnings("unchecked")
    static <T> T convert(Object value, Class<T> type) {
        if (value == null) {
            return null;
        }
        Class<?> boxed = box(type);
        if (boxed == Object.class || boxed.isInstance(value) && !(value instanceof Number)) {
            return (T) value;
        }
        if (Number.class.isAssignableFrom(boxed) && value instanceof Number) {
            Number n = (Number) value;
            if (boxed == Integer.class) {
                return (T) Integer.valueOf(n.intValue());
            } else if (boxed == Long.class) {
                return (T) Long.valueOf(n.longValue());
            } else if (boxed == Double.class) {
                return (T) Double.valueOf(n.doubleValue());
            } else if (boxed == Float.class) {
                return (T) Float.valueOf(n.floatValue());
            } else if (boxed == Short.class) {
                return (T) Short.valueOf(n.shortValue());
            }
            return (T) n;
        }
        if (boxed.isEnum() && value instanceof String) {
            return (T) Enum.valueOf((Class) boxed, (String) value);
        }
        if (!(value instanceof Map) || boxed == String.class || boxed == Boolean.class
                || Number.class.isAssignableFrom(boxed)) {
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
        for (Map.Entry<String, Object> e : values.entrySet()) {
            try {
                String setterName = "set" + Character.toUpperCase(e.getKey().charAt(0)) + e.getKey().substring(1);
                Method setter = null;
                for (Method m : type.getMethods()) {
                    if (m.getName().equals(setterName) && m.getParameterTypes().length == 1) {
                        setter = m;
                    }
                }
                if (setter != null) {
                    Object v = convert(e.getValue(), setter.getParameterTypes()[0]);
                    if (v != null || !setter.getParameterTypes()[0].isPrimitive()) {
                        setter.invoke(bean, v);
                    }
                    continue;
                }
                Field field = type.getField(e.getKey());
                Object v = convert(e.getValue(), field.getType());
                if (v != null || !field.getType().isPrimitive()) {
                    field.set(bean, v);
                }
            } catch (NoSuchFieldException ex) {
                if (!type.isAnnotationPresent(IgnoreExtraProperties.class)) {
                    Log.w("ClassMapper", "No setter/field for " + e.getKey() + " found on class " + type.getName());
                }
            } catch (DatabaseException ex) {
                throw ex;
            } catch (Exception ex) {
                throw new DatabaseException("Could not set " + e.getKey() + " on " + type.getName() + ": " + ex);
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

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == boolean.class) {
            return Boolean.class;
        } else if (type == int.class) {
            return Integer.class;
        } else if (type == long.class) {
            return Long.class;
        } else if (type == double.class) {
            return Double.class;
        } else if (type == float.class) {
            return Float.class;
        } else if (type == short.class) {
            return Short.class;
        }
        return type;
    }
}
