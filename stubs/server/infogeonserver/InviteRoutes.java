package infogeonserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the company server (see StubServer): activating an invited account
 * (phone and email checks with a one-time code, setting the password), forgot / reset password,
 * and the admin's user list and invite of a new user.
 *
 * A user's "status": "1" active, "3" invited, "8" waiting for approval, "7" blocked. A user may log
 * in once a password ("_password") is set; setting it turns an invited user active. Each code the
 * server sends is kept on the user ("_otp"), and set_new_password needs one to have been sent.
 */
final class InviteRoutes implements Routes {
    private final SecureRandom random = new SecureRandom();

    @Override
    public void register(StubServer server) {
        // POST <server>/reset_password/validate_phone_number/upload {"data":"<country code><mobile>"}:
        // {"OTP","uid","authenticate_email","phone_exists","user_phone","email_id","status","login"};
        // {"OTP":"0"} for a number the store doesn't know.
        server.openPost("/reset_password/validate_phone_number/upload", r -> {
            String phone = r.param("data") == null ? "" : r.param("data").replaceAll("[^0-9]", "");
            Map<String, Object> user = null;
            for (Map<String, Object> u : r.store.list("users")) {
                String mobile = text(u.get("user_phone"));
                Object cc = u.get("_country_code");
                boolean same = cc != null ? phone.equals(cc + mobile) : !mobile.isEmpty() && phone.endsWith(mobile) && phone.length() - mobile.length() <= 3;
                if (same) user = u;
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            if (user == null) {
                reply.put("OTP", "0");
                return Reply.ok(reply);
            }
            reply.put("OTP", sendCode(user));
            reply.put("uid", text(user.get("uid")));
            reply.put("authenticate_email", text(user.get("mail")).isEmpty() ? "0" : "1");
            reply.put("phone_exists", "1");
            reply.put("user_phone", text(user.get("user_phone")));
            reply.put("email_id", text(user.get("mail")));
            reply.put("status", text(user.get("status")));
            reply.put("login", user.containsKey("_password") ? "1" : "0");
            return Reply.ok(reply);
        });

        // POST <server>/reset_password/validate_email_id/upload {"data":"<email>"}: {"OTP","uid"};
        // {"OTP":"0"} for an email the store doesn't know.
        server.openPost("/reset_password/validate_email_id/upload", r -> {
            Map<String, Object> user = byMail(r.store, r.param("data"));
            Map<String, Object> reply = new LinkedHashMap<>();
            if (user == null) {
                reply.put("OTP", "0");
                return Reply.ok(reply);
            }
            reply.put("OTP", sendCode(user));
            reply.put("uid", text(user.get("uid")));
            return Reply.ok(reply);
        });

        // POST <server>/reset_password/set_new_password/upload {"data":{"UID","Password"}}: [true];
        // 404 for an unknown user, 403 when no code was sent to that user.
        server.openPost("/reset_password/set_new_password/upload", r -> {
            Map<String, Object> data = r.param("data") == null ? null : Json.object(r.param("data"));
            Map<String, Object> user = data == null ? null : r.store.find("users", "uid", data.get("UID"));
            if (user == null) return Reply.error(404, "User not found.");
            String password = text(data.get("Password"));
            if (password.isEmpty()) return Reply.error(406, "Password is required.");
            if (!user.containsKey("_otp")) return Reply.error(403, "No verification code was sent to this user.");
            user.remove("_otp");
            user.put("_password", password);
            if ("3".equals(text(user.get("status")))) user.put("status", "1");
            Store.touch(user);
            return Reply.ok(java.util.Collections.singletonList(true));
        });

        // POST <server>/reset_password/info_resetpass/retrieve {"username"}: {"status":"0"} when
        // unknown, else {"status":"1","result":{"OTP","uid","user_status","info_status"}}.
        server.openPost("/reset_password/info_resetpass/retrieve", r -> {
            String name = r.param("username") == null ? "" : r.param("username").trim();
            Map<String, Object> user = byMail(r.store, name);
            for (Map<String, Object> u : r.store.list("users")) {
                if (user == null && name.equalsIgnoreCase(text(u.get("name")))) user = u;
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            if (user == null) {
                reply.put("status", "0");
                return Reply.ok(reply);
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("OTP", sendCode(user));
            result.put("uid", text(user.get("uid")));
            result.put("user_status", "1".equals(text(user.get("status"))) ? "1" : "0");
            result.put("info_status", text(user.get("status")));
            reply.put("status", "1");
            reply.put("result", result);
            return Reply.ok(reply);
        });

        // POST <server>/reset_password/user/request_new_password {"name":"<email>"}: [true], and a
        // reset mail in the store's "mails"; 406 for an email the store doesn't know.
        server.openPost("/reset_password/user/request_new_password", r -> {
            Map<String, Object> user = byMail(r.store, r.param("name"));
            if (user == null) return Reply.error(406, "There is no user with that email.");
            Map<String, Object> mail = new LinkedHashMap<>();
            mail.put("to", user.get("mail"));
            mail.put("uid", user.get("uid"));
            mail.put("subject", "Password reset");
            mail.put("sent", Store.now());
            r.store.list("mails").add(mail);
            return Reply.ok(java.util.Collections.singletonList(true));
        });

        // GET <server>/infocapture/user_list (an admin: profile role "4" or "8"):
        // {"approval_required","users":[{uid,first_name,last_name,email,mobile_no,role,status}],
        //  "groups":{gid:name} the asking user admins,"roles":{rid:name},"attributes":{name:{option:value}}}
        server.get("/infocapture/user_list", r -> {
            if (!isAdmin(r.user)) return Reply.error(403, "Access denied");
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("approval_required", needsApproval(r.user) ? "1" : "0");
            List<Object> users = new ArrayList<>();
            Map<String, Object> roles = new LinkedHashMap<>();
            Map<String, Object> attributes = new LinkedHashMap<>();
            for (Map<String, Object> u : r.store.list("users")) {
                Map<String, Object> a = attributes(u);
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("uid", text(u.get("uid")));
                row.put("first_name", text(a.get("first_name")));
                row.put("last_name", text(a.get("last_name")));
                row.put("email", text(u.get("mail")));
                row.put("mobile_no", text(u.get("user_phone")));
                row.put("role", text(a.get("role")));
                row.put("status", text(u.get("status")));
                users.add(row);
                if (u.get("roles") instanceof Map) roles.putAll(Json.copy((Map<String, Object>) u.get("roles")));
                if (a.get("attribute_name") != null) {
                    Map<String, Object> options = (Map<String, Object>) attributes.get(text(a.get("attribute_name")));
                    if (options == null) attributes.put(text(a.get("attribute_name")), options = new LinkedHashMap<>());
                    options.put(text(a.get("attribute_option")), text(a.get("attribute_value")));
                }
            }
            Map<String, Object> groups = new LinkedHashMap<>();
            for (Map<String, Object> g : r.store.list("groups")) {
                if (admins(g).contains(r.uid())) {
                    groups.put(text(g.get("gid")), text(g.get("group_name")));
                }
            }
            reply.put("users", users);
            reply.put("groups", groups);
            reply.put("roles", roles);
            reply.put("attributes", attributes);
            return Reply.ok(reply);
        });

        // POST <server>/infocapture/add_new_user/upload {"data":{email,mobile_no,country_code,first_name,
        // last_name,role,invited_by,attributes:{name:option},<attribute name>:option,...,Group:{gid:gid}}}:
        // {"success":1,"uid"}; a known email or mobile number is refused with the server's message.
        server.post("/infocapture/add_new_user/upload", r -> {
            if (!isAdmin(r.user)) return Reply.error(403, "Access denied");
            Map<String, Object> data = r.param("data") == null ? null : Json.object(r.param("data"));
            if (data == null) return Reply.error(406, "Missing data.");
            String email = text(data.get("email")).trim();
            String mobile = text(data.get("mobile_no")).trim();
            if (byMail(r.store, email) != null) return Reply.error(406, "The email id already exists.");
            if (r.store.find("users", "user_phone", mobile) != null) return Reply.error(406, "Mobile number is already registered.");
            if (email.isEmpty() || mobile.isEmpty()) return Reply.error(406, "Email and mobile number are required.");
            String uid = r.store.nextId("users", "uid");
            String roleId = text(data.get("role"));
            Map<String, Object> roles = new LinkedHashMap<>();
            roles.put("2", "authenticated user");
            for (Map<String, Object> u : r.store.list("users")) {
                if (u.get("roles") instanceof Map && ((Map<?, ?>) u.get("roles")).containsKey(roleId)) {
                    roles.put(roleId, ((Map<?, ?>) u.get("roles")).get(roleId));
                }
            }
            Map<String, Object> attributesIn = data.get("attributes") instanceof Map ? (Map<String, Object>) data.get("attributes") : new LinkedHashMap<>();
            Map<String, Object> a = new LinkedHashMap<>();
            a.put("first_name", text(data.get("first_name")));
            a.put("last_name", text(data.get("last_name")));
            a.put("email_id", email);
            for (Map.Entry<String, Object> e : attributesIn.entrySet()) {
                a.put("attribute_name", e.getKey());
                a.put("attribute_option", text(e.getValue()));
                a.put("attribute_value", optionValue(r.store, e.getKey(), text(e.getValue())));
            }
            a.put("role", roleId);
            Map<String, Object> inviter = attributes(r.user);
            for (String feature : new String[]{"cmid", "cm_name", "content", "reporting", "leads"}) {
                if (inviter.get(feature) != null) a.put(feature, inviter.get(feature));
            }
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("uid", uid);
            user.put("name", email);
            user.put("mail", email);
            user.put("status", needsApproval(r.user) ? "8" : "3");
            user.put("roles", roles);
            user.put("user_pic", "{server}/files/user_" + uid + ".png");
            user.put("points", 0);
            user.put("user_phone", mobile);
            user.put("_country_code", text(data.get("country_code")));
            user.put("_invited_by", text(data.get("invited_by")));
            user.put("user_attributes", a);
            r.store.list("users").add(Store.touch(user));
            if (data.get("Group") instanceof Map) {
                for (Object gid : ((Map<?, ?>) data.get("Group")).keySet()) {
                    Map<String, Object> group = r.store.find("groups", "gid", gid);
                    if (group != null && admins(group).contains(r.uid())) {
                        ((List<Object>) group.get("_members")).add(uid);
                        Store.touch(group);
                    }
                }
            }
            Map<String, Object> reply = AuthRoutes.result(1, "User invited.");
            reply.put("uid", uid);
            return Reply.ok(reply);
        });
    }

    private String sendCode(Map<String, Object> user) {
        String code = String.format("%06d", random.nextInt(1000000));
        user.put("_otp", code);
        return code;
    }

    private static String text(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    private static Map<String, Object> byMail(Store store, String mail) {
        if (mail == null || mail.trim().isEmpty()) return null;
        for (Map<String, Object> u : store.list("users")) {
            if (mail.trim().equalsIgnoreCase(text(u.get("mail")))) return u;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> attributes(Map<String, Object> user) {
        return user.get("user_attributes") instanceof Map ? (Map<String, Object>) user.get("user_attributes") : new LinkedHashMap<>();
    }

    /** The Users screen is for profile roles "4" and "8" (as the app's drawer shows it). */
    private static boolean isAdmin(Map<String, Object> user) {
        String role = text(attributes(user).get("role"));
        return role.equals("4") || role.equals("8");
    }

    /** A user invited by role "8" waits for approval. */
    private static boolean needsApproval(Map<String, Object> inviter) {
        return text(attributes(inviter).get("role")).equals("8");
    }

    private static List<String> admins(Map<String, Object> group) {
        List<String> out = new ArrayList<>();
        if (group.get("_admins") instanceof List) {
            for (Object o : (List<?>) group.get("_admins")) out.add(text(o));
        }
        return out;
    }

    private static String optionValue(Store store, String name, String option) {
        for (Map<String, Object> u : store.list("users")) {
            Map<String, Object> a = attributes(u);
            if (name.equals(text(a.get("attribute_name"))) && option.equals(text(a.get("attribute_option")))) return text(a.get("attribute_value"));
        }
        return "";
    }
}
