package cn.at.ma.app;

import cn.at.ma.response.CachedJsonHandler;
import cn.at.ma.util.ToastUtils;

import org.json.JSONObject;

/**
 * UserCenterFragment's userlogin answer (as ProfileFragment.onResult reads it): "ok|key" gives the WeChat
 * avatar URL that the detail load keeps as the saved avatar; then the user panel loads.
 */
final class LoginCallback extends CachedJsonHandler {
    private final UserCenterFragment fragment;

    LoginCallback(UserCenterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onJsonSuccess(JSONObject json) {
        String[] fields = json.optString("errmsg").split("\\|");
        fragment.showUser(fields.length == 2 ? "http://wx.qlogo.cn/mmopen/" + fields[1] : null);
    }

    @Override
    protected void onError(int errorCode, String msg) {
        fragment.dismissLoginProgress();
        ToastUtils.showResourceToast(msg);
        fragment.showLogoutView();
    }
}
