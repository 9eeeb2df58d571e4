package cn.at.ma.app;

import android.net.Uri;

/**
 * An image slot of CreateReplyActivity: a choice makes slot index the one the result fills, and
 * the camera's photo goes to its cameraUri.
 */
final class ReplyImageClickListener extends ImageSourceListener {
    private final CreateReplyActivity replyActivity;
    final int index;

    ReplyImageClickListener(CreateReplyActivity activity, int index) {
        super(activity);
        this.replyActivity = activity;
        this.index = index;
    }

    @Override
    void onChoice() {
        replyActivity.imageIndex = index;
    }

    @Override
    void keepCameraUri(Uri uri) {
        replyActivity.cameraUri = uri;
    }
}
