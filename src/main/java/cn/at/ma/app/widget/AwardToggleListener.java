/*
 * Switches the reward field between free input and a fixed "0" when the award switch toggles. The
 * typed value is kept in savedReward on the way to "0" and put back on the way out, and each
 * setText passes through the activity's reward text watcher.
 */
package cn.at.ma.app.widget;

import cn.at.ma.atclass.OnToggleListener;
import cn.at.ma.atclass.SwitchButton;
import cn.at.ma.util.StringUtils;

final class AwardToggleListener implements OnToggleListener {
    final TypeChooseActivity activity;

    AwardToggleListener(TypeChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onToggle(SwitchButton btn, boolean on) {
        // Set before the setText below, so the text watcher sees the new mode: with input off it
        // enables confirm, and with input on it checks the restored value.
        activity.inputEnabled = !on;
        if (activity.inputEnabled) {
            activity.displayedReward = StringUtils.isEmpty(activity.savedReward) ? "" : activity.savedReward;
        } else {
            activity.savedReward = activity.rewardInput.getText().toString();
            activity.displayedReward = "0";
        }
        activity.rewardInput.setText(activity.displayedReward);
        if (!activity.displayedReward.equals("")) {
            activity.rewardInput.setSelection(activity.displayedReward.length());
        }
        activity.rewardInput.setEnabled(activity.inputEnabled);
    }
}
