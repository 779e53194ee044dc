package infogeonserver;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the company server (see StubServer): the lead lists, each honouring
 * the last pulled time, in the shapes DownloadLeadService reads: lead_config
 * [{lead_configid,lead_config_type,lead_default_type,lead_config_weight,lead_config_name,...}],
 * lead attribute fields [{id,att_name,is_options,status,weight,values:[{op_id,op_value}]}], their
 * values [{eaid,eaoid,entity_id,lead_m_guid,attribute_value,status}], leads [{lead_cid,...}] and
 * lead actions [{lead_act_name,lead_act_text,lead_act_type,lead_act_setvalue,lead_guid,lead_act_created}];
 * and a new or edited lead the app uploads (lead_info).
 */
final class LeadsRoutes implements Routes {
    @Override
    public void register(StubServer server) {
        server.pulledList("/infocapture/lead_config", "lead_config");
        server.pulledList("/infocapture/lead_attribute_fields", "lead_attribute_fields");
        server.pulledList("/infocapture/lead_attribute_field_data", "lead_attribute_field_data");
        server.pulledList("/infocapture/leads", "leads");
        server.pulledList("/infocapture/lead_actions", "lead_actions");
        server.post("/infocapture/lead_info/upload", LeadsRoutes::leadInfo);
    }

    /** Upload header keys and the lead keys they are stored (and pulled) under. */
    private static final String[][] HEADER = {{"lead_name", "lead_c_name"}, {"lead_mobile", "lead_c_mobile"},
            {"lead_email", "lead_c_email_id"}, {"lead_city", "lead_c_city"}, {"lead_pin", "lead_c_pin"},
            {"lead_lat", "lead_c_lat"}, {"lead_long", "lead_c_lng"}, {"lead_closure", "lead_c_closure"},
            {"lead_notes", "lead_c_notes"}, {"created", "lead_c_created_on"}, {"updated", "lead_c_updated_on"},
            {"lead_stage", "lead_c_stage"}, {"lead_product", "lead_c_product"}, {"lead_prog", "lead_c_program"},
            {"lead_source", "lead_c_source"}, {"lead_closed", "lead_c_closed"}, {"acid", "lead_c_assigned_account"}};

    /**
     * POST {"data":[{"header":{lead_name, ..., lead_guid, ...}, "attributes":{"guid":G, "<field
     * id>": text, or the option id of a field with options}}]}: adds or updates each lead (by
     * lead_guid) and its attribute values; replies {"status":"true","cid","mid"} of the last lead.
     */
    @SuppressWarnings("unchecked")
    private static Reply leadInfo(Request r) {
        Object body = r.json();
        Object data = body instanceof Map ? ((Map<String, Object>) body).get("data") : null;
        if (!(data instanceof List) || ((List<Object>) data).isEmpty())
            return Reply.error(406, "Not acceptable: data is required");
        Map<String, Object> lead = null;
        synchronized (r.store) {
            for (Object item : (List<Object>) data) {
                Object h = item instanceof Map ? ((Map<String, Object>) item).get("header") : null;
                if (!(h instanceof Map) || ((Map<String, Object>) h).get("lead_guid") == null)
                    return Reply.error(406, "Not acceptable: every lead needs its header and lead_guid");
                Map<String, Object> header = (Map<String, Object>) h;
                String guid = String.valueOf(header.get("lead_guid"));
                lead = r.store.find("leads", "lead_m_guid", guid);
                if (lead == null) {
                    lead = new LinkedHashMap<>();
                    lead.put("lead_cid", Integer.parseInt(r.store.nextId("leads", "lead_cid")));
                    lead.put("lead_mid", Integer.parseInt(r.store.nextId("leads", "lead_mid")));
                    lead.put("lead_m_guid", guid);
                    lead.put("lead_c_assigned_type", 1);
                    lead.put("lead_c_created_by", r.uid());
                    lead.put("lead_c_status", 1);
                    Map<String, Object> attrs = r.user == null ? null : (Map<String, Object>) r.user.get("user_attributes");
                    lead.put("created_by", attrs == null ? "" : attrs.get("first_name") + " " + attrs.get("last_name"));
                    r.store.list("leads").add(lead);
                }
                for (String[] key : HEADER) {
                    if (header.containsKey(key[0])) lead.put(key[1], header.get(key[0]));
                }
                Store.touch(lead);
                Object a = ((Map<String, Object>) item).get("attributes");
                if (a instanceof Map) {
                    for (Map.Entry<String, Object> e : ((Map<String, Object>) a).entrySet()) {
                        attribute(r.store, guid, lead, e.getKey(), String.valueOf(e.getValue()));
                    }
                }
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", "true");
        reply.put("cid", String.valueOf(lead.get("lead_cid")));
        reply.put("mid", String.valueOf(lead.get("lead_mid")));
        return Reply.ok(reply);
    }

    @SuppressWarnings("unchecked")
    private static void attribute(Store store, String guid, Map<String, Object> lead, String fieldId, String value) {
        Map<String, Object> field = store.find("lead_attribute_fields", "id", fieldId);
        if (field == null) return;
        String optionId = "0";
        if ("1".equals(String.valueOf(field.get("is_options")))) {
            optionId = value;
            value = "";
            for (Map<String, Object> option : (List<Map<String, Object>>) field.get("values")) {
                if (String.valueOf(option.get("op_id")).equals(optionId)) value = String.valueOf(option.get("op_value"));
            }
        }
        Map<String, Object> stored = null;
        for (Map<String, Object> d : store.findAll("lead_attribute_field_data", "lead_m_guid", guid)) {
            if (String.valueOf(d.get("eaid")).equals(fieldId)) stored = d;
        }
        if (stored == null) {
            stored = new LinkedHashMap<>();
            stored.put("eaid", fieldId);
            stored.put("lead_m_guid", guid);
            stored.put("status", "1");
            store.list("lead_attribute_field_data").add(stored);
        }
        stored.put("eaoid", optionId);
        stored.put("entity_id", String.valueOf(lead.get("lead_cid")));
        stored.put("attribute_value", value);
        Store.touch(stored);
    }
}
