package infogeonserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the company server that the app talks to (the real one can't be had), on the
 * JDK's com.sun.net.httpserver. It answers from its own store (seed.json beside this folder,
 * changed by what the app uploads), in the JSON shapes the app's parsers read.
 *
 * Start: java infogeonserver.StubServer [port] [seed file]   (see the README, "Start"),
 * then run the app with -Dinfogeon.server=http://127.0.0.1:port. Tests start it in-process.
 *
 * Core only: the store, sessions, the route table. Paths live in the area classes named in
 * Areas.ALL; to add paths, write a class implementing Routes and add it there.
 */
public final class StubServer {
    private final Store store;
    private final HttpServer http;
    private final ExecutorService executor;
    private final List<Object[]> routes = new ArrayList<>(); // {method, pattern, route, open}
    private final Map<String, Map<String, String>> sessions = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();

    private StubServer(Store store, int port) throws java.io.IOException {
        this.store = store;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newSingleThreadExecutor();
        http.setExecutor(executor);
        http.createContext("/", this::exchange);
        for (Routes area : Areas.ALL) area.register(this);
    }

    /** The seed file: property "infogeon.seed", else stubs/server/seed.json under the working directory. */
    public static File defaultSeed() {
        return new File(System.getProperty("infogeon.seed", "stubs/server/seed.json"));
    }

    /** Starts on the port (0 = a free one) with a fresh store read from the seed file. */
    public static StubServer start(int port, File seed) throws java.io.IOException {
        StubServer server = new StubServer(Store.load(seed), port);
        server.http.start();
        return server;
    }

    public static StubServer start(int port) throws java.io.IOException {
        return start(port, defaultSeed());
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer server = start(port, args.length > 1 ? new File(args[1]) : defaultSeed());
        System.out.println("Stand-in server at " + server.url() + " (run the app with -Dinfogeon.server=" + server.url() + ")");
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public Store store() {
        return store;
    }

    // Route table. Patterns are paths; "*" matches one segment, a final "**" the rest.

    /** A GET path that needs a logged-in session (Cookie session_name=sessid and X-CSRF-Token). */
    public void get(String pattern, Route route) {
        add("GET", pattern, route, false);
    }

    /** A POST path that needs a logged-in session. */
    public void post(String pattern, Route route) {
        add("POST", pattern, route, false);
    }

    /** A GET path open to anyone (no session). */
    public void openGet(String pattern, Route route) {
        add("GET", pattern, route, true);
    }

    /** A POST path open to anyone (no session). */
    public void openPost(String pattern, Route route) {
        add("POST", pattern, route, true);
    }

    /**
     * A GET list that honours the last pulled time: the records of the store list changed after
     * the "last_pulled_time" query parameter, as a JSON array.
     */
    public void pulledList(String pattern, final String list) {
        get(pattern, r -> Reply.ok(r.store.since(list, r.lastPulled())));
    }

    private void add(String method, String pattern, Route route, boolean open) {
        for (Object[] r : routes) {
            if (r[0].equals(method) && r[1].equals(pattern)) throw new IllegalStateException("route registered twice: " + method + " " + pattern);
        }
        routes.add(new Object[]{method, pattern, route, open});
    }

    private static boolean match(String pattern, String path, List<String> wildcards) {
        String[] p = pattern.split("/");
        String[] s = path.split("/");
        for (int k = 0; k < p.length; k++) {
            if (p[k].equals("**")) {
                StringBuilder rest = new StringBuilder();
                for (int j = k; j < s.length; j++) rest.append(j > k ? "/" : "").append(s[j]);
                wildcards.add(rest.toString());
                return true;
            }
            if (k >= s.length) return false;
            if (p[k].equals("*")) wildcards.add(s[k]);
            else if (!p[k].equals(s[k])) return false;
        }
        return p.length == s.length;
    }

    // Sessions

    /** Opens a session for the user: session_name, sessid and token, which later calls must carry. */
    public synchronized Map<String, String> openSession(String uid) {
        Map<String, String> s = new LinkedHashMap<>();
        s.put("session_name", "SESS" + hex(16));
        s.put("sessid", hex(24));
        s.put("token", hex(20));
        s.put("uid", uid);
        sessions.put(s.get("sessid"), s);
        return s;
    }

    public synchronized void closeSession(String sessid) {
        sessions.remove(sessid);
    }

    /** Random hex text of the given number of bytes (ids, tokens). */
    public String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder out = new StringBuilder();
        for (byte x : b) out.append(String.format("%02x", x));
        return out.toString();
    }

    /** The session named by the request's Cookie header, or null. */
    public synchronized Map<String, String> session(Request r) {
        String cookie = r.header("Cookie");
        if (cookie == null) return null;
        for (String part : cookie.split(";")) {
            int eq = part.indexOf('=');
            if (eq < 0) continue;
            Map<String, String> s = sessions.get(part.substring(eq + 1).trim());
            if (s != null && s.get("session_name").equals(part.substring(0, eq).trim())) return s;
        }
        return null;
    }

    // Serving

    private void exchange(HttpExchange ex) {
        Reply reply;
        try {
            Map<String, String> headers = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) headers.put(h.getKey(), String.join(",", h.getValue()));
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) body.write(buf, 0, n);
            Request r = new Request(ex.getRequestMethod(), ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery(),
                    headers, body.toString("UTF-8"), store);
            synchronized (store) {
                reply = dispatch(r);
            }
            if (!reply.type.startsWith("application/json") && !reply.type.startsWith("text/")) {
                send(ex, reply.status, reply.type, reply.bytes);
            } else {
                String host = r.header("Host");
                String self = host == null ? url() : "http://" + host;
                send(ex, reply.status, reply.type, new String(reply.bytes, StandardCharsets.UTF_8).replace("{server}", self).getBytes(StandardCharsets.UTF_8));
            }
            System.out.println("stand-in server: " + r.method + " " + r.path + " -> " + reply.status);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "application/json", Json.write(java.util.Collections.singletonList(String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws java.io.IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    private Reply dispatch(Request r) throws Exception {
        boolean pathKnown = false;
        for (Object[] route : routes) {
            r.wildcards.clear();
            if (!match((String) route[1], r.path, r.wildcards)) continue;
            pathKnown = true;
            if (!route[0].equals(r.method)) continue;
            if (!(Boolean) route[3]) {
                Map<String, String> s = session(r);
                if (s == null) return Reply.error(403, "Access denied for user anonymous");
                if (!s.get("token").equals(r.header("X-CSRF-Token"))) return Reply.error(401, "CSRF validation failed");
                r.user = store.find("users", "uid", s.get("uid"));
                if (r.user == null) return Reply.error(403, "Access denied for user anonymous");
            }
            return ((Route) route[2]).handle(r);
        }
        return pathKnown ? Reply.error(405, "Method not allowed") : Reply.error(404, "Could not find the resource " + r.path);
    }
}
