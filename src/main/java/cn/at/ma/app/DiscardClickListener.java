package cn.at.ma.app;

import android.content.DialogInterface;

/** The save dialog's "don't save": closes without keeping the draft. */
final class DiscardClickListener implements DialogInterface.OnClickListener {
    final CreateActivity activity;

    DiscardClickListener(CreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finishEdit(false);
    }
}
