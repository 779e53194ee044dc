package infogeonserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the company server (see StubServer): a created pulse-check question,
 * the answers to assigned questions, the user's rewards, and the points page the profile opens
 * in a web view.
 */
final class ProfilePulseRoutes implements Routes {
    @Override
    public void register(StubServer server) {
        // POST <server>/infocapture/pulse_check/add_questions
        // {"data":[{guid,assigned_group,question,question_type,created_time}]}: stored, each a new ntid
        server.post("/infocapture/pulse_check/add_questions", r -> {
            List<?> data = data(r);
            if (data == null) return Reply.error(406, "Not acceptable: data is required");
            for (Object o : data) {
                Map<?, ?> q = (Map<?, ?>) o;
                if (q.get("guid") == null || q.get("question") == null || q.get("assigned_group") == null)
                    return Reply.error(406, "Not acceptable: guid, question and assigned_group are required");
                if (r.store.find("pulse_questions", "guid", q.get("guid")) != null) continue;
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("ntid", Long.parseLong(r.store.nextId("pulse_questions", "ntid")));
                row.put("guid", q.get("guid"));
                row.put("question", q.get("question"));
                row.put("question_type", String.valueOf(q.get("question_type")));
                row.put("assigned_group", String.valueOf(q.get("assigned_group")));
                row.put("_created_by", r.uid());
                row.put("created_date", q.get("created_time") == null ? String.valueOf(Store.now()) : String.valueOf(q.get("created_time")));
                r.store.list("pulse_questions").add(Store.touch(row));
            }
            return Reply.ok(java.util.Collections.singletonMap("status", "TRUE"));
        });

        // POST <server>/infocapture/pulse_check/add_answers
        // {"data":[{guid,answer,question,question_type,created_time}]}: one answer a user and
        // question (a later one replaces it), each a new pcaid
        server.post("/infocapture/pulse_check/add_answers", r -> {
            List<?> data = data(r);
            if (data == null) return Reply.error(406, "Not acceptable: data is required");
            for (Object o : data) {
                Map<?, ?> a = (Map<?, ?>) o;
                Map<String, Object> q = r.store.find("pulse_questions", "guid", a.get("guid"));
                if (q == null) return Reply.error(404, "Question not found");
                if (!ProfileRoutes.gidsOf(r.store, r.uid()).contains(String.valueOf(q.get("assigned_group"))))
                    return Reply.error(403, "The question is not assigned to the user");
                if (a.get("answer") == null) return Reply.error(406, "Not acceptable: answer is required");
                Map<String, Object> row = null;
                for (Map<String, Object> old : r.store.findAll("pulse_responses", "guid", q.get("guid"))) {
                    if (String.valueOf(old.get("_uid")).equals(r.uid())) row = old;
                }
                if (row == null) {
                    row = new LinkedHashMap<>();
                    row.put("guid", q.get("guid"));
                    row.put("_uid", r.uid());
                    r.store.list("pulse_responses").add(row);
                }
                row.put("pcaid", Long.parseLong(r.store.nextId("pulse_responses", "pcaid")));
                row.put("answer", String.valueOf(a.get("answer")));
                row.put("created_date", a.get("created_time") == null ? String.valueOf(Store.now()) : String.valueOf(a.get("created_time")));
                Store.touch(row);
            }
            return Reply.ok(java.util.Collections.singletonMap("status", "TRUE"));
        });

        // GET <server>/infocapture/rewards?last_pulled_time=<unix s>: {"rewards":[{rwdid,title,
        //  description,from_name,amount,currency_option,created_on,reward_checked ("1" money)}]}
        //  given to the user and changed after that time
        server.get("/infocapture/rewards", r -> {
            List<Object> rewards = new ArrayList<>();
            for (Object o : r.store.since("rewards", r.lastPulled())) {
                Map<?, ?> w = (Map<?, ?>) o;
                if (!String.valueOf(w.get("uid")).equals(r.uid())) continue;
                Map<String, Object> row = new LinkedHashMap<>();
                for (String key : new String[]{"rwdid", "title", "description", "from_name", "amount", "currency_option", "created_on", "reward_checked"}) {
                    row.put(key, w.get(key) == null ? "" : String.valueOf(w.get(key)));
                }
                rewards.add(row);
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("rewards", rewards);
            return Reply.ok(reply);
        });

        // GET <server>/info_user/points_details/<uid>: the points page (HTML), for the session's
        // own user only; the web view sends the session cookie but no CSRF token.
        server.openGet("/info_user/points_details/*", r -> {
            Map<String, String> s = server.session(r);
            if (s == null) return Reply.error(403, "Access denied for user anonymous");
            String uid = r.wildcards.get(0);
            if (!uid.equals(s.get("uid"))) return Reply.error(403, "Access denied");
            Map<String, Object> u = r.store.find("users", "uid", uid);
            StringBuilder html = new StringBuilder("<html><body><div class=\"navbar\">Infogeon</div><h1>Points of ")
                    .append(PulseCheckRoutes.fullName(u)).append("</h1><p>Total: ").append(u.get("points") == null ? 0 : u.get("points"))
                    .append("</p><table>");
            for (Map<String, Object> g : r.store.list("groups")) {
                if (ProfileRoutes.contains(g.get("_members"), uid))
                    html.append("<tr><td>").append(g.get("group_name")).append("</td></tr>");
            }
            html.append("</table></body></html>");
            return new Reply(200, "text/html; charset=UTF-8", html.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        });
    }

    private static List<?> data(Request r) {
        Object body = r.json();
        if (!(body instanceof Map) || !(((Map<?, ?>) body).get("data") instanceof List)) return null;
        for (Object o : (List<?>) ((Map<?, ?>) body).get("data")) {
            if (!(o instanceof Map)) return null;
        }
        return (List<?>) ((Map<?, ?>) body).get("data");
    }
}
