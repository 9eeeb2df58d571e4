package cn.at.ma.app;

import android.view.View;

/** CreateActivity's view_append (beside the pay label): opens the pay picker. */
final class AppendClickListener implements View.OnClickListener {
    final CreateActivity activity;

    AppendClickListener(CreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showPicker();
    }
}
