package infogeonserver;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the company server (see StubServer): the form submission upload that
 * the app's outbox sends (WebServiceUtil.callWebServiceFormSubmission, from
 * OutBoxListActivity.uploadPendingForms).
 *
 * POST /infocapture/webform_submission, JSON body: sid (the app's own id), nid, rid, rdid, type,
 * cust_guid, due_date, submitted_time, latitude, longitude, data [{cid, type, answer [..],
 * file_path, fileName, file_ext, file (base64)}], code_data [..], points_data [{cid, points}],
 * points. Stored in the list "webform_submissions" (files in "webform_files", the answer keeps
 * their fid); replies {submission_id, sid, submitted_time}. The same submission sent again by the
 * same user (same sid, nid and submitted_time) answers with the stored one instead of storing it
 * twice.
 */
final class FormsUploadRoutes implements Routes {

    @Override
    public void register(StubServer server) {
        server.post("/infocapture/webform_submission", FormsUploadRoutes::submit);
    }

    @SuppressWarnings("unchecked")
    private static Reply submit(Request r) {
        Object body = r.json();
        if (!(body instanceof Map)) return Reply.error(406, "Not acceptable: JSON body expected");
        Map<String, Object> upload = (Map<String, Object>) body;
        String nid = r.param("nid");
        String sid = r.param("sid");
        if (nid == null || nid.isEmpty() || sid == null || sid.isEmpty() || !(upload.get("data") instanceof List))
            return Reply.error(406, "Not acceptable: nid, sid and data are required");

        String submitted = r.param("submitted_time");
        for (Map<String, Object> stored : r.store.findAll("webform_submissions", "uid", r.uid())) {
            if (sid.equals(String.valueOf(stored.get("sid"))) && nid.equals(String.valueOf(stored.get("nid")))
                    && String.valueOf(submitted).equals(String.valueOf(stored.get("submitted_time")))) return Reply.ok(answer(stored));
        }

        Map<String, Object> submission = new LinkedHashMap<>();
        submission.put("submission_id", r.store.nextId("webform_submissions", "submission_id"));
        submission.put("uid", r.uid());
        for (String key : new String[]{"sid", "nid", "rid", "rdid", "type", "cust_guid", "due_date", "latitude", "longitude", "points"}) {
            String value = r.param(key);
            submission.put(key, value == null ? "" : value);
        }
        submission.put("submitted_time", submitted == null || submitted.isEmpty() ? String.valueOf(Store.now()) : submitted);

        List<Object> data = new ArrayList<>();
        for (Object item : (List<Object>) upload.get("data")) {
            if (!(item instanceof Map)) continue;
            Map<String, Object> answer = new LinkedHashMap<>((Map<String, Object>) item);
            Object file = answer.remove("file");
            if (file instanceof String && !((String) file).isEmpty()) {
                Map<String, Object> stored = new LinkedHashMap<>();
                stored.put("fid", r.store.nextId("webform_files", "fid"));
                stored.put("name", answer.get("fileName"));
                stored.put("file_ext", answer.get("file_ext"));
                stored.put("size", Base64.getDecoder().decode((String) file).length);
                stored.put("_content", file);
                r.store.list("webform_files").add(Store.touch(stored));
                answer.put("fid", stored.get("fid"));
            }
            data.add(answer);
        }
        submission.put("data", data);
        submission.put("code_data", upload.get("code_data") instanceof List ? upload.get("code_data") : new ArrayList<>());
        submission.put("points_data", upload.get("points_data") instanceof List ? upload.get("points_data") : new ArrayList<>());
        r.store.list("webform_submissions").add(Store.touch(submission));
        return Reply.ok(answer(submission));
    }

    private static Map<String, Object> answer(Map<String, Object> submission) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("submission_id", Long.parseLong(String.valueOf(submission.get("submission_id"))));
        out.put("sid", submission.get("sid"));
        out.put("submitted_time", submission.get("submitted_time"));
        return out;
    }
}
