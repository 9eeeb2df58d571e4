/*
 * Finishes the pay screen once the 400 ms delay posted by PayActivity.closeAfterDelay has passed.
 */
package cn.at.ma.app.user;

final class CloseAfterDelayRunnable implements Runnable {
	final PayActivity activity;

	CloseAfterDelayRunnable(PayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		this.activity.finish();
	}
}
