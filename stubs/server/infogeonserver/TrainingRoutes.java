package infogeonserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Part of the stand-in for the company server (see StubServer): what the training screens fetch
 * beside the content lists.
 *
 * GET /infocapture/quizzes: the quizzes of the seed list "quizzes" (each holding its "questions",
 * each holding its "options"), flattened as {"quizzes":[header..], "questions":[..], "options":[..]}.
 *
 * GET /infocapture/html5_scores: the scores the user's HTML5 packages reported, as
 * [{docid, mid, score, maxScore, percent, taken_date}] (list "html5_scores").
 * POST /infocapture/html5_score {userid ("docid-uid-mid-cmid-guid", as the app hands it to the
 * package), score, maxScore}: a package reports its score; replies {"result":"1"}.
 *
 * The documents' files are made here, small, when the seed holds none under their names:
 * catalogue.pdf (a one-page PDF), unboxing.mp3 (two seconds of silent MPEG audio frames) and
 * training_4.zip (an HTML5 package: course/index.html). They are served at {server}/files/<name>.
 */
final class TrainingRoutes implements Routes {

    @Override
    public void register(StubServer server) {
        Store store = server.store();
        if (!store.map("files").containsKey("catalogue.pdf"))
            ProfileRoutes.putFile(store, "catalogue.pdf", "application/pdf", pdf("Phone catalogue: Smartphone X 64GB, Smartphone X 128GB, Tablet Y"));
        if (!store.map("files").containsKey("unboxing.mp3"))
            ProfileRoutes.putFile(store, "unboxing.mp3", "audio/mpeg", silentMp3(2));
        if (!store.map("files").containsKey("training_4.zip"))
            ProfileRoutes.putFile(store, "training_4.zip", "application/zip", html5Zip("Selling the Smartphone X"));

        server.get("/infocapture/quizzes", r -> {
            List<Object> quizzes = new ArrayList<>();
            List<Object> questions = new ArrayList<>();
            List<Object> options = new ArrayList<>();
            for (Map<String, Object> quiz : r.store.list("quizzes")) {
                Map<String, Object> header = Json.copy(quiz);
                Object qs = header.remove("questions");
                quizzes.add(header);
                if (!(qs instanceof List)) continue;
                for (Object q : (List<?>) qs) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> question = Json.copy((Map<String, Object>) q);
                    Object os = question.remove("options");
                    questions.add(question);
                    if (os instanceof List) options.addAll((List<?>) os);
                }
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("quizzes", quizzes);
            reply.put("questions", questions);
            reply.put("options", options);
            return Reply.ok(reply);
        });

        server.get("/infocapture/html5_scores", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> s : r.store.findAll("html5_scores", "_uid", r.uid())) out.add(Json.copy(s));
            return Reply.ok(out);
        });

        server.post("/infocapture/html5_score", r -> {
            String[] id = r.param("userid") == null ? new String[0] : r.param("userid").split("-");
            if (id.length < 3 || r.param("score") == null || r.param("maxScore") == null)
                return Reply.error(406, "Not acceptable: userid, score and maxScore are required");
            double score, max;
            try {
                score = Double.parseDouble(r.param("score"));
                max = Double.parseDouble(r.param("maxScore"));
            } catch (NumberFormatException e) {
                return Reply.error(406, "Not acceptable: score and maxScore must be numbers");
            }
            Map<String, Object> stored = new LinkedHashMap<>();
            stored.put("docid", id[0]);
            stored.put("mid", id[2]);
            stored.put("score", r.param("score"));
            stored.put("maxScore", r.param("maxScore"));
            stored.put("percent", String.valueOf(max > 0 ? Math.round(score * 100 / max) : 0));
            stored.put("taken_date", String.valueOf(Store.now()));
            stored.put("_uid", r.uid());
            r.store.list("html5_scores").add(Store.touch(stored));
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("result", "1");
            return Reply.ok(reply);
        });
    }

    /** A one-page PDF showing the text. */
    static byte[] pdf(String text) {
        String stream = "BT /F1 12 Tf 40 760 Td (" + text.replace("(", "\\(").replace(")", "\\)") + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder b = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = b.length();
            b.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = b.length();
        b.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) b.append(String.format("%010d 00000 n \n", offset));
        b.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return b.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, mono) with empty side info: silence. */
    static byte[] silentMp3(int seconds) {
        int frameLength = 144 * 128000 / 44100; // 417 bytes
        int frames = seconds * 44100 / 1152 + 1;
        byte[] out = new byte[frames * frameLength];
        for (int f = 0; f < frames; f++) {
            int at = f * frameLength;
            out[at] = (byte) 0xFF;
            out[at + 1] = (byte) 0xFB;
            out[at + 2] = (byte) 0x90;
            out[at + 3] = (byte) 0xC4;
        }
        return out;
    }

    /** An HTML5 package: course/index.html with the title. */
    static byte[] html5Zip(String title) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(bytes);
            zip.putNextEntry(new ZipEntry("course/"));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry("course/index.html"));
            zip.write(("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>\n"
                    + "<body><h1>" + title + "</h1><p>Three reasons customers choose it: battery, camera, price.</p></body></html>\n")
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.close();
            return bytes.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
