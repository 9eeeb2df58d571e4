/*
 * Fills the amount field with the whole integer balance and puts the cursor at the end; does
 * nothing when the balance is not positive.
 */
package cn.at.ma.app.user;

import android.view.View;

final class WithdrawAllClickListener implements View.OnClickListener {
	final PayActivity activity;

	WithdrawAllClickListener(PayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		if (activity.balance > 0) {
			String value = Integer.toString(activity.balance);
			activity.amountInput.setText(value);
			activity.amountInput.setSelection(value.length());
		}
	}
}
