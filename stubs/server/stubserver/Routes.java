package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The stub server's paths (see StubServer): each reads the params the app sends and answers the fields it reads. */
final class Routes {

    private Routes() {
    }

    static void register(final StubServer s) {
        UserRoutes.register(s);
        ShowRoutes.register(s);
        CreateRoutes.register(s);
        ChatRoutes.register(s);
        ListsRoutes.register(s);
        // Client config (type=android) and key config (type=key); the shipped data holds neither.
        s.route("/scfg", r -> {
            JSONObject config = s.data.optJSONObject("android".equals(r.get("type")) ? "config" : "key");
            if (config == null) return StubServer.error(1, "msg_load_network_error");
            JSONObject answer = StubServer.ok("");
            for (java.util.Iterator<String> it = config.keys(); it.hasNext(); ) {
                String key = it.next();
                answer.put(key, config.get(key));
            }
            return answer;
        });
        // Reverse geocoding (ReverseGeocoder's web lookup): the nearest place of the data within 5 km, its address
        // components each with its Google type, as Google lists them (name, street, district, city, province, country),
        // a field the place lacks left out.
        s.route("/maps/api/geocode/json", r -> {
            String[] latlng = r.get("latlng", "").split(",");
            JSONObject best = null;
            JSONArray places = StubServer.array(s.data, "places");
            for (int i = 0; i < places.length() && latlng.length == 2; i++) {
                JSONObject place = places.getJSONObject(i);
                double metres = distance(place, Double.parseDouble(latlng[0]), Double.parseDouble(latlng[1]));
                if (metres < 5000 && (best == null || metres < distance(best, Double.parseDouble(latlng[0]), Double.parseDouble(latlng[1])))) best = place;
            }
            if (best == null) return new JSONObject().put("status", "ZERO_RESULTS").put("results", new JSONArray());
            JSONArray components = new JSONArray();
            String[][] types = {{"name", "street_number"}, {"street", "route"}, {"district", "sublocality"}, {"city", "locality"},
                {"province", "administrative_area_level_1"}, {"country", "country"}};
            for (String[] type : types) {
                if (best.optString(type[0]).isEmpty()) continue;
                components.put(new JSONObject().put("long_name", best.optString(type[0]))
                        .put("types", new JSONArray().put(type[1]).put("political")));
            }
            JSONObject result = new JSONObject().put("address_components", components).put("formatted_address", best.optString("address"));
            return new JSONObject().put("status", "OK").put("results", new JSONArray().put(result));
        });
        // The feed: posts nearest to lat/lng first (newest first without a location), one page from start.
        s.route("/itemlist", r -> {
            List<JSONObject> posts = new ArrayList<>();
            JSONArray all = StubServer.array(s.data, "posts");
            for (int i = 0; i < all.length(); i++) posts.add(all.getJSONObject(i));
            final double lat = r.getDouble("lat", Double.NaN), lng = r.getDouble("lng", Double.NaN);
            posts.sort((a, b) -> Double.isNaN(lat)
                    ? Long.compare(b.optLong("time"), a.optLong("time"))
                    : Double.compare(distance(a, lat, lng), distance(b, lat, lng)));
            int start = Math.max(0, r.getInt("start", 0));
            int count = Math.max(1, r.getInt("count", 20));
            JSONArray items = new JSONArray();
            for (int i = start; i < Math.min(posts.size(), start + count); i++) items.put(post(s, r, posts.get(i)));
            return StubServer.ok("").put("items", items).put("before", start).put("count", items.length())
                    .put("after", 0).put("total", posts.size());
        });
    }

    /** Metres between a post and a point. */
    static double distance(JSONObject post, double lat, double lng) {
        double dLat = Math.toRadians(post.optDouble("lat") - lat), dLng = Math.toRadians(post.optDouble("lng") - lng);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(post.optDouble("lat"))) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** A post as the app reads it, with the fields that depend on who asks. */
    static JSONObject post(StubServer s, StubServer.Request r, JSONObject stored) throws JSONException {
        JSONObject post = new JSONObject(stored.toString());
        post.put("isself", stored.optString("uid").equals(s.uid(r)) ? 1 : 0);
        return post;
    }
}
