package garmevo.infogeonlib.LocationParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads a Places details reply {"result":{"formatted_address":..,"geometry":{"location":{"lat":..,"lng":..}}}}
 * into one map with the keys "lat", "lng" and "formatted_address"; an empty list when the reply
 * has no place.
 */
public class PlaceDetailsJSONParser {

    public List<HashMap<String, String>> parse(JSONObject jObject) {
        List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        try {
            JSONObject result = jObject.getJSONObject("result");
            JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
            HashMap<String, String> place = new HashMap<String, String>();
            place.put("lat", String.valueOf(location.getDouble("lat")));
            place.put("lng", String.valueOf(location.getDouble("lng")));
            place.put("formatted_address", result.optString("formatted_address", ""));
            list.add(place);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
