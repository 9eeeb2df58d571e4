package cn.at.ma.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import cn.at.ma.R;
import cn.at.ma.util.ImageUtils;

/**
 * An image slot of CreateReplyActivity: offers camera or gallery for slot index. The gallery answers
 * request 1 (a picked image), the camera request 2 (the photo written to cameraUri), as the
 * activity's onActivityResult reads them.
 */
final class ReplyImageClickListener implements View.OnClickListener {
    final CreateReplyActivity activity;
    final int index;

    ReplyImageClickListener(CreateReplyActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(activity).setTitle(R.string.lbl_select_image).setItems(new String[] {
                activity.getString(R.string.camera), activity.getString(R.string.gallery)
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.imageIndex = index;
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
