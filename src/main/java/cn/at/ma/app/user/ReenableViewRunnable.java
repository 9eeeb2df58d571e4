/*
 * Re-enables a view that UserSexActivity.onClick disabled; onClick posts it 200 ms later, so the
 * view ignores taps in between.
 */
package cn.at.ma.app.user;

import android.view.View;

final class ReenableViewRunnable implements Runnable {
	final UserSexActivity activity;
	final View view;

	ReenableViewRunnable(UserSexActivity activity, View view) {
		this.activity = activity;
		this.view = view;
	}

	@Override
	public void run() {
		view.setEnabled(true);
	}
}
