/*
 * Keeps the pay screen's confirm button enabled while the amount field holds a positive number and
 * disabled otherwise; only onTextChanged reacts, and the other two callbacks do nothing.
 */
package cn.at.ma.app.user;

import android.text.Editable;
import android.text.TextWatcher;

final class AmountWatcher implements TextWatcher {
	final PayActivity activity;

	AmountWatcher(PayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable editable) {
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
		String rawText = charSequence.toString();
		if (!rawText.equals("")) {
			int amount = Integer.parseInt(rawText);
			if (amount > 0) {
				activity.confirmButton.setEnabled(true);
			} else {
				activity.confirmButton.setEnabled(false);
				// A zero such as "0" or "00" is wiped; setting the empty text fires this callback
				// again, and that call takes the empty branch.
				activity.amountInput.setText("");
			}
		} else {
			activity.confirmButton.setEnabled(false);
		}

	}
}
