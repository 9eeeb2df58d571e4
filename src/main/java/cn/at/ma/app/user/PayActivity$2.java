package cn.at.ma.app.user;

/**
 * Finishes the activity when run. Posted by closeAfterDelay.
 */
final class PayActivity$2 implements Runnable {
	final PayActivity activity;

	PayActivity$2(PayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		this.activity.finish();
	}
}
