/*
 * Stores a login token and user profile fields in the private SharedPreferences file "wx" and
 * reads them back into new WxToken and UserInfo objects. Every accessor is static and goes through
 * getPrefs, so the getInstance singleton holds no state of its own. Writes use apply, which
 * updates the in-memory values at once and saves them to disk in the background.
 */
package cn.at.ma.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.at.ma.MaApplication;
import cn.at.ma.app.user.WxToken;
import cn.at.ma.data.UserInfo;

public final class UserPrefs {

    private static UserPrefs instance = null;

    public static UserPrefs getInstance() {
        if (instance == null) {
            instance = new UserPrefs();
        }

        return instance;
    }

    public static void saveUserInfo(UserInfo userInfo) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString("nickname", userInfo.nickname);
        editor.putString("sex", userInfo.sex);
        editor.putString("province", userInfo.province);
        editor.putString("city", userInfo.city);
        editor.putString("country", userInfo.country);
        // "headimgurl" is also written by saveAvatarUrl and read by getAvatarUrl, so the most
        // recent of these writes wins.
        editor.putString("headimgurl", userInfo.headImgUrl);
        editor.putString("privilege", userInfo.privilege);
        // Stored under "userinfo_unionid" so it stays apart from the token's "unionid" key.
        editor.putString("userinfo_unionid", userInfo.unionId);
        editor.apply();
    }

    public static void saveToken(WxToken wxToken) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString("access_token", wxToken.accessToken);
        editor.putInt("expires_in", wxToken.expiresIn);
        editor.putString("openid", wxToken.openId);
        editor.putString("refresh_token", wxToken.refreshToken);
        editor.putString("scope", wxToken.scope);
        editor.putString("unionid", wxToken.unionId);
        // Saved as "last_refresh_time"; loadToken reads it back as fetchTime.
        editor.putLong("last_refresh_time", wxToken.fetchTime);
        editor.apply();
    }

    public static void saveAvatarUrl(String url) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString("headimgurl", url);
        editor.apply();
    }

    /**
     * Always returns a new object, even when nothing was saved: missing strings come back null,
     * and expiresIn and fetchTime come back 0.
     */
    public static WxToken loadToken() {
        SharedPreferences prefs = getPrefs();
        WxToken wxToken = new WxToken();
        wxToken.accessToken = prefs.getString("access_token", null);
        wxToken.expiresIn = prefs.getInt("expires_in", 0);
        wxToken.refreshToken = prefs.getString("refresh_token", null);
        wxToken.openId = prefs.getString("openid", null);
        wxToken.scope = prefs.getString("scope", null);
        wxToken.unionId = prefs.getString("unionid", null);
        wxToken.fetchTime = prefs.getLong("last_refresh_time", 0);
        return wxToken;
    }

    /**
     * Missing profile fields come back null, in a new UserInfo object that is never null itself.
     */
    public static UserInfo loadUserInfo() {
        SharedPreferences prefs = getPrefs();
        UserInfo userInfo = new UserInfo();
        userInfo.nickname = prefs.getString("nickname", null);
        userInfo.sex = prefs.getString("sex", null);
        userInfo.province = prefs.getString("province", null);
        userInfo.city = prefs.getString("city", null);
        userInfo.country = prefs.getString("country", null);
        userInfo.headImgUrl = prefs.getString("headimgurl", null);
        userInfo.privilege = prefs.getString("privilege", null);
        userInfo.unionId = prefs.getString("userinfo_unionid", null);
        return userInfo;
    }

    public static String getAvatarUrl() {
        SharedPreferences prefs = getPrefs();
        return prefs.getString("headimgurl", null);
    }

    /**
     * Removes every key in the file at once: token, profile and avatar.
     */
    public static void clear() {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.clear();
        editor.apply();
    }

    private static SharedPreferences getPrefs() {
        return MaApplication.getInstance().getSharedPreferences("wx", Context.MODE_PRIVATE);
    }
}
