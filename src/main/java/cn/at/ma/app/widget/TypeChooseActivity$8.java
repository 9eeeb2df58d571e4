package cn.at.ma.app.widget;

import android.view.View;

/**
 * This is the cancel button of the shortfall dialog.
 */
final class TypeChooseActivity$8 implements View.OnClickListener {
    final TypeChooseActivity activity;

    TypeChooseActivity$8(TypeChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Clearing the field goes through the text watcher, which disables back.
        activity.rewardInput.setText("");
    }
}
