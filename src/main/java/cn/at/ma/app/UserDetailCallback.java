package cn.at.ma.app;

import cn.at.ma.app.user.UserManager;
import cn.at.ma.model.UserInfo2;
import cn.at.ma.response.CachedJsonHandler;

import org.json.JSONObject;

/**
 * UserCenterFragment's userdetail answer (as ProfileFragment.loadUserDetail keeps it): the user is kept, id
 * (when given) becomes the session id, the panel is drawn and a WeChat user without a mobile is asked to bind
 * one. No user (not signed in) shows the sign-in view.
 */
final class UserDetailCallback extends CachedJsonHandler {
    private final UserCenterFragment fragment;
    private final String id;

    UserDetailCallback(UserCenterFragment fragment, String id) {
        this.fragment = fragment;
        this.id = id;
    }

    @Override
    protected void onJsonSuccess(JSONObject json) {
        UserManager.getInstance().setUser(UserInfo2.fromJson(json));
        if (id != null) UserManager.getInstance().setSessionId(id);
        fragment.dismissLoginProgress();
        fragment.refreshUserInfo();
        fragment.bindMobileIfNeeded();
    }

    @Override
    protected void onError(int errorCode, String msg) {
        fragment.dismissLoginProgress();
        fragment.showLogoutView();
    }
}
