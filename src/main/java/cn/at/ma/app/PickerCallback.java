package cn.at.ma.app;

import cn.at.ma.R;
import cn.at.ma.app.dialog.PickerDialog;

/** CreateActivity's pay pick: the draft's coins and the pay label. */
final class PickerCallback implements PickerDialog.Callback {
    final CreateActivity activity;

    PickerCallback(CreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPicked(int value) {
        activity.draft.coins = value;
        activity.payText.setText(String.format(activity.getString(R.string.pay_label), value));
    }
}
