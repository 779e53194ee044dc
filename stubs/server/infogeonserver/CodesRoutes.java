package infogeonserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the stand-in for the company server (see StubServer): the code search table, its
 * column headers and its rows, honouring the last pulled time.
 */
final class CodesRoutes implements Routes {
    @Override
    public void register(StubServer server) {
        // GET <server>/infocapture/code_headers?last_pulled_time=<s>: {"<column key>": "<column
        // title>"} in column order (column "1" is the code itself) when changed after that time, else {}.
        server.get("/infocapture/code_headers", r -> {
            Map<String, Object> header = new LinkedHashMap<>();
            for (Object h : r.store.since("code_headers", r.lastPulled())) {
                ((Map<?, ?>) h).forEach((k, v) -> header.put(String.valueOf(k), v));
            }
            return Reply.ok(header);
        });

        // GET <server>/infocapture/code_values?last_pulled_time=<s>: [{"<column key>": "<value>"}], one a code
        server.pulledList("/infocapture/code_values", "code_values");
    }
}
