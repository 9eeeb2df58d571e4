package cn.at.ma.app;

import android.view.View;

/** UserCenterFragment's WeChat button: starts the WeChat sign-in (its startWeChatLogin()) with the waiting dialog. */
final class WxLoginClickListener implements View.OnClickListener {
    private final UserCenterFragment fragment;

    WxLoginClickListener(UserCenterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.startWeChatLogin();
    }
}
