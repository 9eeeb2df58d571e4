package cn.at.ma.app.user;

import android.content.Context;
import android.content.Intent;

import cn.at.ma.R;
import cn.at.ma.model.UserInfo2;
import cn.at.ma.util.FormatUtils;
import cn.at.ma.util.ToastUtils;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the signed-in user (null when signed out) and tells the listeners about sign-in results,
 * mobile sign-ins and logout.
 */
public final class UserManager {

    private static UserManager instance;

    private UserInfo2 user;
    private final List<UserListener> listeners = new ArrayList<UserListener>();

    public static UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    public UserInfo2 getUser() {
        return user;
    }

    public void setUser(UserInfo2 user) {
        this.user = user;
    }

    public boolean isLoggedIn() {
        return user != null;
    }

    /**
     * Keeps the avatar URL the login answer gave (see WxAuth.getSavedAvatarUrl).
     */
    public void saveAvatarUrl(String avatarUrl) {
        WxAuth.saveAvatarUrl(avatarUrl);
    }

    /**
     * Stores one changed value under its server key (see UserInfo2.set).
     */
    public void updateField(String key, String value) {
        if (user != null) {
            user.set(key, value);
        }
    }

    public void addListener(UserListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(UserListener listener) {
        listeners.remove(listener);
    }

    public void notifyResult(int code, String msg) {
        for (UserListener listener : new ArrayList<UserListener>(listeners)) {
            listener.onResult(code, msg);
        }
    }

    public void notifyMobileSignIn(String mobile, String avatarUrl) {
        for (UserListener listener : new ArrayList<UserListener>(listeners)) {
            listener.onMobileSignIn(mobile, avatarUrl);
        }
    }

    public void logout() {
        user = null;
        WxAuth.clearSession();
        // ProfileFragment's cached /userdetail answer would set the user again on the next start.
        new File(FormatUtils.getFileCacheDir() + "https://api.example/userdetail".hashCode()).delete();
        for (UserListener listener : new ArrayList<UserListener>(listeners)) {
            listener.onLogout();
        }
    }

    /**
     * True when signed in; otherwise says so and opens the login screen.
     */
    public boolean ensureLogin(Context context) {
        if (isLoggedIn()) {
            return true;
        }
        ToastUtils.showToast(R.string.alert_must_login);
        context.startActivity(new Intent(context, MobileLoginActivity.class));
        return false;
    }

    /**
     * True when the user's sex is set; otherwise says so and opens the sex picker.
     */
    public boolean ensureSexSet(Context context) {
        if (user != null && (user.sex == 1 || user.sex == 2)) {
            return true;
        }
        ToastUtils.showToast(R.string.alert_must_setsex);
        context.startActivity(new Intent(context, UserSexActivity.class));
        return false;
    }

    /**
     * Asks WeChat to sign the user in. WeChat answers to wxapi.WXEntryActivity, which hands the
     * code to WxAuth.fetchToken; the outcome reaches the listeners' onResult.
     */
    public static void startWeChatLogin(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, WxAuth.APP_ID, true);
        api.registerApp(WxAuth.APP_ID);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "login";
        if (!api.sendReq(req)) {
            getInstance().notifyResult(-1, null);
        }
    }
}
