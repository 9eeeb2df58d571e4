package cn.at.ma.app.user;

/**
 * Starts the given intent, if any, then finishes the payment screen.
 */
final class PayActivity$3$1 implements Runnable {
	final PayActivity$3 parent;

	PayActivity$3$1(PayActivity$3 parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		if (parent.intent != null) {
			parent.activity.startActivity(parent.intent);
		}

		parent.activity.finish();
	}
}
