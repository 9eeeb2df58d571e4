/*
 * Fills the amount field with balanceTenth, the largest count the balance fully covers (balance 35
 * gives 3), with the cursor at the end; does nothing when that count is not positive.
 */
package cn.at.ma.app.user;

import android.view.View;

final class BuyWithBalanceClickListener implements View.OnClickListener {
	final PayActivity activity;

	BuyWithBalanceClickListener(PayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		if (activity.balanceTenth > 0) {
			String value = Integer.toString(activity.balanceTenth);
			activity.amountInput.setText(value);
			activity.amountInput.setSelection(value.length());
		}
	}
}
