package infogeonserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the company server (see StubServer): accounts, the account profile
 * fields ([{id,att_name,is_options,status,weight,values:[{op_id,op_value}]}]), their values per
 * account ([{eaid,eaoid,entity_id,guid,attribute_value,status}]) and the taxonomy terms
 * ([{tid,pid,vid,item_name,voc_name}]), each honouring the last pulled time; what the account
 * screens upload: a new or edited account, its address, its profile field values, its delete.
 */
final class AccountsRoutes implements Routes {
    @Override
    public void register(StubServer server) {
        server.get("/infocapture/accounts", AccountsRoutes::accounts);
        server.pulledList("/infocapture/account_profile_fields", "account_profile_fields");
        server.pulledList("/infocapture/account_profile_field_data", "account_profile_field_data");
        server.pulledList("/infocapture/taxonomy_terms", "taxonomy_terms");
        server.post("/infocapture/add_accounts/upload", AccountsRoutes::addAccount);
        server.post("/infocapture/add_accounts/address", AccountsRoutes::addAddress);
        server.post("/infocapture/accounts_field_data/upload", AccountsRoutes::fieldData);
        server.post("/infocapture/account_delete/upload", AccountsRoutes::deleteAccount);
    }

    /**
     * Every account, when any account was changed or deleted after the last pulled time (the app
     * drops the local accounts missing from a non-empty reply); else an empty list.
     */
    private static Reply accounts(Request r) {
        if (r.store.since("accounts", r.lastPulled()).isEmpty() && r.store.since("deleted_accounts", r.lastPulled()).isEmpty())
            return Reply.ok(new ArrayList<>());
        return Reply.ok(r.store.since("accounts", 0));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> data(Request r) {
        Object body = r.json();
        Object data = body instanceof Map ? ((Map<String, Object>) body).get("data") : null;
        return data instanceof Map && ((Map<String, Object>) data).get("guid") != null ? (Map<String, Object>) data : null;
    }

    private static Reply result(String result) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("result", result);
        return Reply.ok(reply);
    }

    /** The account of this guid, made (with a new nid) when new. */
    private static Map<String, Object> account(Store store, String guid) {
        Map<String, Object> account = store.find("accounts", "guid", guid);
        if (account == null) {
            account = new LinkedHashMap<>();
            account.put("nid", store.nextId("accounts", "nid"));
            account.put("guid", guid);
            account.put("status", "1");
            store.list("accounts").add(account);
        }
        return account;
    }

    /**
     * POST {"data":{account_name, customer_id, master_account_name, email, contact_no, website,
     * guid}}: adds or updates the account; "2" when another account has that customer id, else "1".
     */
    private static Reply addAccount(Request r) {
        Map<String, Object> data = data(r);
        if (data == null || String.valueOf(data.get("account_name")).trim().isEmpty())
            return Reply.error(406, "Not acceptable: guid and account_name are required");
        String guid = String.valueOf(data.get("guid"));
        String customerId = text(data.get("customer_id"));
        synchronized (r.store) {
            for (Map<String, Object> other : r.store.findAll("accounts", "customer_id", customerId)) {
                if (!customerId.isEmpty() && !guid.equals(other.get("guid"))) return result("2");
            }
            Map<String, Object> account = account(r.store, guid);
            for (String key : new String[]{"account_name", "customer_id", "master_account_name", "email", "contact_no", "website"}) {
                account.put(key, text(data.get(key)));
            }
            Store.touch(account);
        }
        return result("1");
    }

    /**
     * POST {"data":{guid, street, locality, country, state, city, lat_lng, account_fburl,
     * account_linkedurl, account_twitterurl}}: stores the address; replies its address id.
     */
    private static Reply addAddress(Request r) {
        Map<String, Object> data = data(r);
        if (data == null) return Reply.error(406, "Not acceptable: guid is required");
        synchronized (r.store) {
            Map<String, Object> account = account(r.store, String.valueOf(data.get("guid")));
            for (String key : new String[]{"street", "locality", "country", "state", "city", "lat_lng", "account_fburl", "account_linkedurl", "account_twitterurl"}) {
                account.put(key, text(data.get(key)));
            }
            if (text(account.get("aid")).isEmpty() || text(account.get("aid")).equals("0"))
                account.put("aid", r.store.nextId("accounts", "aid"));
            Store.touch(account);
            return result(String.valueOf(account.get("aid")));
        }
    }

    /**
     * POST {"data":{"guid":G, "<field name>": text, or the option id of a field with options}}:
     * each value is stored as the account's value of that profile field.
     */
    @SuppressWarnings("unchecked")
    private static Reply fieldData(Request r) {
        Map<String, Object> data = data(r);
        if (data == null) return Reply.error(406, "Not acceptable: guid is required");
        String guid = String.valueOf(data.get("guid"));
        synchronized (r.store) {
            Map<String, Object> account = r.store.find("accounts", "guid", guid);
            if (account == null) return result("0");
            for (Map.Entry<String, Object> e : data.entrySet()) {
                Map<String, Object> field = r.store.find("account_profile_fields", "att_name", e.getKey());
                if (field == null) continue;
                String value = text(e.getValue()), optionId = "0";
                if ("1".equals(text(field.get("is_options")))) {
                    optionId = value;
                    value = "";
                    for (Map<String, Object> option : (List<Map<String, Object>>) field.get("values")) {
                        if (text(option.get("op_id")).equals(optionId)) value = text(option.get("op_value"));
                    }
                }
                Map<String, Object> stored = null;
                for (Map<String, Object> d : r.store.findAll("account_profile_field_data", "guid", guid)) {
                    if (text(d.get("eaid")).equals(text(field.get("id")))) stored = d;
                }
                if (stored == null) {
                    stored = new LinkedHashMap<>();
                    stored.put("eaid", text(field.get("id")));
                    stored.put("guid", guid);
                    stored.put("status", "1");
                    r.store.list("account_profile_field_data").add(stored);
                }
                stored.put("eaoid", optionId);
                stored.put("entity_id", text(account.get("nid")));
                stored.put("attribute_value", value);
                Store.touch(stored);
            }
        }
        return result("1");
    }

    /** POST {"data":{"guid":G}}: deletes the account; "1", or "0" for an unknown guid. */
    private static Reply deleteAccount(Request r) {
        Map<String, Object> data = data(r);
        if (data == null) return Reply.error(406, "Not acceptable: guid is required");
        synchronized (r.store) {
            Map<String, Object> account = r.store.find("accounts", "guid", String.valueOf(data.get("guid")));
            if (account == null) return result("0");
            r.store.list("accounts").remove(account);
            Map<String, Object> deleted = new LinkedHashMap<>();
            deleted.put("guid", account.get("guid"));
            r.store.list("deleted_accounts").add(Store.touch(deleted));
        }
        return result("1");
    }

    private static String text(Object value) {
        return value == null ? "" : String.valueOf(value);
    }
}
