package infogeonserver;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the company server (see StubServer): the outbox uploads that only the
 * app's push service (ConnectionPushDataToSever) sends.
 *
 * POST /infocapture/lead_actions/upload {"data":[{lead_guid, lead_act_name, lead_act_desc,
 * lead_act_type, lead_act_value, lead_act_created[, lead_closed]}]}: each action joins the list
 * "lead_actions" in the shape the lead actions pull sends; replies {"status":"true"}. A stage
 * action (type 6) whose value is a stage id other than "0" also sets its lead's lead_c_stage, and
 * its lead_closed, where sent, the lead's lead_c_closed; the lead is touched, so the next pull
 * brings it back. Other action types leave the lead alone.
 *
 * POST /infocapture/content_pending/upload {"type", "entity_id", "data":{..}}: a content result
 * ("2" document/module view metrics, "3" quiz result) joins the list "content_results" with the
 * user's uid; replies {"result":"1"}.
 */
final class PushRoutes implements Routes {

    @Override
    public void register(StubServer server) {
        server.post("/infocapture/lead_actions/upload", PushRoutes::leadActions);
        server.post("/infocapture/content_pending/upload", PushRoutes::contentResult);
    }

    @SuppressWarnings("unchecked")
    private static Reply leadActions(Request r) {
        Object body = r.json();
        if (!(body instanceof Map) || !(((Map<String, Object>) body).get("data") instanceof List))
            return Reply.error(406, "Not acceptable: data is required");
        List<Object> actions = (List<Object>) ((Map<String, Object>) body).get("data");
        for (Object item : actions) {
            if (!(item instanceof Map) || ((Map<String, Object>) item).get("lead_guid") == null)
                return Reply.error(406, "Not acceptable: every action needs its lead_guid");
        }
        for (Object item : actions) {
            Map<String, Object> action = (Map<String, Object>) item;
            Map<String, Object> stored = new LinkedHashMap<>();
            stored.put("lead_act_name", text(action.get("lead_act_name")));
            stored.put("lead_act_text", text(action.get("lead_act_desc")));
            stored.put("lead_act_type", action.get("lead_act_type"));
            stored.put("lead_act_setvalue", text(action.get("lead_act_value")));
            stored.put("lead_guid", text(action.get("lead_guid")));
            stored.put("lead_act_created", text(action.get("lead_act_created")));
            stored.put("_uid", r.uid());
            r.store.list("lead_actions").add(Store.touch(stored));
            String stage = text(action.get("lead_act_value"));
            if ("6".equals(text(action.get("lead_act_type"))) && !stage.isEmpty() && !"0".equals(stage)) {
                synchronized (r.store) {
                    Map<String, Object> lead = r.store.find("leads", "lead_m_guid", text(action.get("lead_guid")));
                    if (lead != null) {
                        lead.put("lead_c_stage", stage);
                        if (action.containsKey("lead_closed")) lead.put("lead_c_closed", text(action.get("lead_closed")));
                        Store.touch(lead);
                    }
                }
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", "true");
        return Reply.ok(reply);
    }

    private static Reply contentResult(Request r) {
        String type = r.param("type");
        Object data = r.json() instanceof Map ? ((Map<?, ?>) r.json()).get("data") : null;
        if (type == null || type.isEmpty() || !(data instanceof Map))
            return Reply.error(406, "Not acceptable: type and data are required");
        Map<String, Object> stored = new LinkedHashMap<>();
        stored.put("id", r.store.nextId("content_results", "id"));
        stored.put("uid", r.uid());
        stored.put("type", type);
        stored.put("entity_id", text(r.param("entity_id")));
        stored.put("data", data);
        r.store.list("content_results").add(Store.touch(stored));
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("result", "1");
        return Reply.ok(reply);
    }

    private static String text(Object value) {
        return value == null ? "" : String.valueOf(value);
    }
}
