package cn.at.ma.app.user;

import android.view.inputmethod.InputMethodManager;

/**
 * Toggles the soft keyboard. Posted 200 ms after the amount field requests focus.
 */
final class PayActivity$8 implements Runnable {
	final PayActivity activity;

	PayActivity$8(PayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService("input_method");
		imm.toggleSoftInput(0, 2);
	}
}
