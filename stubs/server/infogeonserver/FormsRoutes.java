package infogeonserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the company server (see StubServer): the forms the user's groups
 * must fill in (report list), each form's fields (webform), its rules, and the points of its
 * fields.
 */
final class FormsRoutes implements Routes {
    @Override
    public void register(StubServer server) {
        // GET <server>/infocapture/report_list?last_pulled_time=<s>: the "reports" of the user's
        // groups changed after that time.
        server.get("/infocapture/report_list", r -> {
            List<String> gids = ProfileRoutes.gidsOf(r.store, r.uid());
            List<Object> out = new ArrayList<>();
            for (Object o : r.store.since("reports", r.lastPulled())) {
                if (gids.contains(String.valueOf(((Map<?, ?>) o).get("gid")))) out.add(o);
            }
            return Reply.ok(out);
        });

        // GET <server>/infocapture/webform/<nid>:
        // {"nid","title","webform":{"components":{"<field id>":{name,type,value,required,weight,extra}}}}
        server.get("/infocapture/webform/*", r -> {
            Map<String, Object> form = r.store.find("webforms", "nid", r.wildcards.get(0));
            if (form == null) return Reply.error(404, "Form not found");
            Map<String, Object> webform = new LinkedHashMap<>();
            webform.put("components", Json.copy(form.get("components")));
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("nid", form.get("nid"));
            reply.put("title", form.get("title"));
            reply.put("webform", webform);
            return Reply.ok(reply);
        });

        // GET <server>/infocapture/form_rules: [{"nid","info_rules"}] of every form that has rules
        server.get("/infocapture/form_rules", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> form : r.store.list("webforms")) {
                if (form.get("info_rules") == null) continue;
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("nid", form.get("nid"));
                row.put("info_rules", form.get("info_rules"));
                out.add(row);
            }
            return Reply.ok(out);
        });

        // GET <server>/infocapture/form_field_points?last_pulled_time=<s>:
        // [{ptsid,rid,nid,cid,type,option_id,rules_id,rules_operator,rules_info,range_from,range_to,points}]
        server.pulledList("/infocapture/form_field_points", "field_points");
    }
}
