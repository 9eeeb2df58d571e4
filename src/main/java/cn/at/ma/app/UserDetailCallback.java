package cn.at.ma.app;

import cn.at.ma.app.user.UserManager;
import cn.at.ma.model.UserInfo2;
import cn.at.ma.response.CachedJsonHandler;

import org.json.JSONObject;

/**
 * UserCenterFragment's userdetail answer (as ProfileFragment.loadUserDetail keeps it): the user is kept, avatarUrl
 * (when given) becomes the saved avatar, the panel is drawn and a WeChat user without a mobile is asked to bind
 * one. No user (not signed in) shows the sign-in view.
 */
final class UserDetailCallback extends CachedJsonHandler {
    private final UserCenterFragment fragment;
    private final String avatarUrl;

    UserDetailCallback(UserCenterFragment fragment, String avatarUrl) {
        this.fragment = fragment;
        this.avatarUrl = avatarUrl;
    }

    @Override
    protected void onJsonSuccess(JSONObject json) {
        UserManager.getInstance().setUser(UserInfo2.fromJson(json));
        if (avatarUrl != null) UserManager.getInstance().saveAvatarUrl(avatarUrl);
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
