package infogeonserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the company server (see StubServer). The server's data: the seed file
 * read into maps and lists, changed by uploads. Each record may carry the server-only field
 * "_changed" (unix seconds of its last change; seed records count as changed at second 1), which
 * lists compare with the "last pulled time" the app sends. Keys starting with "_" never go out.
 */
public final class Store {
    private final Map<String, Object> data;

    public Store(Map<String, Object> data) {
        this.data = data;
    }

    public static Store load(File seed) throws java.io.IOException {
        return new Store(Json.object(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)));
    }

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** The named top-level list (made empty when the seed has none). */
    @SuppressWarnings("unchecked")
    public synchronized List<Map<String, Object>> list(String name) {
        Object v = data.get(name);
        if (v == null) {
            v = new ArrayList<Map<String, Object>>();
            data.put(name, v);
        }
        return (List<Map<String, Object>>) v;
    }

    /** The named top-level object (made empty when the seed has none). */
    @SuppressWarnings("unchecked")
    public synchronized Map<String, Object> map(String name) {
        Object v = data.get(name);
        if (v == null) {
            v = new LinkedHashMap<String, Object>();
            data.put(name, v);
        }
        return (Map<String, Object>) v;
    }

    /** First record of the list whose field equals the value (compared as text), or null. */
    public synchronized Map<String, Object> find(String list, String field, Object value) {
        for (Map<String, Object> r : list(list)) {
            if (String.valueOf(r.get(field)).equals(String.valueOf(value))) return r;
        }
        return null;
    }

    /** All records of the list whose field equals the value (compared as text). */
    public synchronized List<Map<String, Object>> findAll(String list, String field, Object value) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : list(list)) {
            if (String.valueOf(r.get(field)).equals(String.valueOf(value))) out.add(r);
        }
        return out;
    }

    /** A new id for the list: one more than the largest numeric value of the field. */
    public synchronized String nextId(String list, String field) {
        long max = 0;
        for (Map<String, Object> r : list(list)) {
            try {
                max = Math.max(max, Long.parseLong(String.valueOf(r.get(field))));
            } catch (NumberFormatException ignored) {
            }
        }
        return String.valueOf(max + 1);
    }

    /** Marks a record as changed now, so the next pull after this second brings it. */
    public static Map<String, Object> touch(Map<String, Object> record) {
        record.put("_changed", now());
        return record;
    }

    public static long changed(Map<String, Object> record) {
        Object c = record.get("_changed");
        return c == null ? 1 : Long.parseLong(String.valueOf(c));
    }

    /** Copies of the records changed after the given unix second. */
    public synchronized List<Object> since(String list, long since) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> r : list(list)) {
            if (changed(r) > since) out.add(Json.copy(r));
        }
        return out;
    }
}
