package cn.at.ma.app.user;

/**
 * Finishes the activity when run. Posted by closeOrRefresh with a 400 ms delay.
 */
final class PayActivity$12 implements Runnable {
	final PayActivity activity;

	PayActivity$12(PayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		this.activity.finish();
	}
}
