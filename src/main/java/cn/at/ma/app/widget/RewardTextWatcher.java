package cn.at.ma.app.widget;

import android.text.Editable;
import android.text.TextWatcher;

import cn.at.ma.util.StringUtils;

/**
 * Keeps the confirm button in step with the reward and schedules a delayed balance check.
 */
final class RewardTextWatcher implements TextWatcher {
    final TypeChooseActivity activity;

    RewardTextWatcher(TypeChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every change is timestamped. The delayed check uses this to
        // tell when typing has stopped.
        activity.lastInputTime = System.currentTimeMillis();
        String value = s.toString();
        if (!activity.inputEnabled) {
            activity.setActionEnabled(true);
        } else {
            activity.savedReward = value;
            if (!StringUtils.isEmpty(value)) {
                // A digit-only field is assumed. Non-numeric text makes parseInt throw.
                int reward = Integer.parseInt(value);
                if (reward > 0) {
                    activity.setActionEnabled(true);
                    // The check runs 800 ms later and only passes the 790 ms idle test if no key
                    // has been pressed since.
                    activity.checkHandler.postDelayed(new BalanceCheckTask(this, reward), 800L);
                } else {
                    // Zero is cleared. The cleared text comes back through this watcher as an
                    // empty string and disables confirm.
                    activity.setActionEnabled(false);
                    activity.rewardInput.setText("");
                }
            } else {
                activity.setActionEnabled(false);
            }
        }
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }
}
