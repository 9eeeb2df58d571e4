package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The stub server's paths for posting a question or a reply, item types (see StubServer).
 * State: "itemtypes" (create.json) is the /itemtype answer; a question is appended to "posts" (what /itemlist
 * lists); a reply is appended to "replies" as {rid, pid, uid, desc, ater, sex, time, unread, comments, shares, likes,
 * vip, mark, place, addr, lat, lng, imgu} and bumps its post's "replies" count; the post's author's own reply is the
 * post's comment, a reply with "pinned" 1 (ShowRoutes' /itemshow answers it as the post's "pinned"). Photos are
 * kept in the server's files under their image keys + ".jpg": a question's "p" + pid, a reply's "r" + rid + a, b, c
 * ("imgu" holds the keys, comma-separated; the app puts each after the CDN base and adds ".jpg").
 */
final class CreateRoutes {

    private static final String[] COLORS = {"#4a90d9", "#7bb661", "#d9a44a", "#c75b7a", "#8e6bbf"};

    private CreateRoutes() {
    }

    static void register(final StubServer s) {
        // ConfigUpdater.fetchItemTypes: the types and their subtypes, a top-level array.
        s.route("/itemtype", r -> StubServer.array(s.data, "itemtypes"));
        // ItemPublishTask (title, category, pay, ..., file mainimage[]) or AddItemTask (pid, desc, ..., mainimage1..n).
        s.route("/itemadd", r -> {
            JSONObject user = user(s, s.uid(r));
            if (user == null) return StubServer.error(1, "alert_must_login");
            return r.get("pid") == null ? addPost(s, r, user) : addReply(s, r, user);
        });
        // The AMap search stand-in's reverse geocode (com.amap.api.c.d.c): the data's places within 1 km of
        // location=lng,lat, nearest first, as AMap's web API answers (regeocode.addressComponent, regeocode.pois).
        s.route("/v3/geocode/regeo", r -> {
            String[] lnglat = r.get("location", "").split(",");
            if (lnglat.length != 2) return new JSONObject().put("status", "0");
            final double lat = Double.parseDouble(lnglat[1]), lng = Double.parseDouble(lnglat[0]);
            List<JSONObject> near = new ArrayList<>();
            JSONArray places = StubServer.array(s.data, "places");
            for (int i = 0; i < places.length(); i++) {
                if (Routes.distance(places.getJSONObject(i), lat, lng) < 1000) near.add(places.getJSONObject(i));
            }
            if (near.isEmpty()) return new JSONObject().put("status", "0");
            near.sort((a, b) -> Double.compare(Routes.distance(a, lat, lng), Routes.distance(b, lat, lng)));
            JSONArray pois = new JSONArray();
            for (JSONObject place : near) {
                pois.put(new JSONObject().put("id", place.optString("id", place.optString("name"))).put("name", place.optString("name"))
                        .put("address", place.optString("address")));
            }
            JSONObject component = new JSONObject().put("city", near.get(0).optString("city"))
                    .put("district", near.get(0).optString("district"));
            return new JSONObject().put("status", "1").put("regeocode", new JSONObject()
                    .put("formatted_address", near.get(0).optString("address")).put("addressComponent", component).put("pois", pois));
        });
    }

    private static JSONObject addPost(StubServer s, StubServer.Request r, JSONObject user) throws JSONException {
        if (r.get("title", "").trim().isEmpty()) return StubServer.error(1, "no_title");
        JSONArray posts = StubServer.array(s.data, "posts");
        long pid = nextId(posts, "pid", 1001);
        long now = System.currentTimeMillis();
        String category = r.get("category", "");
        byte[] photo = r.files.get("mainimage[]");
        if (photo != null) s.files.put("p" + pid + ".jpg", photo);
        JSONObject post = new JSONObject()
                .put("pid", String.valueOf(pid)).put("uid", user.optString("uid"))
                .put("title", r.get("title")).put("desc", r.get("desc", ""))
                .put("asker", user.optString("nickname")).put("sex", user.optInt("sex"))
                .put("author", subtypeName(s, category) + "|" + user.optString("nickname"))
                .put("time", now).put("date", new SimpleDateFormat("MM-dd HH:mm").format(new Date(now)))
                .put("pay", r.getInt("pay", 0)).put("scope", r.getInt("scope", 0)).put("category", category)
                .put("more", r.getInt("more", 0)).put("pick", r.getInt("pick", 0)).put("tmax", r.getInt("tmax", 0))
                // The app sends the pick-up time in ms; the post's "stop" is read in seconds (AskDraft.endTime).
                .put("stop", (long) (r.getDouble("stop", 0) / 1000))
                .put("color", COLORS[(int) (pid % COLORS.length)])
                // The card is square.
                .put("imgu", photo == null ? "" : "p" + pid)
                .put("width", 300).put("height", 300)
                .put("place", r.get("place", "")).put("addr", r.get("addr", ""))
                .put("lat", r.getDouble("lat", 0)).put("lng", r.getDouble("lng", 0)).put("replies", 0);
        posts.put(post);
        return StubServer.ok("action_suc").put("pid", post.getString("pid"));
    }

    private static JSONObject addReply(StubServer s, StubServer.Request r, JSONObject user) throws JSONException {
        JSONObject post = null;
        JSONArray posts = StubServer.array(s.data, "posts");
        for (int i = 0; i < posts.length(); i++) {
            if (posts.getJSONObject(i).optString("pid").equals(r.get("pid"))) post = posts.getJSONObject(i);
        }
        if (post == null) return StubServer.error(1, "msg_load_network_error");
        if (r.get("desc", "").trim().isEmpty()) return StubServer.error(1, "title_content");
        JSONArray replies = StubServer.array(s.data, "replies");
        String rid = String.valueOf(nextId(replies, "rid", 2001));
        StringBuilder images = new StringBuilder();
        for (int i = 1; r.files.get("mainimage" + i) != null; i++) {
            String key = "r" + rid + (char) ('a' + i - 1);
            s.files.put(key + ".jpg", r.files.get("mainimage" + i));
            images.append(i > 1 ? "," : "").append(key);
        }
        JSONObject reply = new JSONObject()
                .put("rid", rid).put("pid", post.getString("pid"))
                .put("uid", user.optString("uid")).put("desc", r.get("desc")).put("ater", user.optString("nickname"))
                .put("sex", user.optInt("sex")).put("time", System.currentTimeMillis())
                .put("unread", 0).put("comments", 0).put("shares", 0).put("likes", 0).put("vip", 0).put("mark", 0)
                .put("place", r.get("place", "")).put("addr", r.get("addr", ""))
                .put("lat", r.getDouble("lat", 0)).put("lng", r.getDouble("lng", 0)).put("imgu", images.toString());
        replies.put(reply);
        if (post.optString("uid").equals(user.optString("uid"))) {
            // The author answers on the own post: that is its pinned comment (ItemActionDialog's "report" action).
            reply.put("pinned", 1);
            return StubServer.ok("msg_comment_done").put("rid", reply.getString("rid"));
        }
        post.put("replies", post.optInt("replies") + 1);
        return StubServer.ok("msg_post_done").put("rid", reply.getString("rid"));
    }

    static JSONObject user(StubServer s, String uid) throws JSONException {
        JSONArray users = StubServer.array(s.data, "users");
        for (int i = 0; i < users.length(); i++) {
            if (!uid.isEmpty() && users.getJSONObject(i).optString("uid").equals(uid)) return users.getJSONObject(i);
        }
        return null;
    }

    /** One more than the largest numeric id under key, at least first. */
    private static long nextId(JSONArray records, String key, long first) {
        long next = first;
        for (int i = 0; i < records.length(); i++) {
            try {
                next = Math.max(next, Long.parseLong(records.getJSONObject(i).optString(key)) + 1);
            } catch (RuntimeException | JSONException e) {
                // not a numeric id
            }
        }
        return next;
    }

    /** The subtype's name for a "tid|sid" category, from the item types; the category itself when unknown. */
    private static String subtypeName(StubServer s, String category) throws JSONException {
        JSONArray types = StubServer.array(s.data, "itemtypes");
        for (int i = 0; i < types.length(); i++) {
            JSONArray subs = types.getJSONObject(i).optJSONArray("subs");
            for (int j = 0; subs != null && j < subs.length(); j++) {
                if ((types.getJSONObject(i).optInt("tid") + "|" + subs.getJSONObject(j).optInt("sid")).equals(category)) {
                    return subs.getJSONObject(j).optString("name");
                }
            }
        }
        return category;
    }
}
