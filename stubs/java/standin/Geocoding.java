// Stand-in for the maps host's reverse geocoding (maps.googleapis.com/maps/api/geocode/json), which
// the app's location pickers ask for a picked point's address: HttpFront serves it from the data
// file, the address of the building (unit with an address and a geofence centre) nearest the point.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

final class Geocoding {
    static final String PATH = "/maps/api/geocode/json";

    private Geocoding() {
    }

    /** The answer to a latlng=LAT,LNG query: the nearest building's formatted_address, else no results. */
    static JSONObject reverse(Store store, String query) throws Exception {
        double lat = Double.NaN, lng = Double.NaN;
        for (String part : query.split("&")) {
            if (part.startsWith("latlng=")) {
                String[] at = java.net.URLDecoder.decode(part.substring(7), "UTF-8").split(",");
                lat = Double.parseDouble(at[0]);
                lng = Double.parseDouble(at[1]);
            }
        }
        String address = null;
        double best = Double.MAX_VALUE;
        synchronized (store) {
            for (int i = 0; !Double.isNaN(lat) && i < store.units.length(); i++) {
                JSONObject unit = store.units.getJSONObject(i);
                JSONObject centre = unit.optJSONObject("geofence");
                if (centre == null || unit.optString("address").isEmpty()) {
                    continue;
                }
                double d = HttpFront.metres(lat, lng, centre.getDouble("latitude"), centre.getDouble("longitude"));
                if (d < best) {
                    best = d;
                    address = unit.getString("address");
                }
            }
        }
        JSONArray results = new JSONArray();
        if (address != null) {
            results.put(new JSONObject().put("formatted_address", address).put("types", new JSONArray().put("premise")));
        }
        return new JSONObject().put("status", address == null ? "ZERO_RESULTS" : "OK").put("results", results);
    }
}
