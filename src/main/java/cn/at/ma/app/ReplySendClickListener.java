package cn.at.ma.app;

import android.view.View;

/**
 * The send button of CreateReplyActivity (its container_edit): submits the reply.
 */
final class ReplySendClickListener implements View.OnClickListener {
    final CreateReplyActivity activity;

    ReplySendClickListener(CreateReplyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submit();
    }
}
