package cn.at.ma.app.widget;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import cn.at.ma.R;
import cn.at.ma.app.user.UserManager;
import cn.at.ma.util.DialogUtils;

/**
 * Runs a balance check after a keystroke. Every keystroke posts one of these, but only the one
 * after the last keystroke gets past the idle test.
 */
final class BalanceCheckTask implements Runnable {
    final RewardTextWatcher watcher;
    final int amount;

    BalanceCheckTask(RewardTextWatcher watcher, int amount) {
        this.watcher = watcher;
        this.amount = amount;
    }

    @Override
    public final void run() {
        TypeChooseActivity activity = watcher.activity;
        // Keystrokes at t=0 and t=300 post runs at 800 and 1100. The first sees 500 ms idle and
        // skips; the second sees 800 ms and checks.
        // Skipped while the user is still typing
        if (System.currentTimeMillis() - activity.lastInputTime > 790L) {
            // The balance is rounded half up, the same way as in the confirm handler.
            int balance = (int) (0.5 + UserManager.getInstance().getUser().fee);
            if (amount > balance) {
                ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(activity.rewardInput.getWindowToken(), 0);
                DialogUtils.showConfirmDialog(activity, activity.getString(R.string.not_enough_credits, Integer.valueOf(balance), Integer.valueOf(amount - balance)), new RechargeClickListener(activity, amount, balance), new RechargeCancelClickListener(activity), false);
            }
        }
    }
}
