package infogeonserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the stand-in for the company server (see StubServer): the Google Places autocomplete
 * and details paths that the account screen calls, answered from the store's "places" (with
 * Google's reply shapes: {"predictions":[{description,reference,place_id}],"status"} and
 * {"result":{formatted_address,geometry:{location:{lat,lng}}},"status"}).
 */
final class PlacesRoutes implements Routes {
    @Override
    public void register(StubServer server) {
        // GET <server>/maps/api/place/autocomplete/json?input=<text>&...: places whose address
        // holds every word of the input
        server.openGet("/maps/api/place/autocomplete/json", r -> {
            // Only input is read: the key Google requires (it answers REQUEST_DENIED without one)
            // and Google's other filter parameters are ignored, every stored place whose
            // description holds each word matches, and the list is not capped at Google's five
            // predictions.
            String input = r.param("input") == null ? "" : r.param("input").toLowerCase(Locale.ROOT).trim();
            List<Object> predictions = new ArrayList<>();
            for (Map<String, Object> p : r.store.list("places")) {
                String address = String.valueOf(p.get("description")).toLowerCase(Locale.ROOT);
                boolean all = !input.isEmpty();
                for (String word : input.split("[\\s,]+")) all &= address.contains(word);
                if (!all) continue;
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("description", p.get("description"));
                row.put("reference", p.get("reference"));
                row.put("place_id", p.get("reference"));
                predictions.add(row);
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("predictions", predictions);
            reply.put("status", input.isEmpty() ? "INVALID_REQUEST" : predictions.isEmpty() ? "ZERO_RESULTS" : "OK");
            return Reply.ok(reply);
        });

        // GET <server>/maps/api/place/details/json?reference=<reference>&...
        server.openGet("/maps/api/place/details/json", r -> {
            Map<String, Object> p = r.store.find("places", "reference", r.param("reference"));
            Map<String, Object> reply = new LinkedHashMap<>();
            if (p == null) {
                reply.put("status", "NOT_FOUND");
                return Reply.ok(reply);
            }
            Map<String, Object> location = new LinkedHashMap<>();
            location.put("lat", p.get("lat"));
            location.put("lng", p.get("lng"));
            Map<String, Object> geometry = new LinkedHashMap<>();
            geometry.put("location", location);
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("formatted_address", p.get("description"));
            result.put("geometry", geometry);
            reply.put("result", result);
            reply.put("status", "OK");
            return Reply.ok(reply);
        });
    }
}
