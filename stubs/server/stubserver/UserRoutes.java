package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Random;
import java.util.UUID;

/**
 * The stub server's paths for login, sign-up, the user's detail and settings (see StubServer).
 * Users are the records under "users" (users.json); "sessions" maps a sid cookie to a uid; "sms" keeps the
 * code last sent to each mobile (a test reads it there, as a user reads the SMS). WeChat's own web API
 * (/sns/...) answers only for a code a test put under "wxcodes" (code -> the WeChat account: openid,
 * nickname, sex, headimgurl, ...), the code its WXAPIFactory.testAuthCode hands back; a token it issues
 * is kept under "wxtokens" (token -> openid). The user's counters are kept on the user record (other routes
 * bump them), but for asking: the user's posts up, and msg and pushed: the user's unread "messages" and "pushes"
 * (lists.json).
 */
final class UserRoutes {

    /** WeChat's avatar host: the login answer carries the path after it. */
    static final String WX_AVATAR_BASE = "http://wx.qlogo.cn/mmopen/";

    private static final Random RANDOM = new Random();

    private UserRoutes() {
    }

    static void register(final StubServer s) {
        // Login by mobile and password, or by a WeChat token (atoken, oid): sets the session. With a session, the
        // WeChat account is linked to its user, unless another user holds it.
        s.route("/userlogin", r -> {
            JSONObject user;
            if (r.get("atoken") != null) {
                String oid = object(s, "wxtokens").optString(r.get("atoken"), null);
                if (oid == null || !oid.equals(r.get("oid"))) return StubServer.error(1, "err_login_error");
                user = find(s, "wxoid", oid);
                JSONObject signedIn = find(s, "uid", s.uid(r));
                if (signedIn != null) {
                    if (user != null && user != signedIn) return StubServer.error(1, "err_weixin_used");
                    user = signedIn.put("wxoid", oid).put("wxname", object(s, "wxaccounts").getJSONObject(oid).optString("nickname"));
                } else if (user == null) user = signUpWeChat(s, oid);
            } else {
                String mobile = r.get("mobile", "");
                if (!isMobile(mobile)) return StubServer.error(1, "err_mobile_format_error");
                user = find(s, "mobile", mobile);
                if (user == null) return StubServer.error(1, "err_mobile_error");
                if (!user.optString("pass").equals(r.get("pass"))) return StubServer.error(1, "err_password_error");
            }
            setLocation(user, r);
            startSession(s, r, user);
            return StubServer.ok(user.optString("nickname") + "|" + user.optString("avatar"));
        });
        s.route("/userlogout", r -> {
            object(s, "sessions").remove(r.cookies.getOrDefault("sid", ""));
            r.setCookies.put("sid", "");
            return StubServer.ok("suc_logout");
        });
        // Without code: sends an SMS code to mobile. With code: binds mobile (and pass, sex) to the user,
        // or signs a new user up; change=1 changes the bound mobile, pass then being the current password.
        s.route("/userauth", r -> {
            String mobile = r.get("mobile", "");
            if (!isMobile(mobile)) return StubServer.error(1, "err_mobile_format_error");
            if (r.get("code") == null) {
                object(s, "sms").put(mobile, String.format("%06d", RANDOM.nextInt(1000000)));
                return StubServer.ok("suc_sms_send");
            }
            if (!r.get("code").equals(object(s, "sms").optString(mobile, null))) {
                return StubServer.error(1, "err_vcode_error_or_timeout");
            }
            JSONObject user = find(s, "uid", s.uid(r));
            JSONObject owner = find(s, "mobile", mobile);
            if (owner != null && owner != user) return StubServer.error(1, "err_mobile_used");
            boolean change = "1".equals(r.get("change"));
            String pass = r.get("pass", "");
            if (change && (user == null || !pass.equals(user.optString("pass")))) {
                return StubServer.error(1, "err_password_error");
            }
            if (pass.length() < 6) return StubServer.error(1, "err_password_format_error");
            if (user == null) {
                user = newUser(s);
                startSession(s, r, user);
            }
            int sex = r.getInt("sex", 0);
            if (sex == 1 || sex == 2) user.put("sex", sex);
            user.put("mobile", mobile).put("pass", pass);
            setLocation(user, r);
            object(s, "sms").remove(mobile);
            return StubServer.ok("suc_set");
        });
        // Checks the password (pwd); with new, sets the new one. Both travel in the POST body, never in the address.
        s.route("/userpwd", r -> {
            JSONObject user = find(s, "uid", s.uid(r));
            if (user == null) return StubServer.error(1, "err_not_login");
            if (!user.optString("pass").equals(r.form.get("pwd"))) return StubServer.error(1, "err_password_error");
            if (r.form.get("new") == null) return StubServer.ok("suc_verify");
            if (r.form.get("new").length() < 6) return StubServer.error(1, "err_password_format_error");
            user.put("pass", r.form.get("new"));
            return StubServer.ok("suc_pass_updated");
        });
        // Takes a real name, an ID number and a photo of the card; the ID waits for review (idcok 0).
        s.route("/useridc", r -> {
            JSONObject user = find(s, "uid", s.uid(r));
            if (user == null) return StubServer.error(1, "err_not_login");
            if (user.optInt("idcok") == 1) return StubServer.error(1, "err_idc_authed");
            if (r.get("name", "").trim().isEmpty()) return StubServer.error(1, "err_name_error");
            String idc = r.get("idc", "");
            if (!idc.matches("\\d{17}[\\dX]")) return StubServer.error(1, "err_idc_error");
            JSONObject owner = find(s, "idc", idc);
            if (owner != null && owner != user) return StubServer.error(1, "err_idc_used");
            if (r.get("mainimage[]", "").isEmpty()) return StubServer.error(1, "err_image_missing");
            user.put("name", r.get("name").trim()).put("idc", idc).put("idcok", 0);
            return StubServer.ok("suc_idc_set");
        });
        // One setting of the user's (item, value).
        s.route("/userset", r -> {
            JSONObject user = find(s, "uid", s.uid(r));
            if (user == null) return StubServer.error(1, "err_not_login");
            String item = r.get("item", ""), value = r.get("value", "");
            switch (item) {
                case "sex":
                    if (!value.equals("1") && !value.equals("2")) return StubServer.error(1, "err_sex_missing");
                    user.put("sex", Integer.parseInt(value));
                    break;
                case "dist":
                    if (!value.matches("1|2|5|10|20")) return StubServer.error(1, "err_set_data_error");
                    user.put("dist", Integer.parseInt(value));
                    break;
                case "push": case "multi": case "silent": case "mcheck": case "wcheck":
                    if (!value.equals("0") && !value.equals("1")) return StubServer.error(1, "err_set_data_error");
                    user.put(item, Integer.parseInt(value));
                    break;
                case "mobile":
                    if (!isMobile(value)) return StubServer.error(1, "err_mobile_format_error");
                    user.put(item, value);
                    break;
                case "wechat":
                    if (!value.matches("[a-zA-Z][0-9a-zA-Z_-]{5,19}")) return StubServer.error(1, "err_set_data_error");
                    user.put(item, value);
                    break;
                default:
                    return StubServer.error(1, "err_set_name_error");
            }
            return StubServer.ok("suc_set");
        });
        // The logged-in user's detail, or a part of it (check=1, post=1, wallet=1); with pid or uid, another
        // user's card (the post's author, or the user).
        s.route("/userdetail", r -> {
            if (r.get("pid") != null || r.get("uid") != null) {
                String uid = r.get("uid");
                if (uid == null) {
                    JSONArray posts = StubServer.array(s.data, "posts");
                    for (int i = 0; i < posts.length(); i++) {
                        if (r.get("pid").equals(posts.getJSONObject(i).optString("pid"))) uid = posts.getJSONObject(i).optString("uid");
                    }
                }
                JSONObject other = find(s, "uid", uid);
                if (other == null) return StubServer.error(1, "err_data_not_find");
                return fields(StubServer.ok(""), other, "nickname", "sex", "type", "hao", "asked", "ated", "lat", "lng");
            }
            JSONObject user = find(s, "uid", s.uid(r));
            if (user == null) return StubServer.error(1, "err_not_login");
            if (r.get("check") != null) return unread(s, fields(StubServer.ok(""), user, "posted", "repoed"), user);
            if (r.get("post") != null) {
                return fields(StubServer.ok(""), user, "asked", "ating", "ated", "fee", "zan", "ti", "ze").put("asking", posts(s, user));
            }
            if (r.get("wallet") != null) return fields(StubServer.ok(""), user, "fee", "zan");
            JSONObject answer = fields(StubServer.ok(""), user, "nickname", "mobile", "phone", "wechat", "wxname",
                    "idc", "name", "idcok", "mcheck", "wcheck", "push", "multi", "silent", "sex", "type", "hao", "dist",
                    "zan", "asked", "ated", "ating", "posted", "repoed", "lat", "lng", "fee");
            if (!user.optString("avatar").isEmpty()) answer.put("avatar", WX_AVATAR_BASE + user.optString("avatar"));
            return unread(s, answer, user).put("asking", posts(s, user));
        });
        // WeChat's web API: a code a test issued becomes a token; the token gives the account.
        s.route("/sns/oauth2/access_token", r -> {
            JSONObject account = object(s, "wxcodes").optJSONObject(r.get("code", ""));
            if (account == null) return StubServer.error(40029, "invalid code");
            object(s, "wxcodes").remove(r.get("code"));
            String token = UUID.randomUUID().toString();
            object(s, "wxtokens").put(token, account.getString("openid"));
            object(s, "wxaccounts").put(account.getString("openid"), account);
            return new JSONObject().put("access_token", token).put("expires_in", 7200)
                    .put("refresh_token", UUID.randomUUID().toString()).put("openid", account.getString("openid"))
                    .put("scope", "snsapi_userinfo").put("unionid", account.optString("unionid"));
        });
        s.route("/sns/userinfo", r -> {
            String oid = object(s, "wxtokens").optString(r.get("access_token", ""), null);
            if (oid == null || !oid.equals(r.get("openid"))) return StubServer.error(40001, "invalid credential");
            JSONObject account = object(s, "wxaccounts").getJSONObject(oid);
            JSONObject answer = fields(new JSONObject(), account, "openid", "nickname", "sex", "province", "city",
                    "country", "headimgurl", "unionid");
            return answer.put("privilege", new JSONArray());
        });
    }

    /** The object under name in the state, made empty when missing. */
    static JSONObject object(StubServer s, String name) throws JSONException {
        if (!s.data.has(name)) s.data.put(name, new JSONObject());
        return s.data.getJSONObject(name);
    }

    /** The user record whose key holds value, or null. */
    static JSONObject find(StubServer s, String key, String value) throws JSONException {
        JSONArray users = StubServer.array(s.data, "users");
        for (int i = 0; value != null && !value.isEmpty() && i < users.length(); i++) {
            if (value.equals(users.getJSONObject(i).optString(key))) return users.getJSONObject(i);
        }
        return null;
    }

    private static JSONObject fields(JSONObject into, JSONObject from, String... keys) throws JSONException {
        for (String key : keys) into.put(key, from.opt(key) == null ? "" : from.get(key));
        return into;
    }

    /** Puts msg and pushed: how many of the user's messages and pushes are unread. */
    private static JSONObject unread(StubServer s, JSONObject answer, JSONObject user) throws JSONException {
        for (String[] count : new String[][] {{"msg", "messages"}, {"pushed", "pushes"}}) {
            JSONArray all = StubServer.array(s.data, count[1]);
            int n = 0;
            for (int i = 0; i < all.length(); i++) {
                if (user.getString("uid").equals(all.getJSONObject(i).optString("uid"))) n += all.getJSONObject(i).optInt("unread");
            }
            answer.put(count[0], n);
        }
        return answer;
    }

    /** How many posts the user has up. */
    private static int posts(StubServer s, JSONObject user) throws JSONException {
        JSONArray posts = StubServer.array(s.data, "posts");
        int n = 0;
        for (int i = 0; i < posts.length(); i++) n += user.getString("uid").equals(posts.getJSONObject(i).optString("uid")) ? 1 : 0;
        return n;
    }

    private static boolean isMobile(String mobile) {
        return mobile.matches("1\\d{10}");
    }

    private static void startSession(StubServer s, StubServer.Request r, JSONObject user) throws JSONException {
        String sid = UUID.randomUUID().toString();
        object(s, "sessions").put(sid, user.getString("uid"));
        r.setCookies.put("sid", sid);
    }

    private static void setLocation(JSONObject user, StubServer.Request r) throws JSONException {
        if (r.get("lat") != null && r.get("lng") != null) {
            user.put("lat", r.getDouble("lat", 0)).put("lng", r.getDouble("lng", 0));
        }
    }

    /** A new user record with the defaults of a fresh account. */
    private static JSONObject newUser(StubServer s) throws JSONException {
        JSONArray users = StubServer.array(s.data, "users");
        int uid = 0;
        for (int i = 0; i < users.length(); i++) uid = Math.max(uid, users.getJSONObject(i).optInt("uid"));
        JSONObject user = new JSONObject().put("uid", String.valueOf(uid + 1)).put("nickname", "").put("sex", 0)
                .put("avatar", "").put("mobile", "").put("pass", "").put("wechat", "").put("wxname", "").put("idc", "")
                .put("name", "").put("idcok", 0).put("hao", 0).put("fee", 0.0).put("zan", 0).put("type", 0)
                .put("dist", 5).put("push", 1).put("multi", 1).put("silent", 0).put("mcheck", 0).put("wcheck", 0);
        users.put(user);
        return user;
    }

    /** A user for a WeChat account seen for the first time: its nickname, sex and avatar. */
    private static JSONObject signUpWeChat(StubServer s, String oid) throws JSONException {
        JSONObject account = object(s, "wxaccounts").getJSONObject(oid);
        String avatar = account.optString("headimgurl");
        return newUser(s).put("wxoid", oid).put("nickname", account.optString("nickname"))
                .put("wxname", account.optString("nickname")).put("sex", account.optInt("sex"))
                .put("avatar", avatar.startsWith(WX_AVATAR_BASE) ? avatar.substring(WX_AVATAR_BASE.length()) : "");
    }
}
