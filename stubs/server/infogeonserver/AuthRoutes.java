package infogeonserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the company server (see StubServer): login (checks the password and
 * opens a session), push-notification tokens, and the Firebase token of a user.
 */
final class AuthRoutes implements Routes {
    @Override
    public void register(final StubServer server) {
        // POST <server>/infocapture/<company>/user/login {"username","password"}:
        // {"sessid","session_name","token","user":{"uid","name","mail","roles":{rid: role name}}}
        server.openPost("/infocapture/*/user/login", r -> {
            String username = r.param("username");
            String password = r.param("password");
            Map<String, Object> user = null;
            for (Map<String, Object> u : r.store.list("users")) {
                if (username != null && (username.equalsIgnoreCase(String.valueOf(u.get("mail"))) || username.equalsIgnoreCase(String.valueOf(u.get("name"))))) {
                    user = u;
                }
            }
            if (user == null || password == null || !password.equals(user.get("_password"))) {
                return Reply.error(401, "Wrong username or password.");
            }
            Map<String, String> session = server.openSession(String.valueOf(user.get("uid")));
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("sessid", session.get("sessid"));
            reply.put("session_name", session.get("session_name"));
            reply.put("token", session.get("token"));
            Map<String, Object> account = new LinkedHashMap<>();
            account.put("uid", user.get("uid"));
            account.put("name", user.get("name"));
            account.put("mail", user.get("mail"));
            account.put("roles", Json.copy(user.get("roles")));
            reply.put("user", account);
            return Reply.ok(reply);
        });

        // POST <server>/infocapture/push_notifications {"token","type"}: stores the device token.
        server.post("/infocapture/push_notifications", r -> {
            String token = r.param("token");
            if (token == null || token.isEmpty()) return Reply.error(406, "Missing push token");
            Map<String, Object> row = r.store.find("push_tokens", "token", token);
            if (row == null) {
                row = new LinkedHashMap<>();
                r.store.list("push_tokens").add(row);
            }
            row.put("token", token);
            row.put("type", r.param("type") == null ? "android" : r.param("type"));
            row.put("uid", r.uid());
            Store.touch(row);
            return Reply.ok(result(1, "This device token was successfully stored in the database."));
        });

        // POST <server>/infocapture/push_notifications/delete {"token"}: removes the device token.
        server.post("/infocapture/push_notifications/delete", r -> {
            Map<String, Object> row = r.store.find("push_tokens", "token", r.param("token"));
            if (row == null) return Reply.error(404, "This device token was not found.");
            r.store.list("push_tokens").remove(row);
            return Reply.ok(result(1, "This device token was successfully removed."));
        });

        // GET <server>/infocapture/get_firebase_token/<uid>: ["<token for that user's chat login>"]
        server.get("/infocapture/get_firebase_token/*", r -> {
            String uid = r.wildcards.get(0);
            if (!uid.equals(r.uid())) return Reply.error(403, "Access denied");
            Map<String, Object> row = r.store.find("firebase_tokens", "uid", uid);
            if (row == null) {
                row = new LinkedHashMap<>();
                row.put("uid", uid);
                row.put("token", "fb-" + uid + "-" + server.hex(20));
                r.store.list("firebase_tokens").add(row);
            }
            List<Object> reply = new ArrayList<>(Collections.singletonList(row.get("token")));
            return Reply.ok(reply);
        });
    }

    static Map<String, Object> result(int success, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", success);
        m.put("message", message);
        return m;
    }
}
