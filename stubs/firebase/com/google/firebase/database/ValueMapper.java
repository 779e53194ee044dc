// Part of the stand-in for Firebase Realtime Database (firebase-database is not served): turns
// what the app writes (beans through their public getters and fields, maps, lists, numbers,
// strings, booleans) into the stored tree, and the stored tree back into maps, lists or beans
// (through their public setters and fields).
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class ValueMapper {
    /** Keys that are whole numbers sort first, by value; then the rest, as strings. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            // Only keys of one to nine digits count as numbers here, so a key such as "1234567890"
            // sorts as text; the real database orders every key that parses as a 32-bit integer
            // numerically.
            boolean na = a.matches("\\d{1,9}"), nb = b.matches("\\d{1,9}");
            if (na && nb) return Integer.compare(Integer.parseInt(a), Integer.parseInt(b));
            if (na != nb) return na ? -1 : 1;
            return a.compareTo(b);
        }
    };

    private ValueMapper() {
    }

    static TreeMap<String, Object> newNode() {
        return new TreeMap<>(KEY_ORDER);
    }

    static Object toStored(Object o) {
        if (o == null || o instanceof String || o instanceof Boolean) return o;
        if (o instanceof Double || o instanceof Float) return ((Number) o).doubleValue();
        if (o instanceof Number) return ((Number) o).longValue();
        if (o instanceof Character || o instanceof Enum) return o.toString();
        TreeMap<String, Object> node = newNode();
        if (o instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                put(node, String.valueOf(e.getKey()), e.getValue());
            }
        } else if (o instanceof Collection) {
            int i = 0;
            for (Object item : (Collection<?>) o) put(node, String.valueOf(i++), item);
        } else {
            // Every public no-argument getter and is-method is stored; the real mapper also skips
            // members marked @Exclude and renames those marked @PropertyName, annotations this
            // stub does not look at.
            for (Method m : o.getClass().getMethods()) {
                String name = m.getName();
                if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0
                        || m.getReturnType() == void.class || name.equals("getClass")) continue;
                String prop = name.startsWith("get") && name.length() > 3 ? name.substring(3)
                        : name.startsWith("is") && name.length() > 2 ? name.substring(2) : null;
                if (prop == null) continue;
                try {
                    put(node, Character.toLowerCase(prop.charAt(0)) + prop.substring(1), m.invoke(o));
                } catch (Exception e) {
                    throw new RuntimeException("Failed to read " + name + " of " + o.getClass().getName(), e);
                }
            }
            for (Field f : o.getClass().getFields()) {
                if (Modifier.isStatic(f.getModifiers()) || node.containsKey(f.getName())) continue;
                try {
                    put(node, f.getName(), f.get(o));
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return node.isEmpty() ? null : node;
    }

    private static void put(TreeMap<String, Object> node, String key, Object value) {
        Object stored = toStored(value);
        if (stored != null) node.put(key, stored);
    }

    /** A fresh Map, or List when the keys run 0..n-1, for a node; the value itself for a leaf. */
    static Object toPlain(Object stored) {
        if (!(stored instanceof Map)) return stored;
        Map<?, ?> node = (Map<?, ?>) stored;
        boolean list = true;
        int i = 0;
        // A List comes back here only when the keys are exactly 0..n-1; the real database also
        // returns a List, with nulls in the gaps, when more than half of the indexes from 0 to the
        // highest key are present.
        for (Object k : node.keySet()) list &= String.valueOf(i++).equals(k);
        if (list) {
            List<Object> out = new ArrayList<>();
            for (Object v : node.values()) out.add(toPlain(v));
            return out;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : node.entrySet()) out.put((String) e.getKey(), toPlain(e.getValue()));
        return out;
    }

    @SuppressWarnings("unchecked")
    static <T> T toObject(Object stored, Class<T> type) {
        if (stored == null) return null;
        if (type == Object.class) return (T) toPlain(stored);
        if (type == String.class) {
            if (stored instanceof String) return (T) stored;
        } else if (type == Boolean.class || type == boolean.class) {
            if (stored instanceof Boolean) return (T) stored;
        } else if (type == Long.class || type == long.class) {
            if (stored instanceof Number) return (T) Long.valueOf(((Number) stored).longValue());
        } else if (type == Integer.class || type == int.class) {
            if (stored instanceof Number) return (T) Integer.valueOf(((Number) stored).intValue());
        } else if (type == Double.class || type == double.class) {
            if (stored instanceof Number) return (T) Double.valueOf(((Number) stored).doubleValue());
        } else if (type == Float.class || type == float.class) {
            if (stored instanceof Number) return (T) Float.valueOf(((Number) stored).floatValue());
        } else if (Map.class.isAssignableFrom(type) || List.class.isAssignableFrom(type)) {
            Object plain = toPlain(stored);
            if (type.isInstance(plain)) return (T) plain;
        } else if (stored instanceof Map) {
            return toBean((Map<String, Object>) stored, type);
        }
        throw new RuntimeException("Failed to convert value of type " + stored.getClass().getName()
                + " to " + type.getName());
    }

    private static <T> T toBean(Map<String, Object> node, Class<T> type) {
        T bean;
        try {
            Constructor<T> c = type.getDeclaredConstructor();
            c.setAccessible(true);
            bean = c.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("Class " + type.getName() + " needs a constructor with no arguments", e);
        }
        for (Map.Entry<String, Object> e : node.entrySet()) {
            String key = e.getKey();
            String setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
            boolean done = false;
            try {
                for (Method m : type.getMethods()) {
                    if (m.getName().equals(setter) && m.getParameterTypes().length == 1) {
                        m.invoke(bean, toObject(e.getValue(), m.getParameterTypes()[0]));
                        done = true;
                        break;
                    }
                }
                if (!done) {
                    Field f = type.getField(key);
                    f.set(bean, toObject(e.getValue(), f.getType()));
                }
            } catch (NoSuchFieldException ex) {
                System.out.println("No setter/field for " + key + " found on class " + type.getName());
            } catch (ReflectiveOperationException ex) {
                throw new RuntimeException("Failed to set " + key + " on " + type.getName(), ex);
            }
        }
        return bean;
    }
}
