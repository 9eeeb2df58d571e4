package cn.at.ma.app.widget;

import android.view.View;

/**
 * This is the cancel button of the shortfall dialog.
 */
final class RechargeCancelClickListener implements View.OnClickListener {
    final TypeChooseActivity activity;

    RechargeCancelClickListener(TypeChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Clearing the field goes through the text watcher, which disables confirm.
        activity.rewardInput.setText("");
    }
}
