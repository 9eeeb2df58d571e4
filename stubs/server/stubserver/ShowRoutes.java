package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stub server's paths for a post's detail and the actions on it and its replies (see StubServer).
 * State (stubs/data/show.json): "replies" (rid, pid, uid, ater, sex, desc, time, unread; "pinned" 1 for the author's
 * pinned comment), "marks" (uid, pid), "bans" (by, uid, pid, rid, tip, desc); "pushes" (uid, pid, time, unread:
 * lists.json). /itemdelete and /itemmark serve the detail screen, the reply thread's menu (ChatRoutes; a deleted reply's
 * lines, data "threads"[rid], go with it) and the user's lists (ListsRoutes).
 */
final class ShowRoutes {

    private ShowRoutes() {
    }

    static void register(final StubServer s) {
        // One post with its replies as the viewer sees them: the viewer's own reply as myreply, the author's pinned
        // comment as pinned, the others as ats.
        s.route("/itemshow", r -> {
            JSONObject stored = find(s, "posts", "pid", r.get("pid"));
            if (stored == null) return StubServer.error(1, "msg_ask_no_exist");
            JSONObject post = Routes.post(s, r, stored);
            String me = s.uid(r);
            post.put("mark", find(StubServer.array(s.data, "marks"), me, stored.getString("pid")) >= 0 ? 1 : 0);
            JSONArray ats = new JSONArray();
            JSONArray replies = StubServer.array(s.data, "replies");
            for (int i = 0; i < replies.length(); i++) {
                JSONObject reply = replies.getJSONObject(i);
                if (!reply.optString("pid").equals(stored.getString("pid"))) continue;
                JSONObject answer = reply(s, reply);
                if (reply.optInt("pinned") == 1) {
                    post.put("pinned", answer);
                } else if (reply.optString("uid").equals(me)) {
                    post.put("myreply", answer.put("mark", 1));
                } else {
                    ats.put(answer);
                }
            }
            return post.put("errcode", 0).put("errmsg", "").put("ats", ats).put("replies", ats.length() + (post.has("myreply") ? 1 : 0));
        });
        // Deletes a reply or pinned comment (rid: its writer or the post's author), a post (pid: its author), one
        // push notice (nid: the pushed post's pid, as the push list sends it) or all of them (clear=1).
        s.route("/itemdelete", r -> {
            String me = s.uid(r);
            if (me.isEmpty()) return StubServer.error(1, "err_not_login");
            if (r.get("rid") != null) {
                JSONObject reply = find(s, "replies", "rid", r.get("rid"));
                if (reply == null) return StubServer.error(1, "msg_at_no_exist");
                JSONObject post = find(s, "posts", "pid", reply.optString("pid"));
                if (!me.equals(reply.optString("uid")) && (post == null || !me.equals(post.optString("uid")))) {
                    return StubServer.error(1, "err_not_your_at");
                }
                remove(s, "replies", "rid", r.get("rid"));
                if (s.data.optJSONObject("threads") != null) s.data.getJSONObject("threads").remove(r.get("rid"));
                count(s, post);
                return StubServer.ok("suc_del_at");
            } else if (r.get("pid") != null) {
                JSONObject post = find(s, "posts", "pid", r.get("pid"));
                if (post == null) return StubServer.error(1, "msg_ask_no_exist");
                if (!me.equals(post.optString("uid"))) return StubServer.error(1, "err_not_your_ask");
                remove(s, "posts", "pid", r.get("pid"));
                remove(s, "replies", "pid", r.get("pid"));
                remove(s, "marks", "pid", r.get("pid"));
                return StubServer.ok("suc_del_ask");
            } else if (r.get("nid") != null || r.getInt("clear", 0) == 1) {
                JSONArray pushes = StubServer.array(s.data, "pushes");
                for (int i = pushes.length() - 1; i >= 0; i--) {
                    JSONObject push = pushes.getJSONObject(i);
                    if (me.equals(push.optString("uid")) && (r.get("nid") == null || r.get("nid").equals(push.optString("pid")))) {
                        pushes.remove(i);
                    }
                }
            } else {
                return StubServer.error(1, "err_data_missing");
            }
            return StubServer.ok("action_suc");
        });
        // Blocks a reply's writer from the viewer's post (rid; the reply goes), or reports a post (pid); tip=1 adds
        // a warning text (desc).
        s.route("/itemban", r -> {
            String me = s.uid(r);
            if (me.isEmpty()) return StubServer.error(1, "err_not_login");
            JSONObject ban = new JSONObject().put("by", me).put("tip", r.getInt("tip", 0)).put("desc", r.get("desc", ""));
            if (r.get("rid") != null) {
                JSONObject reply = find(s, "replies", "rid", r.get("rid"));
                if (reply == null) return StubServer.error(1, "msg_at_no_exist");
                JSONObject post = find(s, "posts", "pid", reply.optString("pid"));
                if (post == null || !me.equals(post.optString("uid"))) return StubServer.error(1, "err_not_your_ask");
                if (me.equals(reply.optString("uid"))) return StubServer.error(1, "err_its_your_at");
                ban.put("uid", reply.optString("uid")).put("pid", post.optString("pid")).put("rid", r.get("rid"));
                remove(s, "replies", "rid", r.get("rid"));
                count(s, post);
            } else {
                JSONObject post = find(s, "posts", "pid", r.get("pid"));
                if (post == null) return StubServer.error(1, "msg_ask_no_exist");
                if (me.equals(post.optString("uid"))) return StubServer.error(1, "err_its_your_ask");
                ban.put("uid", post.optString("uid")).put("pid", post.optString("pid"));
            }
            StubServer.array(s.data, "bans").put(ban);
            return StubServer.ok("action_suc");
        });
        // Marks a post for the viewer (the detail screen), or removes the mark with rm=1 (there or the mark list).
        s.route("/itemmark", r -> {
            String me = s.uid(r);
            if (me.isEmpty()) return StubServer.error(1, "err_not_login");
            JSONObject post = find(s, "posts", "pid", r.get("pid"));
            if (post == null) return StubServer.error(1, "msg_ask_no_exist");
            JSONArray marks = StubServer.array(s.data, "marks");
            int at = find(marks, me, post.getString("pid"));
            if (r.getInt("rm", 0) == 1) {
                if (at >= 0) marks.remove(at);
                return StubServer.ok("message_unmark_success");
            }
            if (at < 0) marks.put(new JSONObject().put("uid", me).put("pid", post.getString("pid")));
            return StubServer.ok("message_mark_success");
        });
    }

    /** A reply as the app reads it (AtDraft.fromJson), with its writer's name and sex. */
    static JSONObject reply(StubServer s, JSONObject stored) throws JSONException {
        JSONObject reply = new JSONObject(stored.toString());
        JSONObject writer = find(s, "users", "uid", stored.optString("uid"));
        if (writer != null) reply.put("ater", writer.optString("nickname")).put("sex", writer.optInt("sex"));
        return reply;
    }

    /** The first record in the array under name whose key equals value, or null. */
    static JSONObject find(StubServer s, String name, String key, String value) throws JSONException {
        JSONArray all = StubServer.array(s.data, name);
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString(key).equals(value)) return all.getJSONObject(i);
        }
        return null;
    }

    private static int find(JSONArray marks, String uid, String pid) throws JSONException {
        for (int i = 0; i < marks.length(); i++) {
            if (marks.getJSONObject(i).optString("uid").equals(uid) && marks.getJSONObject(i).optString("pid").equals(pid)) return i;
        }
        return -1;
    }

    private static void remove(StubServer s, String name, String key, String value) throws JSONException {
        JSONArray all = StubServer.array(s.data, name);
        for (int i = all.length() - 1; i >= 0; i--) {
            if (all.getJSONObject(i).optString(key).equals(value)) all.remove(i);
        }
    }

    /** Keeps a post's reply count (shown in the feed) equal to its replies, pinned comment left out. */
    private static void count(StubServer s, JSONObject post) throws JSONException {
        if (post == null) return;
        int n = 0;
        JSONArray replies = StubServer.array(s.data, "replies");
        for (int i = 0; i < replies.length(); i++) {
            JSONObject reply = replies.getJSONObject(i);
            if (reply.optString("pid").equals(post.optString("pid")) && reply.optInt("pinned") != 1) n++;
        }
        post.put("replies", n);
    }
}
