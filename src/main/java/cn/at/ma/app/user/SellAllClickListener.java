/*
 * Fills the amount field with zanCount, the whole owned count, and puts the cursor at the end;
 * does nothing when zanCount is not positive.
 */
package cn.at.ma.app.user;

import android.view.View;

final class SellAllClickListener implements View.OnClickListener {
	final PayActivity activity;

	SellAllClickListener(PayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		if (activity.zanCount > 0) {
			String value = Integer.toString(activity.zanCount);
			activity.amountInput.setText(value);
			activity.amountInput.setSelection(value.length());
		}
	}
}
