package infogeonserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the company server (see StubServer): the instant alerts of the
 * user's groups, [{alertid,aid,nid,discussion_token,status,exception_time,title}], all text.
 */
final class AlertsRoutes implements Routes {
    @Override
    public void register(StubServer server) {
        server.get("/infocapture/instant_alerts", r -> {
            List<String> gids = ProfileRoutes.gidsOf(r.store, r.uid());
            List<Object> out = new ArrayList<>();
            for (Object o : r.store.since("instant_alerts", 0)) {
                Object gid = ((Map<?, ?>) o).get("_gid");
                if (gid == null || gids.contains(String.valueOf(gid))) out.add(o);
            }
            return Reply.ok(out);
        });
    }
}
