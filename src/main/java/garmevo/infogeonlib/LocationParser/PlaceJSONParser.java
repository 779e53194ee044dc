/*
 * Turns each entry of the predictions array into a map, in array order; a JSON error stops the
 * loop, but the list built so far is still returned.
 */
package garmevo.infogeonlib.LocationParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads a Places autocomplete reply {"predictions":[{"description":..,"reference":..,"place_id":..}],"status":..}
 * into one map per prediction with the keys "description" and "reference".
 */
public class PlaceJSONParser {

    public List<HashMap<String, String>> parse(JSONObject jObject) {
        List<HashMap<String, String>> places = new ArrayList<HashMap<String, String>>();
        try {
            // A reply without predictions throws here and yields an empty list.
            JSONArray jPlaces = jObject.getJSONArray("predictions");
            for (int i = 0; i < jPlaces.length(); i++) {
                JSONObject jPlace = jPlaces.getJSONObject(i);
                HashMap<String, String> place = new HashMap<String, String>();
                place.put("description", jPlace.optString("description", ""));
                // Falls back to place_id when an entry has no reference, and to an empty string
                // when it has neither.
                place.put("reference", jPlace.optString("reference", jPlace.optString("place_id", "")));
                places.add(place);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return places;
    }
}
