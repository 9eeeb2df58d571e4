/*
 * Composes a reply, or a comment when the "comment" extra is true, for the item named by the "pid"
 * extra. Each launch builds a fresh AtDraft that is never saved to disk. In reply mode there are
 * three image slots, and gallery or camera results store a path at imageIndex in the draft's photo
 * list. Comment mode hides the image and location sections. Location is copied from the cache or
 * requested anew. submit copies the typed text, validates it, and runs ReplyTask; postingText,
 * successText and failText give messages that match the mode.
 */
package cn.at.ma.app;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.at.ma.R;
import cn.at.ma.atclass.MaToolbarActivity;
import cn.at.ma.model.AtDraft;
import cn.at.ma.util.ImageHelper;
import cn.at.ma.util.StringUtils;
import cn.at.ma.util.ToastUtils;
import cn.at.ma.settings.location.LocationHelper;
import cn.at.ma.settings.location.LocationInfo;

import java.util.ArrayList;
import java.util.List;

public class CreateReplyActivity extends MaToolbarActivity {

    EditText contentEdit;
    TextView locationText;
    /**
     * The three slot views, gathered on the first showImages call in reply mode.
     */
    List<ImageView> imageViews;
    public Uri cameraUri;
    private AtDraft reply = null;
    /**
     * Stays "-1" when the intent carries no pid.
     */
    String pid = "-1";
    /**
     * The photoPaths position the next gallery or camera result replaces or is inserted at.
     */
    int imageIndex = 0;
    private boolean isComment = false;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_reply;
    }

    @Override
    protected boolean usesScrollView() {
        return true;
    }

    protected boolean shouldShowBack() {
        return true;
    }

    private void showImages() {
        if (!isComment) {
            if (imageViews == null) {
                imageViews = new ArrayList<ImageView>();
                imageViews.add((ImageView) findViewById(R.id.iv_image1));
                imageViews.add((ImageView) findViewById(R.id.iv_image2));
                imageViews.add((ImageView) findViewById(R.id.iv_image3));
                for (int i = 0; i < imageViews.size(); i++) {
                    // Each listener gets its slot index, so a tap is tied to one photoPaths
                    // position.
                    imageViews.get(i).setOnClickListener(new ReplyImageClickListener(this, i));
                }
            }
            // With no photos yet, slot visibility is left as the layout sets it.
            if (reply.photoPaths != null && reply.photoPaths.size() > 0) {
                // One more slot than images stays visible for adding the next one
                for (int i = 0; i < imageViews.size(); i++) {
                    // With one photo, slots 0 and 1 show and slot 2 is INVISIBLE, which keeps its
                    // space; with three photos all three show.
                    if (i < reply.photoPaths.size() + 1) {
                        imageViews.get(i).setVisibility(View.VISIBLE);
                    } else {
                        imageViews.get(i).setVisibility(View.INVISIBLE);
                    }
                }
                // Photos fill the slots in list order, from slot 0.
                for (int i = 0; i < reply.photoPaths.size(); i++) {
                    ImageHelper.display(reply.photoPaths.get(i), imageViews.get(i), false);
                }
            }
        } else {
            // Comment mode hides the sections, yet validate still requires an address.
            findViewById(R.id.view_image).setVisibility(View.GONE);
            findViewById(R.id.view_location).setVisibility(View.GONE);
        }
    }

    private void showLocation() {
        if (locationText == null) {
            locationText = (TextView) findViewById(R.id.tv_location);
        }
        if (reply.address == null) {
            locationText.setText(R.string.hint_location);
        } else {
            // Only district and street are shown; the place name is kept in the draft as markName.
            locationText.setText(reply.district + " " + reply.street);
        }
    }

    private void syncContent() {
        reply.content = contentEdit.getText().toString();
    }

    final void submit() {
        syncContent();
        submitReply(this, reply);
    }

    /**
     * The same isComment flag also picks the screen title in onCreate.
     */
    final String postingText() {
        return getString(isComment ? R.string.msg_post_comment_ing : R.string.msg_post_reply_ing);
    }

    final String successText() {
        return getString(isComment ? R.string.msg_post_comment_suc : R.string.msg_post_reply_suc);
    }

    final String failText() {
        return getString(isComment ? R.string.msg_post_comment_fail : R.string.msg_post_reply_fail);
    }

    public void submitReply(Context context, AtDraft reply) {
        if (!validate()) {
            return;
        }
        // The task receives this activity, the given context and the draft.
        new ReplyTask(this, context, reply).execute();
    }

    public boolean validate() {
        boolean ret = true;
        // Only content and then address are checked, so images are optional; an empty content
        // reports that alone.
        if (StringUtils.isEmpty(reply.content)) {
            ToastUtils.showToast(R.string.description_not_be_empty);
            ret = false;
        } else if (StringUtils.isEmpty(reply.address)) {
            ToastUtils.showToast(R.string.location_not_be_empty);
            ret = false;
            LocationHelper.requestLocation();
        }
        return ret;
    }

    // The camera writes to cameraUri: a screen recreated while the camera is open takes it back.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("cameraUri", cameraUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        cameraUri = savedInstanceState.getParcelable("cameraUri");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (null != intent) {
                Uri uri = intent.getData();
                String[] filePathColumn = { MediaStore.Images.Media.DATA };
                Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                // A provider may give no cursor, no row, no path column or a null path: the photo is
                // refused then.
                String picPath = null;
                if (cursor != null) {
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    if (cursor.getCount() > 0 && columnIndex >= 0) {
                        picPath = cursor.getString(columnIndex);
                    }
                    cursor.close();
                }
                if (picPath == null) {
                    ToastUtils.showToast(R.string.err_image_not_valid);
                    return;
                }

                if (!picPath.startsWith("file://")) {
                    picPath = "file://" + picPath;
                }
                // With one photo, imageIndex 0 replaces it and imageIndex 1 appends. add needs
                // imageIndex to be no larger than the list size, or it throws
                // IndexOutOfBoundsException.
                if (reply.photoPaths.size() > imageIndex) {
                    reply.photoPaths.set(imageIndex, picPath);
                } else {
                    reply.photoPaths.add(imageIndex, picPath);
                }
                showImages();
            }
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            // Asks the media scanner to index the camera file before its Uri string is stored at
            // the slot, in the same way as gallery picks.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, cameraUri));
            if (reply.photoPaths.size() > imageIndex) {
                reply.photoPaths.set(imageIndex, cameraUri.toString());
            } else {
                reply.photoPaths.add(imageIndex, cameraUri.toString());
            }
            showImages();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without a pid extra, the "-1" default is kept.
            pid = extras.getString("pid", "-1");
            isComment = extras.getBoolean("comment", false);
        }
        ((TextView) findViewById(R.id.tv_label)).setText(isComment ? R.string.comment : R.string.create_reply_title);
        View editView = findViewById(R.id.container_edit);
        editView.setVisibility(View.VISIBLE);
        ((TextView) editView.findViewById(R.id.tv_tool_edit)).setText(R.string.send);
        editView.setOnClickListener(new ReplySendClickListener(this));
        findViewById(R.id.container_tools_bottom).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_bottom_action)).setText(R.string.ok_reply);
        contentEdit = (EditText) findViewById(R.id.et_description);
        // From here on reply is never null, which showLocation, showImages and validate all depend
        // on.
        reply = new AtDraft(pid);
        // Shows the hint first; the second showLocation call replaces it once a cached fix is
        // copied in.
        showLocation();
        showImages();
        LocationInfo location = LocationHelper.getLocationInfo();
        if (location != null) {
            reply.country = location.location.getCountry();
            reply.province = location.location.getProvince();
            reply.city = location.location.getCity();
            reply.district = location.location.getDistrict();
            reply.street = location.location.getStreet();
            reply.address = location.location.getAddress();
            reply.markName = location.location.getPoiName();
            reply.latitude = location.location.getLatitude();
            reply.accuracy = location.location.getAccuracy();
            reply.longitude = location.location.getLongitude();
            reply.pointX = location.point.getX();
            reply.pointY = location.point.getY();
            showLocation();
        } else {
            LocationHelper.requestLocation();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
