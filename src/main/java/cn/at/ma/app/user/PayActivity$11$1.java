package cn.at.ma.app.user;

import android.content.Intent;

/**
 * Opens the success screen, then closes the payment screen.
 */
final class PayActivity$11$1 implements Runnable {
	final PayActivity$11 outer;
	final Intent intent;

	PayActivity$11$1(PayActivity$11 outer, Intent intent) {
		this.outer = outer;
		this.intent = intent;
	}

	@Override
	public void run() {
		outer.activity.startActivity(this.intent);
		outer.activity.finish();
	}
}
