/*
 * Turns a tap on the pay screen's confirm button into a payment. It parses the entered count and
 * checks it against the balances PayActivity captured when it was created. It then either calls
 * WxPayManager directly with the "wx" channel or shows a confirm dialog that passes the count to
 * StartPayClickListener.
 */
package cn.at.ma.app.user;

import android.view.View;

import cn.at.ma.R;
import cn.at.ma.pay.WxPayManager;
import cn.at.ma.util.DialogUtils;
import cn.at.ma.util.ToastUtils;

/**
 * Confirm button. Keep these rules in step with AmountDoneListener, which handles the keyboard's done
 * key.
 */
final class ConfirmClickListener implements View.OnClickListener {
	final PayActivity activity;
	final String action;

	ConfirmClickListener(PayActivity activity, String action) {
		this.activity = activity;
		this.action = action;
	}

	@Override
	public void onClick(View view) {
		int count = Integer.parseInt(activity.amountInput.getText().toString());
		String hint = null;
		boolean directPay = false;
		String dialogMode = "";
		switch (action) {
			case "buyzan":
				dialogMode = "buy";
				// A balance of 35 gives balanceTenth 3, so buying 3 or fewer is paid from the
				// balance without a dialog.
				if (activity.balanceTenth >= count) {
					directPay = true;
				} else if (activity.balanceTenth > 0) {
					// balanceTenth 3 and count 5 put 3 and (5 - 3) * 10 = 20 into the hint.
					hint = activity.getString(R.string.wallet_buy_hint, activity.balanceTenth, (count - activity.balanceTenth) * 10);
				}
				break;
			case "maizan":
				dialogMode = "sell";
				hint = activity.getString(R.string.wallet_sell_hint, Integer.valueOf(9), count * 9);
				// Selling more than is owned stops here with a toast, and the hint built above is
				// then never shown.
				if (activity.zanCount < count) {
					ToastUtils.showToastWithIcon(R.string.wallet_sell_short, false);
					return;
				}
				break;
			case "withdraw":
				dialogMode = "draw";
				hint = activity.getString(R.string.wallet_draw_hint, count);
				// Withdrawing more than the integer balance also stops with a toast.
				if (activity.balance < count) {
					ToastUtils.showToastWithIcon(R.string.wallet_draw_short, false);
					return;
				}
				break;
			// Recharge never sets directPay, so it always goes through the dialog with a null
			// hint.
			case "recharge":
				dialogMode = "zan";
				break;
		}

		if (directPay) {
			DialogUtils.showProgress(activity, R.string.wallet_maizan_waiting);
			WxPayManager.getInstance(activity).pay(action, "wx", count);
		} else {
			DialogUtils.showConfirmDialog(activity, null, hint, null, dialogMode, new StartPayClickListener(activity, action, count));
		}
	}
}
