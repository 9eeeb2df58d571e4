/*
 * Toggles the soft keyboard for the pay screen after onCreate's 200 ms delay; because it is a
 * toggle, it shows a hidden keyboard but hides one that is already shown.
 */
package cn.at.ma.app.user;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

final class ToggleKeyboardRunnable implements Runnable {
	final PayActivity activity;

	ToggleKeyboardRunnable(PayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
