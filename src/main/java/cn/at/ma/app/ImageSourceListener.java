package cn.at.ma.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import cn.at.ma.R;
import cn.at.ma.util.ImageUtils;

/**
 * An image of an older create screen: offers camera or gallery. The gallery answers request 1 (a
 * picked image), the camera request 2 (the photo written to the uri handed to keepCameraUri), as
 * the activity's onActivityResult reads them.
 */
abstract class ImageSourceListener implements View.OnClickListener {
    final Activity activity;

    ImageSourceListener(Activity activity) {
        this.activity = activity;
    }

    /** Runs when a source is chosen, before it starts. */
    void onChoice() {
    }

    /** Keeps where the camera writes its photo, for the activity's onActivityResult. */
    abstract void keepCameraUri(Uri uri);

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(activity).setTitle(R.string.lbl_select_image).setItems(new String[] {
                activity.getString(R.string.camera), activity.getString(R.string.gallery)
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onChoice();
                if (which == 0) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    Uri uri = ImageUtils.createImageUri();
                    keepCameraUri(uri);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    activity.startActivityForResult(intent, 2);
                } else {
                    activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
                }
                dialog.cancel();
            }
        }).create().show();
    }
}
