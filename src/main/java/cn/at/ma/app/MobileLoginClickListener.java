/*
 * Passes a click on its view to the fragment's openMobileLogin; it holds the fragment it was built
 * with.
 */
package cn.at.ma.app;

import android.view.View;

/** UserCenterFragment's mobile button: opens the mobile sign-in. */
final class MobileLoginClickListener implements View.OnClickListener {
    private final UserCenterFragment fragment;

    MobileLoginClickListener(UserCenterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.openMobileLogin();
    }
}
