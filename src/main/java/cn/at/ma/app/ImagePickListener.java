package cn.at.ma.app;

import android.net.Uri;

/**
 * The image of CreateActivity: the camera's photo goes to its cameraUri.
 */
final class ImagePickListener extends ImageSourceListener {
    private final CreateActivity createActivity;

    ImagePickListener(CreateActivity activity) {
        super(activity);
        this.createActivity = activity;
    }

    @Override
    void keepCameraUri(Uri uri) {
        createActivity.cameraUri = uri;
    }
}
