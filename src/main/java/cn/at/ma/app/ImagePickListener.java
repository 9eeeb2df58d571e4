package cn.at.ma.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import cn.at.ma.R;
import cn.at.ma.util.ImageUtils;

/**
 * The image of CreateActivity: offers camera or gallery. The gallery answers
 * request 1 (a picked image), the camera request 2 (the photo written to cameraUri), as the
 * activity's onActivityResult reads them.
 */
final class ImagePickListener implements View.OnClickListener {
    final CreateActivity activity;

    ImagePickListener(CreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(activity).setTitle(R.string.lbl_select_image).setItems(new String[] {
                activity.getString(R.string.camera), activity.getString(R.string.gallery)
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    activity.cameraUri = ImageUtils.createImageUri();
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, activity.cameraUri);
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
