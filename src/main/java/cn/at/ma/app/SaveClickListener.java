package cn.at.ma.app;

import android.content.DialogInterface;

/** The save dialog's "save": keeps the draft and closes (a draft that could not be written keeps the screen open). */
final class SaveClickListener implements DialogInterface.OnClickListener {
    final CreateActivity activity;

    SaveClickListener(CreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finishEdit(true);
    }
}
