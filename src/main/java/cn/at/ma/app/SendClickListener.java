/*
 * Forwards each tap to CreateActivity.submit() on the activity given at construction; the clicked
 * view is not read.
 */
package cn.at.ma.app;

import android.view.View;

/** CreateActivity's send button (container_edit): submits the question. */
final class SendClickListener implements View.OnClickListener {
    final CreateActivity activity;

    SendClickListener(CreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submit();
    }
}
