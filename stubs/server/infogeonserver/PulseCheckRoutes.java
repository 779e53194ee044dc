package infogeonserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the company server (see StubServer): pulse-check questions and
 * responses. Here the app's "last pulled" value is the last entity id it has seen; each reply
 * carries the newest id as "entity_id".
 */
final class PulseCheckRoutes implements Routes {
    @Override
    public void register(StubServer server) {
        // GET <server>/infocapture/pulse_check/questions?last_pulled_time=<entity id>:
        // {"entity_id", "assigned_questions": [questions asked of the user's groups by others],
        //  "created_questions": [questions the user asked]}
        server.get("/infocapture/pulse_check/questions", r -> {
            long since = r.lastPulled();
            List<String> gids = ProfileRoutes.gidsOf(r.store, r.uid());
            List<Object> assigned = new ArrayList<>();
            List<Object> created = new ArrayList<>();
            long entity = since;
            for (Map<String, Object> q : r.store.list("pulse_questions")) {
                long id = Long.parseLong(String.valueOf(q.get("id")));
                if (id <= since) continue;
                boolean mine = String.valueOf(q.get("created_by")).equals(r.uid());
                if (mine) created.add(Json.copy(q));
                else if (gids.contains(String.valueOf(q.get("assigned_group")))) assigned.add(Json.copy(q));
                else continue;
                entity = Math.max(entity, id);
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("entity_id", entity);
            reply.put("assigned_questions", assigned);
            reply.put("created_questions", created);
            return Reply.ok(reply);
        });

        // GET <server>/infocapture/pulse_check/responses?last_pulled_time=<entity id>:
        // {"entity_id", "responses": [answers to the user's questions], "overview": [per question:
        //  {guid, total_users, responded_users}]}
        server.get("/infocapture/pulse_check/responses", r -> {
            long since = r.lastPulled();
            List<Object> responses = new ArrayList<>();
            List<Object> overview = new ArrayList<>();
            long entity = since;
            for (Map<String, Object> a : r.store.list("pulse_responses")) {
                long id = Long.parseLong(String.valueOf(a.get("id")));
                Map<String, Object> q = r.store.find("pulse_questions", "guid", a.get("guid"));
                if (id <= since || q == null || !String.valueOf(q.get("created_by")).equals(r.uid())) continue;
                responses.add(Json.copy(a));
                entity = Math.max(entity, id);
            }
            for (Map<String, Object> q : r.store.list("pulse_questions")) {
                if (!String.valueOf(q.get("created_by")).equals(r.uid())) continue;
                Map<String, Object> group = r.store.find("groups", "gid", q.get("assigned_group"));
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("guid", q.get("guid"));
                row.put("total_users", group == null ? 0 : ((List<?>) group.get("_members")).size());
                row.put("responded_users", r.store.findAll("pulse_responses", "guid", q.get("guid")).size());
                overview.add(row);
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("entity_id", entity);
            reply.put("responses", responses);
            reply.put("overview", overview);
            return Reply.ok(reply);
        });
    }
}
