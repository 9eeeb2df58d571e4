/*
 * Shows a two-choice dialog when the post's photo is tapped and starts the chosen picture source
 * for a result. The context is cast to Activity, so it must be one.
 */
package cn.at.ma.item;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import cn.at.ma.R;

/**
 * Tap on the post's photo: offers the camera (result 13, the picture is written to uri) or the
 * gallery (result 14); the activity's onActivityResult takes the picture.
 */
final class PhotoPreviewClickListener implements View.OnClickListener {
    private final Context context;
    private final Uri uri;

    PhotoPreviewClickListener(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(context).setTitle(R.string.lbl_select_image).setItems(new String[] {
                context.getString(R.string.camera), context.getString(R.string.gallery)
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 is the camera and 1 the gallery, matching the order of the labels above.
                if (which == 0) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // With EXTRA_OUTPUT set, the camera writes the full picture to uri and the
                    // result intent may carry no data, so code 13 must read the picture from uri.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    ((Activity) context).startActivityForResult(intent, 13);
                } else if (which == 1) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    ((Activity) context).startActivityForResult(intent, 14);
                }
                // Closes the dialog after either choice.
                dialog.cancel();
            }
        }).create().show();
    }
}
