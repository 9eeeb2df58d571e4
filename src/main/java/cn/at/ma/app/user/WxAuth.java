/*
 * Signs in with WeChat in two chained requests: fetchToken swaps the code for a token, stores it
 * in UserPrefs and the static wxToken, and only then calls fetchUser, which reads wxToken to fetch
 * the profile, stores it and reports 0 to UserManager's listeners. Either request failing passes
 * its error code and message to the same listeners instead. restoreSession reloads both statics
 * from UserPrefs, and clearSession wipes the prefs and sets both statics to null.
 */
package cn.at.ma.app.user;

import cn.at.ma.data.UserInfo;
import cn.at.ma.response.CachedJsonHandler;
import cn.at.ma.util.HttpHelper;
import cn.at.ma.util.UserPrefs;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * The WeChat sign-in session: token and account, kept in UserPrefs. The saved session is the
 * avatar URL (UserPrefs "headimgurl").
 */
public final class WxAuth {

    /**
     * The app's WeChat id and secret. Blank, as in WxPayManager: the tree does not hold them.
     */
    public static final String APP_ID = "";
    static final String APP_SECRET = "";

    /**
     * Current WeChat profile and token: loaded by restoreSession, replaced by a finished sign-in
     * step, null after clearSession.
     */
    public static UserInfo wxUser;
    public static WxToken wxToken;

    public static String getSavedAvatarUrl() {
        return UserPrefs.getAvatarUrl();
    }

    public static void saveAvatarUrl(String avatarUrl) {
        UserPrefs.saveAvatarUrl(avatarUrl);
    }

    /**
     * A WeChat avatar key becomes its URL; a full URL is kept as it is.
     */
    public static String toAvatarUrl(String headImg) {
        // headImg must not be null. A value starting with "http" is returned unchanged; any other
        // is appended to the fixed WeChat avatar prefix.
        return headImg.startsWith("http") ? headImg : "http://wx.qlogo.cn/mmopen/" + headImg;
    }

    public static void restoreSession() {
        wxToken = UserPrefs.loadToken();
        wxUser = UserPrefs.loadUserInfo();
    }

    public static void clearSession() {
        UserPrefs.clear();
        wxToken = null;
        wxUser = null;
    }

    /**
     * Exchanges the code WeChat handed back for a token, then fetches the account; the result
     * goes to UserManager's listeners (0 when signed in).
     */
    public static void fetchToken(String code) {
        RequestParams params = new RequestParams();
        params.put("appid", APP_ID);
        params.put("secret", APP_SECRET);
        params.put("code", code);
        params.put("grant_type", "authorization_code");
        // A GET carrying the app id, secret and code, as the WeChat OAuth code exchange takes
        // them.
        HttpHelper.asyncGet("https://api.weixin.qq.com/sns/oauth2/access_token", params, new CachedJsonHandler() {
            @Override
            protected void onJsonSuccess(JSONObject json) {
                WxToken token = new WxToken();
                // Missing keys read as empty strings, and a missing expires_in as 0.
                token.accessToken = json.optString("access_token");
                token.expiresIn = json.optInt("expires_in");
                token.refreshToken = json.optString("refresh_token");
                token.openId = json.optString("openid");
                token.scope = json.optString("scope");
                token.unionId = json.optString("unionid");
                // Local receipt time in milliseconds.
                token.fetchTime = System.currentTimeMillis();
                // Stored in prefs and memory before fetchUser runs, because fetchUser reads
                // wxToken.
                UserPrefs.saveToken(token);
                wxToken = token;
                fetchUser();
            }

            @Override
            protected void onError(int errorCode, String msg) {
                // A failed exchange ends the sign-in here; fetchUser is never called.
                UserManager.getInstance().notifyResult(errorCode, msg);
            }
        });
    }

    static void fetchUser() {
        RequestParams params = new RequestParams();
        // wxToken must already be set; fetchToken sets it just before calling this.
        params.put("access_token", wxToken.accessToken);
        params.put("openid", wxToken.openId);
        HttpHelper.asyncGet("https://api.weixin.qq.com/sns/userinfo", params, new CachedJsonHandler() {
            @Override
            protected void onJsonSuccess(JSONObject json) {
                UserInfo user = new UserInfo();
                user.nickname = json.optString("nickname");
                // sex is kept as text here.
                user.sex = json.optString("sex");
                user.province = json.optString("province");
                user.city = json.optString("city");
                user.country = json.optString("country");
                // Unlike the other fields, a missing headimgurl stays null rather than becoming an
                // empty string.
                user.headImgUrl = json.optString("headimgurl", null);
                user.privilege = json.optString("privilege");
                user.unionId = json.optString("unionid");
                UserPrefs.saveUserInfo(user);
                wxUser = user;
                // Listeners hear of success only after the profile is stored.
                UserManager.getInstance().notifyResult(0, null);
            }

            @Override
            protected void onError(int errorCode, String msg) {
                // A profile failure still leaves the token saved from the first step.
                UserManager.getInstance().notifyResult(errorCode, msg);
            }
        });
    }
}
