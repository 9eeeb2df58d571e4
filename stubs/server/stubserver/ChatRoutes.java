/*
 * Registers handlers on the given StubServer that read and change its JSON data in place for one
 * reply thread. Each handler finds the reply by rid, checks through s.uid(r) that the requester is
 * the asker (the post's owner) or the replier, and answers with StubServer.ok or StubServer.error.
 * The meet field moves 0 to 1 when the asker asks, then 1 to 2 when the replier agrees. It moves
 * to 4 when the replier scans the code the asker got, to 8 when the replier ends the meeting and
 * to 9 when the asker rates it; cancel turns only 1 or 2 back to 0 and drops the code. Lines are
 * kept per rid under data "threads", and each new cid is the last line's cid plus 1, or 1 when the
 * thread is empty. Uploaded audio and place files go into s.files.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stub server's paths for a reply thread's chat, meetings (see StubServer).
 *
 * A thread is a reply (data "replies": rid, pid, uid, ater, sex, time, desc, addr, imgu, imgc; this file adds
 * tuis, meet, code, watchers, read) on a post (data "posts"); its lines are data "threads"[rid] (cid, uid, type
 * text|audio|place, body, time, file, length, x, y, place, heard). The asker is the post's owner, the replier the
 * reply's owner; meet goes 0 none, 1 asked, 2 agreed, 4 met, 8 done, 9 rated. Replies are seeded in show.json, the
 * lines in chat.json; ShowRoutes' /itemdelete drops a deleted reply's lines, ListsRoutes serves /feedlist. An audio or
 * place line's uploaded file is kept in the server's files under "_mip/" + its file (AudioUtils.buildAudioUrl).
 */
final class ChatRoutes {

    private ChatRoutes() {
    }

    static void register(final StubServer s) {
        // A thread: the reply with its post's fields and its lines, as the viewer sees them; presence in=1/out=1.
        s.route("/itemrepo", r -> {
            JSONObject reply = find(s, "replies", "rid", r.get("rid", ""));
            if (reply == null) return StubServer.error(40077, "msg_at_no_exist");
            JSONObject post = find(s, "posts", "pid", reply.optString("pid"));
            String viewer = s.uid(r).isEmpty() ? "sid:" + r.cookies.getOrDefault("sid", "") : s.uid(r);
            if ("1".equals(r.get("in")) || "1".equals(r.get("out"))) {
                JSONArray watchers = StubServer.array(reply, "watchers");
                remove(watchers, viewer);
                if ("1".equals(r.get("in"))) watchers.put(viewer);
                return StubServer.ok("");
            }
            return thread(s, r, reply, post);
        });
        // A text line from one of the two parties.
        s.route("/chatadd", r -> {
            JSONObject reply = find(s, "replies", "rid", r.get("rid", ""));
            if (reply == null) return StubServer.error(40077, "msg_at_no_exist");
            String error = party(s, r, reply);
            if (error != null) return StubServer.error(1, error);
            if (r.get("body", "").trim().isEmpty()) return StubServer.error(1, "err_data_missing");
            JSONObject line = addLine(s, r, reply, "text").put("body", r.get("body"));
            return StubServer.ok("").put("cid", line.getLong("cid"));
        });
        // read=1: the viewer has read the thread up to its last line; read=2: one line's full body in errmsg.
        s.route("/chatmsg", r -> {
            JSONObject reply = find(s, "replies", "rid", r.get("rid", ""));
            if (reply == null) return StubServer.error(40077, "msg_at_no_exist");
            JSONArray lines = lines(s, reply.optString("rid"));
            if ("2".equals(r.get("read"))) {
                JSONObject line = find(lines, "cid", r.get("cid", ""));
                return line == null ? StubServer.error(1, "err_data_not_find") : StubServer.ok(line.optString("body"));
            }
            if (s.uid(r).isEmpty()) return StubServer.error(1, "err_not_login");
            long last = lines.length() == 0 ? 0 : lines.getJSONObject(lines.length() - 1).optLong("cid");
            reply.put("read", reply.optJSONObject("read") == null ? new JSONObject() : reply.getJSONObject("read"));
            reply.getJSONObject("read").put(s.uid(r), last);
            return StubServer.ok("");
        });
        // A logged-in user recommends someone else's reply, once.
        s.route("/itemtui", r -> {
            String uid = s.uid(r);
            if (uid.isEmpty()) return StubServer.error(1, "err_not_login");
            JSONObject reply = find(s, "replies", "rid", r.get("rid", ""));
            if (reply == null) return StubServer.error(1, "err_at_not_find");
            if (uid.equals(reply.optString("uid"))) return StubServer.error(1, "err_its_your_at");
            JSONArray tuis = StubServer.array(reply, "tuis");
            if (indexOf(tuis, uid) >= 0) return StubServer.error(1, "err_done_already");
            tuis.put(uid);
            return StubServer.ok("suc_tui");
        });
        // The asker asks for a meeting (new), the replier agrees (agree), either calls it off (cancel).
        s.route("/meetnew", r -> {
            JSONObject reply = find(s, "replies", "rid", r.get("rid", ""));
            if (reply == null) return StubServer.error(1, "err_at_not_find");
            String error = party(s, r, reply);
            if (error != null) return StubServer.error(1, error);
            boolean asker = isAsker(s, r, reply);
            int meet = reply.optInt("meet");
            switch (r.get("type", "")) {
                case "new":
                    if (!asker) return StubServer.error(1, "err_not_your_ask");
                    if (meet != 0) return StubServer.error(1, "err_in_meet");
                    reply.put("meet", 1);
                    return StubServer.ok("suc_meet_new");
                case "agree":
                    if (asker) return StubServer.error(1, "err_not_your_at");
                    if (meet != 1) return StubServer.error(1, "err_act_denied");
                    reply.put("meet", 2);
                    return StubServer.ok("suc_meet_agree");
                case "cancel":
                    return cancel(reply, meet, "suc_meet_cancel");
                default:
                    return StubServer.error(1, "err_type_error");
            }
        });
        // The meeting under way: cancel (tip=1 reports with desc), list (contact links), audio, place, hear.
        s.route("/meeting", r -> {
            JSONObject reply = find(s, "replies", "rid", r.get("rid", ""));
            if (reply == null) return StubServer.error(1, "err_at_not_find");
            String error = party(s, r, reply);
            if (error != null) return StubServer.error(1, error);
            int meet = reply.optInt("meet");
            String type = r.get("type", "");
            if ("cancel".equals(type)) {
                if ("1".equals(r.get("tip"))) {
                    if (r.get("desc", "").trim().isEmpty()) return StubServer.error(1, "err_tip_empty");
                    StubServer.array(s.data, "meetreports").put(new JSONObject().put("rid", reply.optString("rid"))
                            .put("uid", s.uid(r)).put("desc", r.get("desc")));
                    return cancel(reply, meet, "suc_meet_report");
                }
                return cancel(reply, meet, "suc_meet_cancel");
            }
            if (meet < 2) return StubServer.error(1, "err_act_denied");
            switch (type) {
                case "list": {
                    JSONObject post = find(s, "posts", "pid", reply.optString("pid"));
                    JSONObject askerUser = find(s, "users", "uid", post == null ? "" : post.optString("uid"));
                    JSONObject replier = find(s, "users", "uid", reply.optString("uid"));
                    return StubServer.ok("").put("link", tel(askerUser)).put("link2", wechat(askerUser))
                            .put("asklink", tel(replier)).put("asklink2", wechat(replier));
                }
                case "audio": {
                    if (r.get("mainaudio") == null || r.getInt("length", 0) <= 0) return StubServer.error(1, "err_data_missing");
                    JSONObject line = addLine(s, r, reply, "audio").put("length", r.getInt("length", 0));
                    line.put("file", "audio/" + reply.optString("rid") + "-" + line.getLong("cid") + ".amr");
                    s.files.put("_mip/" + line.getString("file"), r.files.get("mainaudio"));
                    return StubServer.ok(line.getString("file"));
                }
                case "place": {
                    if (r.get("mainimage") == null) return StubServer.error(1, "err_image_missing");
                    JSONObject line = addLine(s, r, reply, "place").put("place", r.get("place", ""));
                    line.put("file", "place/" + reply.optString("rid") + "-" + line.getLong("cid") + ".jpg");
                    s.files.put("_mip/" + line.getString("file"), r.files.get("mainimage"));
                    return StubServer.ok("");
                }
                case "hear": {
                    JSONObject line = find(lines(s, reply.optString("rid")), "cid", r.get("cid", ""));
                    if (line == null) return StubServer.error(1, "err_data_not_find");
                    JSONArray heard = StubServer.array(line, "heard");
                    if (indexOf(heard, s.uid(r)) < 0) heard.put(s.uid(r));
                    return StubServer.ok("");
                }
                default:
                    return StubServer.error(1, "err_type_error");
            }
        });
        // The asker gets a meeting code (type=get, in errmsg); the replier's scan of it (type=scan) marks them met.
        s.route("/meethand", r -> {
            JSONObject reply = find(s, "replies", "rid", r.get("rid", ""));
            if (reply == null) return StubServer.error(1, "err_at_not_find");
            String error = party(s, r, reply);
            if (error != null) return StubServer.error(1, error);
            if (reply.optInt("meet") != 2) return StubServer.error(1, "err_act_denied");
            boolean asker = isAsker(s, r, reply);
            if ("get".equals(r.get("type"))) {
                if (!asker) return StubServer.error(1, "err_not_your_ask");
                reply.put("code", String.valueOf(100000 + new java.util.Random().nextInt(900000)));
                return StubServer.ok(reply.getString("code"));
            }
            if ("scan".equals(r.get("type"))) {
                if (asker) return StubServer.error(1, "err_not_your_at");
                if (!reply.optString("code", "-").equals(r.get("code"))) return StubServer.error(1, "err_verify_fail");
                reply.remove("code");
                reply.put("meet", 4);
                return StubServer.ok("suc_meet_scan");
            }
            return StubServer.error(1, "err_type_error");
        });
        // The replier ends the meeting (done), then the asker rates it (rate, good 1 or 0).
        s.route("/meetrate", r -> {
            JSONObject reply = find(s, "replies", "rid", r.get("rid", ""));
            if (reply == null) return StubServer.error(1, "err_at_not_find");
            String error = party(s, r, reply);
            if (error != null) return StubServer.error(1, error);
            boolean asker = isAsker(s, r, reply);
            if ("done".equals(r.get("type"))) {
                if (asker) return StubServer.error(1, "err_not_your_at");
                if (reply.optInt("meet") != 4) return StubServer.error(1, "err_act_denied");
                reply.put("meet", 8);
                return StubServer.ok("suc_meet_done");
            }
            if ("rate".equals(r.get("type"))) {
                if (!asker) return StubServer.error(1, "err_not_your_ask");
                if (reply.optInt("meet") != 8) return StubServer.error(1, "err_act_denied");
                reply.put("good", r.getInt("good", 1) == 1 ? 1 : 0);
                reply.put("meet", 9);
                return StubServer.ok("suc_meet_rate");
            }
            return StubServer.error(1, "err_type_error");
        });
    }

    /** The thread as itemrepo answers it. */
    private static JSONObject thread(StubServer s, StubServer.Request r, JSONObject reply, JSONObject post)
            throws JSONException {
        String uid = s.uid(r);
        String askerUid = post == null ? "" : post.optString("uid");
        String[] images = reply.optString("imgu").isEmpty() ? new String[0] : reply.optString("imgu").split(",");
        String[] colours = reply.optString("imgc").isEmpty() ? new String[0] : reply.optString("imgc").split(",");
        StringBuilder imgc = new StringBuilder();
        for (int i = 0; i < images.length; i++) {
            imgc.append(i > 0 ? "," : "").append(i < colours.length ? colours[i] : "#cccccc");
        }
        JSONObject answer = StubServer.ok("")
                .put("rid", reply.optString("rid")).put("pid", reply.optString("pid"))
                .put("isself", !uid.isEmpty() && uid.equals(reply.optString("uid")) ? 1 : 0)
                .put("itemself", !uid.isEmpty() && uid.equals(askerUid) ? 1 : 0)
                .put("istui", indexOf(StubServer.array(reply, "tuis"), uid) >= 0 && !uid.isEmpty() ? 1 : 0)
                .put("kpn", StubServer.array(reply, "tuis").length())
                .put("time", reply.optLong("time")).put("asker", post == null ? "" : post.optString("asker"))
                .put("ater", reply.optString("ater")).put("addr", reply.optString("addr"))
                .put("desc", reply.optString("desc")).put("sex", reply.optInt("sex"))
                .put("imgn", images.length).put("imgu", String.join(",", images)).put("imgc", imgc.toString())
                .put("meet", reply.optInt("meet"));
        JSONArray cms = new JSONArray();
        JSONArray lines = lines(s, reply.optString("rid"));
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            JSONObject user = find(s, "users", "uid", line.optString("uid"));
            boolean self = !uid.isEmpty() && uid.equals(line.optString("uid"));
            cms.put(new JSONObject().put("cid", line.optLong("cid"))
                    .put("cmer", user != null ? user.optString("nickname")
                            : line.optString("uid").equals(askerUid) ? answer.optString("asker") : reply.optString("ater"))
                    .put("sex", user == null ? 0 : user.optInt("sex"))
                    .put("body", line.optString("body")).put("time", line.optLong("time"))
                    .put("type", line.optString("type", "text"))
                    .put("isasker", line.optString("uid").equals(askerUid) ? 1 : 0).put("isself", self ? 1 : 0)
                    .put("isheard", self || indexOf(line.optJSONArray("heard"), uid) >= 0 ? 1 : 0)
                    .put("file", line.optString("file")).put("length", line.optInt("length"))
                    .put("x", line.optDouble("x", 0)).put("y", line.optDouble("y", 0))
                    .put("place", line.optString("place")));
        }
        return answer.put("cms", cms);
    }

    /** Why the requester may not act in the thread (a string name), or null when it is the asker or the replier. */
    private static String party(StubServer s, StubServer.Request r, JSONObject reply) throws JSONException {
        if (s.uid(r).isEmpty()) return "err_not_login";
        return s.uid(r).equals(reply.optString("uid")) || isAsker(s, r, reply) ? null : "err_act_denied";
    }

    private static boolean isAsker(StubServer s, StubServer.Request r, JSONObject reply) throws JSONException {
        JSONObject post = find(s, "posts", "pid", reply.optString("pid"));
        return post != null && !s.uid(r).isEmpty() && s.uid(r).equals(post.optString("uid"));
    }

    /** Calls off an asked or agreed meeting (a met one stands). */
    private static JSONObject cancel(JSONObject reply, int meet, String done) throws JSONException {
        if (meet != 1 && meet != 2) return StubServer.error(1, "err_act_denied");
        reply.put("meet", 0);
        reply.remove("code");
        return StubServer.ok(done);
    }

    /** Appends a line from the requester (x, y from the request when sent) and returns it. */
    private static JSONObject addLine(StubServer s, StubServer.Request r, JSONObject reply, String type)
            throws JSONException {
        JSONArray lines = lines(s, reply.optString("rid"));
        long cid = lines.length() == 0 ? 1 : lines.getJSONObject(lines.length() - 1).optLong("cid") + 1;
        JSONObject line = new JSONObject().put("cid", cid).put("uid", s.uid(r)).put("type", type)
                .put("body", "").put("time", System.currentTimeMillis());
        if (r.get("x") != null) line.put("x", r.getDouble("x", 0)).put("y", r.getDouble("y", 0));
        lines.put(line);
        return line;
    }

    private static JSONArray lines(StubServer s, String rid) throws JSONException {
        if (s.data.optJSONObject("threads") == null) s.data.put("threads", new JSONObject());
        return StubServer.array(s.data.getJSONObject("threads"), rid);
    }

    private static String tel(JSONObject user) {
        return user == null || user.optString("mobile").isEmpty() ? "" : "tel:" + user.optString("mobile");
    }

    private static String wechat(JSONObject user) {
        return user == null || user.optString("wechat").isEmpty() ? "" : "weixin://dl/chat?" + user.optString("wechat");
    }

    static JSONObject find(StubServer s, String list, String key, String value) throws JSONException {
        return find(StubServer.array(s.data, list), key, value);
    }

    private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).optString(key).equals(value)) return array.getJSONObject(i);
        }
        return null;
    }

    private static int indexOf(JSONArray array, String value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optString(i).equals(value)) return i;
        }
        return -1;
    }

    private static void remove(JSONArray array, String value) {
        for (int i = indexOf(array, value); i >= 0; i = indexOf(array, value)) array.remove(i);
    }
}
