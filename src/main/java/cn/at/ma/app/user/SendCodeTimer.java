/*
 * Counts down 60 seconds in 1-second ticks, showing whole seconds left on the helper's code button
 * (45500 ms shows "45s"). When it finishes, the button gets its original label back and is enabled
 * again.
 */
package cn.at.ma.app.user;

import android.os.CountDownTimer;

import cn.at.ma.R;

final class SendCodeTimer extends CountDownTimer {
    final MobileBindHelper helper;

    public SendCodeTimer(MobileBindHelper helper) {
        super(60000, 1000);
        this.helper = helper;
    }

    @Override
    public void onFinish() {
        helper.codeButton.setText(R.string.action_get_identify_code);
        helper.codeButton.setEnabled(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        helper.codeButton.setEnabled(false);
        helper.codeButton.setText(millisUntilFinished / 1000 + "s");
    }
}
