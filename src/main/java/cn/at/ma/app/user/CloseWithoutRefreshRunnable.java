/*
 * Finishes the pay screen after the 400 ms delay that closeOrRefresh posts when it skips the
 * wallet refresh.
 */
package cn.at.ma.app.user;

final class CloseWithoutRefreshRunnable implements Runnable {
	final PayActivity activity;

	CloseWithoutRefreshRunnable(PayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		this.activity.finish();
	}
}
