package infogeonserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the company server (see StubServer). One request as the routes see it.
 */
public final class Request {
    public final String method;
    public final String path;
    public final Map<String, String> query;
    public final Map<String, String> headers;
    public final String body;
    public final Store store;
    /** The path segments matched by "*" in the route's pattern, in order. */
    public final List<String> wildcards = new ArrayList<>();
    /** The logged-in user (a record of "users"), null on open routes. */
    public Map<String, Object> user;
    private Object json;

    Request(String method, String path, String rawQuery, Map<String, String> headers, String body, Store store) {
        this.method = method;
        this.path = path;
        this.query = form(rawQuery);
        this.headers = headers;
        this.body = body;
        this.store = store;
    }

    static Map<String, String> form(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    public String header(String name) {
        for (Map.Entry<String, String> e : headers.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
        }
        return null;
    }

    /** The body read as JSON (null when it is empty or not JSON). */
    public Object json() {
        if (json == null && body != null && !body.trim().isEmpty()) {
            try {
                json = Json.parse(body.trim());
            } catch (RuntimeException e) {
                json = null;
            }
        }
        return json;
    }

    /** A parameter from the query, else from a JSON object body, else from a form body; null if none. */
    public String param(String name) {
        if (query.containsKey(name)) return query.get(name);
        Object j = json();
        if (j instanceof Map && ((Map<?, ?>) j).containsKey(name)) {
            Object v = ((Map<?, ?>) j).get(name);
            return v == null ? null : v instanceof String ? (String) v : Json.write(v);
        }
        if (j == null && body != null && body.contains("=")) return form(body.trim()).get(name);
        return null;
    }

    /** The "last_pulled_time" parameter as unix seconds (0 when absent or not a number). */
    public long lastPulled() {
        try {
            return Long.parseLong(param("last_pulled_time").trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public String uid() {
        return user == null ? null : String.valueOf(user.get("uid"));
    }
}
