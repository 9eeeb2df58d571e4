package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The stub server's paths for the user's lists, messages, subscriptions, wallet and pay, feedback (see StubServer).
 * State (stubs/data/lists.json): "pushes" {uid, pid, time, unread}, "messages" {mid, uid, type, content, time,
 * unread}, "usertypes" {uid: [subtype ids]}, "ways" {wid, uid, way, title, fee, time}, "trades" {tradeid, uid, type,
 * from, num, paid, credited}, "feedback" {cid, uid, cmer, body, sex, time, isself}, "shares" {id, uid, sid, title}. It reads "replies" and "marks"
 * (show.json), "itemtypes" (create.json). The wallet lives on the user record (fee, zan). The lists' deletes and
 * unmark go to ShowRoutes' /itemdelete (pid, rid, nid, clear=1) and /itemmark (pid, rm=1).
 */
final class ListsRoutes {

    private ListsRoutes() {
    }

    static void register(final StubServer s) {
        // The user's own posts, replies, marks or pushes as list rows, newest first.
        s.route("/useritem", r -> {
            String uid = s.uid(r);
            if (uid.isEmpty()) return StubServer.error(1, "err_not_login");
            String type = r.get("type", "");
            JSONArray items = new JSONArray();
            if (type.equals("post")) {
                for (JSONObject post : where(s, "posts", "uid", uid)) {
                    items.put(row(s, r, post).put("subtitle", post.optString("desc")));
                }
            } else if (type.equals("repo")) {
                for (JSONObject reply : where(s, "replies", "uid", uid)) {
                    JSONObject post = find(s, "posts", "pid", reply.optString("pid"));
                    if (post == null) continue;
                    items.put(row(s, r, post).put("subtitle", reply.optString("desc")).put("myreply", reply)
                            .put("unread", reply.optInt("unread")).put("time", reply.optLong("time")));
                }
            } else if (type.equals("mark") || type.equals("push")) {
                for (JSONObject entry : where(s, type.equals("mark") ? "marks" : "pushes", "uid", uid)) {
                    JSONObject post = find(s, "posts", "pid", entry.optString("pid"));
                    if (post == null) continue;
                    items.put(row(s, r, post).put("subtitle", post.optString("desc")).put("unread", entry.optInt("unread")));
                }
            } else {
                return StubServer.error(1, "err_type_error");
            }
            return StubServer.ok("").put("items", sortByTime(items));
        });
        // The user's messages (a feedback notice first, then newest first), which a listing marks read;
        // mid with rm=1 removes one, clear=1 all but the feedback notice.
        s.route("/usermsg", r -> {
            String uid = s.uid(r);
            if (uid.isEmpty()) return StubServer.error(1, "err_not_login");
            List<JSONObject> mine = where(s, "messages", "uid", uid);
            if ("1".equals(r.get("clear"))) {
                for (JSONObject message : mine) if (!message.optString("type").equals("feedback")) remove(s, "messages", message);
                return StubServer.ok("");
            }
            if ("1".equals(r.get("rm"))) {
                JSONObject message = find(s, "messages", "mid", r.get("mid", ""));
                if (message == null || !uid.equals(message.optString("uid"))) return StubServer.error(1, "err_data_not_find");
                remove(s, "messages", message);
                return StubServer.ok("");
            }
            JSONArray items = new JSONArray();
            for (JSONObject message : mine) items.put(new JSONObject(message.toString()));
            JSONArray sorted = sortByTime(items), answer = new JSONArray();
            for (int i = 0; i < sorted.length(); i++) {
                if (sorted.getJSONObject(i).optString("type").equals("feedback")) answer.put(sorted.get(i));
            }
            for (int i = 0; i < sorted.length(); i++) {
                if (!sorted.getJSONObject(i).optString("type").equals("feedback")) answer.put(sorted.get(i));
            }
            for (JSONObject message : mine) message.put("unread", 0);
            return StubServer.ok("").put("items", answer);
        });
        // The subtype ids the user subscribes to (a top-level array); do=add|del with tid changes them.
        s.route("/usertype", r -> {
            String uid = s.uid(r);
            if (uid.isEmpty()) return StubServer.error(1, "err_not_login");
            if (!s.data.has("usertypes")) s.data.put("usertypes", new JSONObject());
            JSONArray types = StubServer.array(s.data.getJSONObject("usertypes"), uid);
            String op = r.get("do", ""), tid = r.get("tid", "");
            if (op.isEmpty()) return types;
            if (!subtypeExists(s, tid)) return StubServer.error(1, "err_type_error");
            for (int i = types.length() - 1; i >= 0; i--) if (types.optString(i).equals(tid)) types.remove(i);
            if (op.equals("add")) types.put(Integer.parseInt(tid));
            return StubServer.ok("suc_set");
        });
        // A pay order (type recharge|buyzan, from, num), answered as the channel's SDK takes it, or the check of a
        // trade (type=check, tradeid): paid ("true") only when the trade is marked paid in the state, which no
        // stand-in does; a paid trade is credited to the wallet once.
        s.route("/userpay", r -> {
            String uid = s.uid(r);
            if (uid.isEmpty()) return StubServer.error(1, "err_not_login");
            String type = r.get("type", "");
            if (type.equals("check")) {
                JSONObject trade = find(s, "trades", "tradeid", r.get("tradeid", ""));
                if (trade == null || !uid.equals(trade.optString("uid")) || !trade.optBoolean("paid")) {
                    return StubServer.ok("false");
                }
                if (!trade.optBoolean("credited")) {
                    trade.put("credited", true);
                    JSONObject user = find(s, "users", "uid", uid);
                    int num = trade.optInt("num");
                    if (trade.optString("type").equals("recharge")) {
                        user.put("fee", user.optDouble("fee") + num);
                        way(s, uid, "wallet", "Top-up", "+" + num);
                    } else {
                        user.put("zan", user.optInt("zan") + num);
                        way(s, uid, "praise", "Likes bought", "+" + num);
                    }
                }
                return StubServer.ok("true");
            }
            int num = r.getInt("num", 0);
            if (!type.equals("recharge") && !type.equals("buyzan")) return StubServer.error(1, "err_type_error");
            if (num <= 0) return StubServer.error(1, "err_data_missing");
            JSONArray trades = StubServer.array(s.data, "trades");
            String tradeid = "T" + next(s);
            String from = r.get("from", "");
            trades.put(new JSONObject().put("tradeid", tradeid).put("uid", uid).put("type", type).put("from", from)
                    .put("num", num).put("paid", false));
            if (from.equals("alipay")) {
                return StubServer.ok("subject=" + type + "&total_fee=" + (type.equals("buyzan") ? num * 10 : num)
                        + "&out_trade_no=" + tradeid + "&tradeid=" + tradeid);
            }
            return StubServer.ok(new JSONObject().put("appid", "").put("partnerid", "").put("prepayid", tradeid)
                    .put("package", "Sign=WXPay").put("noncestr", tradeid).put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
                    .put("sign", "").put("tradeid", tradeid).toString());
        });
        // Withdraws num from the balance, or sells num likes at 9 each into the balance.
        s.route("/usergay", r -> {
            String uid = s.uid(r);
            if (uid.isEmpty()) return StubServer.error(1, "err_not_login");
            JSONObject user = find(s, "users", "uid", uid);
            int num = r.getInt("num", 0);
            if (num <= 0) return StubServer.error(1, "err_data_missing");
            if ("withdraw".equals(r.get("type"))) {
                if (num > user.optDouble("fee")) return StubServer.error(1, "wallet_draw_short");
                user.put("fee", user.optDouble("fee") - num);
                way(s, uid, "wallet", "Withdrawal", "-" + num);
                return StubServer.ok("info_withdraw_check");
            }
            if ("maizan".equals(r.get("type"))) {
                if (num > user.optInt("zan")) return StubServer.error(1, "wallet_sell_short");
                user.put("zan", user.optInt("zan") - num);
                user.put("fee", user.optDouble("fee") + 9 * num);
                way(s, uid, "praise", "Likes sold", "-" + num);
                way(s, uid, "wallet", "Likes sold", "+" + 9 * num);
                return StubServer.ok("title_sold_like");
            }
            return StubServer.error(1, "err_type_error");
        });
        // The user's shares (tid and sid name the post being replied to and pick nothing here).
        s.route("/usershare", r -> {
            String uid = s.uid(r);
            if (uid.isEmpty()) return StubServer.error(1, "err_not_login");
            JSONArray items = new JSONArray();
            for (JSONObject share : where(s, "shares", "uid", uid)) items.put(share);
            return StubServer.ok("").put("items", items);
        });
        // The user's wallet or praise history, newest first; rm=1 with wid removes an entry.
        s.route("/userway", r -> {
            String uid = s.uid(r);
            if (uid.isEmpty()) return StubServer.error(1, "err_not_login");
            String way = r.get("way", "");
            if ("1".equals(r.get("rm"))) {
                JSONObject entry = find(s, "ways", "wid", r.get("wid", ""));
                if (entry == null || !uid.equals(entry.optString("uid"))) return StubServer.error(1, "err_data_not_find");
                remove(s, "ways", entry);
                return StubServer.ok("");
            }
            JSONArray items = new JSONArray();
            for (JSONObject entry : where(s, "ways", "uid", uid)) {
                if (entry.optString("way").equals(way)) items.put(entry);
            }
            return StubServer.ok("").put("items", sortByTime(items));
        });
        // The user's feedback thread with support, as a chat post.
        s.route("/feedlist", r -> {
            String uid = s.uid(r);
            if (uid.isEmpty()) return StubServer.error(1, "err_not_login");
            JSONObject user = find(s, "users", "uid", uid);
            JSONArray cms = new JSONArray();
            for (JSONObject line : where(s, "feedback", "uid", uid)) cms.put(new JSONObject(line.toString()).put("type", "text"));
            return StubServer.ok("").put("rid", "").put("isself", 1).put("itemself", 0).put("asker", "")
                    .put("ater", user.optString("nickname")).put("sex", user.optInt("sex")).put("cms", cms);
        });
        // Adds the user's message to the feedback thread.
        s.route("/feedadd", r -> {
            String uid = s.uid(r);
            if (uid.isEmpty()) return StubServer.error(1, "err_not_login");
            String body = r.get("body", "").trim();
            if (body.isEmpty()) return StubServer.error(1, "err_data_missing");
            JSONObject user = find(s, "users", "uid", uid);
            JSONArray feedback = StubServer.array(s.data, "feedback");
            feedback.put(new JSONObject().put("cid", next(s)).put("uid", uid)
                    .put("cmer", user.optString("nickname")).put("body", body).put("sex", user.optInt("sex"))
                    .put("time", System.currentTimeMillis()).put("isself", 1).put("lang", r.get("lang", ""))
                    .put("area", r.get("area", "")));
            return StubServer.ok("");
        });
    }

    /** A post as a list row. */
    private static JSONObject row(StubServer s, StubServer.Request r, JSONObject post) throws JSONException {
        JSONObject row = Routes.post(s, r, post);
        row.remove("replies");
        return row;
    }

    private static List<JSONObject> where(StubServer s, String list, String field, String value) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        JSONArray all = StubServer.array(s.data, list);
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString(field).equals(value)) found.add(all.getJSONObject(i));
        }
        return found;
    }

    private static JSONObject find(StubServer s, String list, String field, String value) throws JSONException {
        List<JSONObject> found = where(s, list, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    private static void remove(StubServer s, String list, JSONObject entry) throws JSONException {
        JSONArray all = StubServer.array(s.data, list);
        for (int i = all.length() - 1; i >= 0; i--) if (all.get(i) == entry) all.remove(i);
    }

    private static boolean subtypeExists(StubServer s, String tid) throws JSONException {
        JSONArray types = StubServer.array(s.data, "itemtypes");
        for (int i = 0; i < types.length(); i++) {
            JSONArray subs = types.getJSONObject(i).optJSONArray("subs");
            for (int j = 0; subs != null && j < subs.length(); j++) {
                if (subs.getJSONObject(j).optString("sid").equals(tid)) return true;
            }
        }
        return false;
    }

    private static void way(StubServer s, String uid, String way, String title, String fee) throws JSONException {
        JSONArray ways = StubServer.array(s.data, "ways");
        ways.put(new JSONObject().put("wid", "W" + next(s)).put("uid", uid).put("way", way)
                .put("title", title).put("fee", fee).put("time", System.currentTimeMillis()));
    }

    /** A new id, one up from the last given out. */
    private static int next(StubServer s) throws JSONException {
        s.data.put("lists_seq", s.data.optInt("lists_seq", 9000) + 1);
        return s.data.getInt("lists_seq");
    }

    private static JSONArray sortByTime(JSONArray items) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) list.add(items.getJSONObject(i));
        list.sort((a, b) -> Long.compare(b.optLong("time"), a.optLong("time")));
        return new JSONArray(list);
    }
}
