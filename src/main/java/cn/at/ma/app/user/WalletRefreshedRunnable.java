/*
 * Opens the success screen when PayCheckCallback supplied an intent, then finishes the pay screen
 * in either case.
 */
package cn.at.ma.app.user;

final class WalletRefreshedRunnable implements Runnable {
	final WalletRefreshCallback parent;

	WalletRefreshedRunnable(WalletRefreshCallback parent) {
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
