/*
 * Runs after the 400 ms delay that PayCheckCallback posts: opens the success screen with the
 * prepared intent, then finishes the pay screen.
 */
package cn.at.ma.app.user;

import android.content.Intent;

final class OpenPaySucRunnable implements Runnable {
	final PayCheckCallback outer;
	final Intent intent;

	OpenPaySucRunnable(PayCheckCallback outer, Intent intent) {
		this.outer = outer;
		this.intent = intent;
	}

	@Override
	public void run() {
		outer.activity.startActivity(this.intent);
		outer.activity.finish();
	}
}
