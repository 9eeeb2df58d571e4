package cn.at.ma.app.widget;

import android.view.inputmethod.InputMethodManager;

import cn.at.ma.R;
import cn.at.ma.app.user.UserManager;
import cn.at.ma.util.DialogUtils;

/**
 * Runs a balance check after a keystroke. Every keystroke posts one of these, but only the one
 * after the last keystroke gets past the idle test.
 */
final class TypeChooseActivity$6$1 implements Runnable {
    final TypeChooseActivity$6 outer;
    final int value;

    TypeChooseActivity$6$1(TypeChooseActivity$6 outer, int value) {
        this.outer = outer;
        this.value = value;
    }

    @Override
    public final void run() {
        TypeChooseActivity activity = outer.activity;
        // Keystrokes at t=0 and t=300 post runs at 800 and 1100. The first sees 500 ms idle and
        // skips; the second sees 800 ms and checks.
        int amount = value;
        // Skipped while the user is still typing
        if (Long.valueOf(System.currentTimeMillis() - activity.lastInputTime) > 790L) {
            // The balance is rounded half up, the same way as in the confirm handler.
            int balance = (int) (0.5 + UserManager.getInstance().getUser().fee);
            if (amount > balance) {
                ((InputMethodManager) activity.getSystemService("input_method")).hideSoftInputFromWindow(activity.rewardInput.getWindowToken(), 0);
                DialogUtils.showConfirmDialog(activity, activity.getString(R.string.not_enough_credits, Integer.valueOf(balance), Integer.valueOf(amount - balance)), new TypeChooseActivity$7(activity, amount, balance), new TypeChooseActivity$8(activity), false);
            }
        }
    }
}
