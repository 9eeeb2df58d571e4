package cn.at.ma.model;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * The signed-in user as the /userdetail answer gives it. Each field is read from the key that
 * UserManager.updateField uses for it, so a value set by key and a value read by name are one
 * datum.
 */
public final class UserInfo2 {

    public String nickname;          // "nickname"
    public String avatarUrl;         // "avatar"
    public String mobile;            // "mobile": the bound mobile, blank when none
    public String phone;             // "phone"
    public String wechat;            // "wechat": the WeChat id shown to others
    public String weixinName;        // "wxname": the bound WeChat account, blank when none
    public String idCard;            // "idc"
    public String realName;          // "name"
    public boolean idCardVerified;   // "idcok"

    public int sex;                  // "sex": 1 male, 2 female, 0 not set
    public int type;                 // "type"
    public int score;                // "hao": the count the rank is taken from
    public int distance;             // "dist": notify distance
    public double latitude;          // "lat"
    public double longitude;         // "lng"

    public double fee;               // "fee": wallet balance
    public int zan;                  // "zan": zan (like) count

    public int postDoneCount;        // "asked"
    public int postCount;            // "asking"
    public int repoDoneCount;        // "ated"
    public int repoCount;            // "ating"

    public int newPostCount;         // "posted": unread on own posts
    public int newRepoCount;         // "repoed"
    public int newPushCount;         // "pushed"
    public int newMsgCount;          // "msg"

    public boolean mobileCheck;      // "mcheck": mobile shown to others
    public boolean wechatCheck;      // "wcheck": WeChat id shown to others
    public boolean push;             // "push"
    public boolean multi;            // "multi"
    public boolean silent;           // "silent"

    public static UserInfo2 fromJson(JSONObject json) {
        UserInfo2 user = new UserInfo2();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            user.set(key, json.isNull(key) ? null : json.optString(key));
        }
        return user;
    }

    /**
     * Stores one value by its server key; keys that name no field are ignored.
     */
    public void set(String key, String value) {
        switch (key) {
            case "nickname": nickname = value; break;
            case "avatar":   avatarUrl = value; break;
            case "mobile":   mobile = value; break;
            case "phone":    phone = value; break;
            case "wechat":   wechat = value; break;
            case "wxname":   weixinName = value; break;
            case "idc":      idCard = value; break;
            case "name":     realName = value; break;
            case "idcok":    idCardVerified = toBoolean(value); break;
            case "sex":      sex = toInt(value); break;
            case "type":     type = toInt(value); break;
            case "hao":      score = toInt(value); break;
            case "dist":     distance = toInt(value); break;
            case "lat":      latitude = toDouble(value); break;
            case "lng":      longitude = toDouble(value); break;
            case "fee":      fee = toDouble(value); break;
            case "zan":      zan = toInt(value); break;
            case "asked":    postDoneCount = toInt(value); break;
            case "asking":   postCount = toInt(value); break;
            case "ated":     repoDoneCount = toInt(value); break;
            case "ating":    repoCount = toInt(value); break;
            case "posted":   newPostCount = toInt(value); break;
            case "repoed":   newRepoCount = toInt(value); break;
            case "pushed":   newPushCount = toInt(value); break;
            case "msg":      newMsgCount = toInt(value); break;
            case "mcheck":   mobileCheck = toBoolean(value); break;
            case "wcheck":   wechatCheck = toBoolean(value); break;
            case "push":     push = toBoolean(value); break;
            case "multi":    multi = toBoolean(value); break;
            case "silent":   silent = toBoolean(value); break;
            default: break;
        }
    }

    public boolean isMobileBound() {
        return mobile != null && mobile.trim().length() > 0;
    }

    public boolean isWeixinBound() {
        return weixinName != null && weixinName.trim().length() > 0;
    }

    public boolean isIdCardVerified() {
        return idCardVerified;
    }

    private static int toInt(String value) {
        return (int) toDouble(value);
    }

    private static double toDouble(String value) {
        try {
            return value == null ? 0 : Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean toBoolean(String value) {
        return value != null && (value.equals("1") || value.equalsIgnoreCase("true"));
    }
}
