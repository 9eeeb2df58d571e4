/*
 * Runs the amount checks when the keyboard's done key is pressed in the pay screen's amount field.
 * It then either pays at once through WxPayManager with the "wx" channel or opens a confirm dialog
 * whose confirm button goes through StartPayClickListener. It reads the amount field and the
 * balances that PayActivity captured when it was created.
 */
package cn.at.ma.app.user;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import cn.at.ma.R;
import cn.at.ma.pay.WxPayManager;
import cn.at.ma.util.DialogUtils;
import cn.at.ma.util.ToastUtils;

/**
 * Handles the keyboard's done key with the same rules as the confirm button in ConfirmClickListener.
 */
final class AmountDoneListener implements TextView.OnEditorActionListener {
	final PayActivity activity;
	final String action;

	AmountDoneListener(PayActivity activity, String action) {
		this.activity = activity;
		this.action = action;
	}

	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
		// Other editor actions fall straight through to the final return false.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			String rawText = activity.amountInput.getText().toString();
			// nothing to submit while the input is empty
			if (rawText.equals("")) {
				return false;
			}
			int count = Integer.parseInt(rawText);
			String hint = null;
			boolean directPay = false;
			String dialogMode = "";
			switch (action) {
				case "buyzan":
					dialogMode = "buy";
					// A balance of 35 gives balanceTenth 3, so buying 3 or fewer is paid straight
					// from the balance with no dialog.
					if (activity.balanceTenth >= count) {
						directPay = true;
					} else if (activity.balanceTenth > 0) {
						// For a purchase the balance only partly covers, balanceTenth 3 and count
						// 5 put 3 and (5 - 3) * 10 = 20 into the hint; with balanceTenth 0 or less
						// the hint stays null.
						hint = activity.getString(R.string.wallet_buy_hint, activity.balanceTenth, (count - activity.balanceTenth) * 10);
					}
					break;
				case "maizan":
					dialogMode = "sell";
					// The sell hint is built before the stock check, so count 4 gives 9 and 36.
					hint = activity.getString(R.string.wallet_sell_hint, Integer.valueOf(9), count * 9);
					if (activity.zanCount < count) {
						ToastUtils.showToastWithIcon(R.string.wallet_sell_short, false);
						return false;
					}
					break;
				case "withdraw":
					dialogMode = "draw";
					hint = activity.getString(R.string.wallet_draw_hint, count);
					if (activity.balance < count) {
						ToastUtils.showToastWithIcon(R.string.wallet_draw_short, false);
						return false;
					}
					break;
				// Recharge never sets directPay, so it always opens the dialog, with a null hint.
				case "recharge":
					dialogMode = "zan";
					break;
			}
			if (directPay) {
				DialogUtils.showProgress(activity, R.string.wallet_maizan_waiting);
				WxPayManager.getInstance(activity).pay(action, "wx", count);
			} else {
				DialogUtils.showConfirmDialog(activity, null, hint, null, dialogMode,
						new StartPayClickListener(activity, action, count));
			}
		}
		// Returning false leaves the event unconsumed, so the editor's default done handling still
		// runs.
		return false;
	}
}
