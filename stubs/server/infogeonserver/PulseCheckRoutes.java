package infogeonserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the company server (see StubServer): pulse-check questions and
 * responses. Here the app's "last pulled" value is the last entity id it holds (a question's
 * "ntid", a response's "pcaid"); the replies bring what came after it.
 */
final class PulseCheckRoutes implements Routes {
    @Override
    public void register(StubServer server) {
        // GET <server>/infocapture/pulse_check/questions?last_pulled_time=<ntid>:
        // {"assigned_question":[{ntid,guid,question,question_type,assigned_group,created_by_name,
        //   uri (creator's picture),created_date}] asked of the user's groups by others,
        //  "created_question":[{ntid,guid,question,question_type,assigned_group,created_date}] the user's own}
        server.get("/infocapture/pulse_check/questions", r -> {
            long since = r.lastPulled();
            List<String> gids = ProfileRoutes.gidsOf(r.store, r.uid());
            List<Object> assigned = new ArrayList<>();
            List<Object> created = new ArrayList<>();
            for (Map<String, Object> q : r.store.list("pulse_questions")) {
                if (Long.parseLong(String.valueOf(q.get("ntid"))) <= since) continue;
                Map<String, Object> row = Json.copy(q);
                if (String.valueOf(q.get("_created_by")).equals(r.uid())) {
                    created.add(row);
                } else if (gids.contains(String.valueOf(q.get("assigned_group")))) {
                    Map<String, Object> by = r.store.find("users", "uid", q.get("_created_by"));
                    row.put("created_by_name", by == null ? "" : fullName(by));
                    row.put("uri", by == null ? "" : by.get("user_pic"));
                    assigned.add(row);
                }
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("assigned_question", assigned);
            reply.put("created_question", created);
            return Reply.ok(reply);
        });

        // GET <server>/infocapture/pulse_check/responses?last_pulled_time=<pcaid>:
        // {"responses":[{pcaid,guid,name,answer,created_date}] to the user's questions after that id,
        //  "overview":[{guid,total_users,total_response}] of each of the user's questions}
        server.get("/infocapture/pulse_check/responses", r -> {
            long since = r.lastPulled();
            List<Object> responses = new ArrayList<>();
            for (Map<String, Object> a : r.store.list("pulse_responses")) {
                Map<String, Object> q = r.store.find("pulse_questions", "guid", a.get("guid"));
                if (Long.parseLong(String.valueOf(a.get("pcaid"))) <= since || q == null
                        || !String.valueOf(q.get("_created_by")).equals(r.uid())) continue;
                Map<String, Object> row = Json.copy(a);
                Map<String, Object> by = r.store.find("users", "uid", a.get("_uid"));
                row.put("name", by == null ? "" : fullName(by));
                responses.add(row);
            }
            List<Object> overview = new ArrayList<>();
            for (Map<String, Object> q : r.store.list("pulse_questions")) {
                if (!String.valueOf(q.get("_created_by")).equals(r.uid())) continue;
                Map<String, Object> group = r.store.find("groups", "gid", q.get("assigned_group"));
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("guid", q.get("guid"));
                row.put("total_users", group == null ? 0 : ((List<?>) group.get("_members")).size());
                row.put("total_response", r.store.findAll("pulse_responses", "guid", q.get("guid")).size());
                overview.add(row);
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("responses", responses);
            reply.put("overview", overview);
            return Reply.ok(reply);
        });
    }

    static String fullName(Map<String, Object> user) {
        Object a = user.get("user_attributes");
        if (!(a instanceof Map)) return String.valueOf(user.get("name"));
        return ((Map<?, ?>) a).get("first_name") + " " + ((Map<?, ?>) a).get("last_name");
    }
}
