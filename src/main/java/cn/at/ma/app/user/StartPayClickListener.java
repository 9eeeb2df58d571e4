/*
 * Confirm action of the payment dialog: starts payment for the captured action and amount. The pay
 * type is read from DialogUtils.selectedPayType when the button is tapped, not when the dialog was
 * built.
 */
package cn.at.ma.app.user;

import android.view.View;

import cn.at.ma.pay.WxPayManager;
import cn.at.ma.util.DialogUtils;

final class StartPayClickListener implements View.OnClickListener {
	final PayActivity activity;
	final String action;
	final int amount;

	StartPayClickListener(PayActivity activity, String action, int amount) {
		this.activity = activity;
		this.action = action;
		this.amount = amount;
	}

	@Override
	public void onClick(View view) {
		String payType = DialogUtils.selectedPayType;
		WxPayManager.getInstance(activity).pay(action, payType, amount);
	}
}
