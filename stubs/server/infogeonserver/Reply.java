package infogeonserver;

import java.nio.charset.StandardCharsets;

/**
 * Part of the stand-in for the company server (see StubServer). One reply: status, type, body.
 * In JSON and text bodies "{server}" stands for the server's own address, so stored links point
 * back at whichever port the server runs on.
 */
public final class Reply {
    public final int status;
    public final String type;
    public final byte[] bytes;

    public Reply(int status, String type, byte[] bytes) {
        this.status = status;
        this.type = type;
        this.bytes = bytes;
    }

    public static Reply json(int status, Object value) {
        return new Reply(status, "application/json", Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    public static Reply ok(Object value) {
        return json(200, value);
    }

    public static Reply text(int status, String text) {
        return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** An error as the server sends it: a JSON array holding the message. */
    public static Reply error(int status, String message) {
        return json(status, java.util.Collections.singletonList(message));
    }
}
