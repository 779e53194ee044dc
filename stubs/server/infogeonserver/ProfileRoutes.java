package infogeonserver;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Part of the stand-in for the company server (see StubServer): the user's profile and groups,
 * the profile picture upload, files, the app version, and the leaderboard.
 */
final class ProfileRoutes implements Routes {
    @Override
    public void register(StubServer server) {
        // GET <server>/infocapture/user_profile:
        // {"uid","user_pic","user_attributes":{first_name,last_name,email_id,...},"home_image",
        //  "home_images":[{filemime,fid,url}],"garmevo_insights","garmevo_insights_url","user_groups":[...]}
        server.get("/infocapture/user_profile", r -> {
            Map<String, Object> home = r.store.map("home");
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("uid", r.user.get("uid"));
            reply.put("user_pic", r.user.get("user_pic"));
            reply.put("user_attributes", Json.copy(r.user.get("user_attributes")));
            reply.put("home_image", home.get("home_image"));
            reply.put("home_images", Json.copy(home.get("home_images")));
            reply.put("garmevo_insights", home.get("garmevo_insights"));
            reply.put("garmevo_insights_url", home.get("garmevo_insights_url"));
            reply.put("user_groups", groupsOf(r.store, r.uid()));
            return Reply.ok(reply);
        });

        // POST <server>/infocapture/profile_picture/upload {"file": base64, "file_ext"}: {"user_pic": url}
        server.post("/infocapture/profile_picture/upload", r -> {
            String file = r.param("file");
            if (file == null || file.isEmpty()) return Reply.error(406, "File is required");
            String ext = r.param("file_ext") == null ? "png" : r.param("file_ext");
            String name = "user_" + r.uid() + "_" + Store.now() + "." + ext;
            putFile(r.store, name, "image/" + ext, Base64.getDecoder().decode(file));
            r.user.put("user_pic", "{server}/files/" + name);
            Store.touch(r.user);
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("user_pic", r.user.get("user_pic"));
            return Reply.ok(reply);
        });

        // GET <server>/infocapture/file_url?fid=<file name>: {"url": the file's address} (an alert's
        // photo/video/audio answer, read by InstantAlertDataActivity)
        server.get("/infocapture/file_url", r -> {
            String fid = r.param("fid");
            if (fid == null || !r.store.map("files").containsKey(fid)) return Reply.error(404, "File not found");
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("url", "{server}/files/" + fid);
            return Reply.ok(reply);
        });

        // GET <server>/files/<name>: a stored file; a picture that was never uploaded is drawn
        // as a plain square of one colour.
        server.openGet("/files/**", r -> {
            String name = r.wildcards.get(0);
            Object f = r.store.map("files").get(name);
            if (f instanceof Map) {
                Map<?, ?> file = (Map<?, ?>) f;
                return new Reply(200, String.valueOf(file.get("mime")), Base64.getDecoder().decode(String.valueOf(file.get("base64"))));
            }
            if (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg")) {
                return new Reply(200, "image/png", png(name.hashCode()));
            }
            return Reply.error(404, "File not found");
        });

        // GET <server>/infocapture/app_version?version_code=<installed>: {"version_code","version_name","url"}
        server.get("/infocapture/app_version", r -> Reply.ok(Json.copy(r.store.map("app_version"))));

        // GET <server>/infocapture/leaderboard?gid=<group>: the group's members ranked by points.
        // {"gid","leaderboard":{"1":{uid,name,score,rank} of the asking user (rank "NA" when not a
        //  member),"2":[{uid,name,user_pic,score,rank} of every member, best first]}}
        server.get("/infocapture/leaderboard", r -> {
            String gid = r.param("gid");
            Map<String, Object> group = r.store.find("groups", "gid", gid);
            if (group == null) return Reply.error(404, "Group not found");
            List<Map<String, Object>> ranking = new ArrayList<>();
            for (Object uid : (List<?>) group.get("_members")) {
                Map<String, Object> u = r.store.find("users", "uid", uid);
                if (u == null) continue;
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("uid", u.get("uid"));
                row.put("name", u.get("name"));
                row.put("user_pic", u.get("user_pic"));
                row.put("score", u.get("points") == null ? 0L : u.get("points"));
                ranking.add(row);
            }
            ranking.sort((a, b) -> Double.compare(((Number) b.get("score")).doubleValue(), ((Number) a.get("score")).doubleValue()));
            Map<String, Object> me = new LinkedHashMap<>();
            me.put("uid", r.uid());
            me.put("name", r.user.get("name"));
            me.put("score", 0L);
            me.put("rank", "NA");
            for (int i = 0; i < ranking.size(); i++) {
                Map<String, Object> row = ranking.get(i);
                // equal scores share a rank
                boolean tie = i > 0 && ((Number) row.get("score")).doubleValue() == ((Number) ranking.get(i - 1).get("score")).doubleValue();
                row.put("rank", tie ? ranking.get(i - 1).get("rank") : (long) (i + 1));
                if (String.valueOf(row.get("uid")).equals(r.uid())) {
                    me.put("score", row.get("score"));
                    me.put("rank", row.get("rank"));
                }
            }
            Map<String, Object> board = new LinkedHashMap<>();
            board.put("1", me);
            board.put("2", ranking);
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("gid", gid);
            reply.put("leaderboard", board);
            return Reply.ok(reply);
        });
    }

    /** The groups the user belongs to, as the profile lists them. */
    static List<Object> groupsOf(Store store, String uid) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> g : store.list("groups")) {
            if (!contains(g.get("_members"), uid)) continue;
            Map<String, Object> row = Json.copy(g);
            row.put("group_admin", contains(g.get("_admins"), uid) ? 1 : 0);
            out.add(row);
        }
        return out;
    }

    /** The gids of the user's groups. */
    static List<String> gidsOf(Store store, String uid) {
        List<String> out = new ArrayList<>();
        for (Map<String, Object> g : store.list("groups")) {
            if (contains(g.get("_members"), uid)) out.add(String.valueOf(g.get("gid")));
        }
        return out;
    }

    static boolean contains(Object list, Object value) {
        if (!(list instanceof List)) return false;
        for (Object o : (List<?>) list) {
            if (String.valueOf(o).equals(String.valueOf(value))) return true;
        }
        return false;
    }

    /** Stores a file, served at {server}/files/<name>. */
    static void putFile(Store store, String name, String mime, byte[] bytes) {
        Map<String, Object> file = new LinkedHashMap<>();
        file.put("mime", mime);
        file.put("base64", Base64.getEncoder().encodeToString(bytes));
        file.put("_changed", Store.now());
        store.map("files").put(name, file);
    }

    /** A 16x16 PNG of one colour. */
    static byte[] png(int colour) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < 16; y++) {
                raw.write(0);
                for (int x = 0; x < 16; x++) {
                    raw.write((colour >> 16) & 0xff);
                    raw.write((colour >> 8) & 0xff);
                    raw.write(colour & 0xff);
                }
            }
            Deflater deflater = new Deflater();
            deflater.setInput(raw.toByteArray());
            deflater.finish();
            byte[] buf = new byte[4096];
            int n = deflater.deflate(buf);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", new byte[]{0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", java.util.Arrays.copyOf(buf, n));
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws java.io.IOException {
        out.write(new byte[]{(byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8), (byte) data.length});
        byte[] t = type.getBytes("US-ASCII");
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }
}
