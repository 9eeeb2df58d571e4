/*
 * Closes the payment success screen when its done button is tapped, without setting a result.
 */
package cn.at.ma.app.user;

import android.view.View;

final class PaySucDoneClickListener implements View.OnClickListener {
	final PaySucActivity activity;

	PaySucDoneClickListener(PaySucActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		this.activity.finish();
	}
}
