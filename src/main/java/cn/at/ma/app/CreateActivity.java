/*
 * Edits one item draft and starts publishing it. onCreate restores a draft serialized in the app's
 * files, deleting that file once it is read, or else starts an empty AskDraft. It then fills the
 * views and either copies the cached location into the draft or asks LocationHelper for a fresh
 * fix. Gallery picks, camera shots and type choices come back through onActivityResult and are
 * written into the same draft the views read from. Back with any content offers to save the draft
 * to that file. submit copies the text fields in, validates them in a fixed order, and runs
 * ItemPublishTask only if every check passes.
 */
package cn.at.ma.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.at.ma.R;
import cn.at.ma.app.dialog.PickerDialog;
import cn.at.ma.atclass.MaToolbarActivity;
import cn.at.ma.item.ItemPublishTask;
import cn.at.ma.model.AskDraft;
import cn.at.ma.util.ImageHelper;
import cn.at.ma.util.StringUtils;
import cn.at.ma.util.ToastUtils;
import cn.at.ma.settings.location.LocationHelper;
import cn.at.ma.settings.location.LocationInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class CreateActivity extends MaToolbarActivity {

    private EditText titleEdit;
    private EditText descriptionEdit;
    TextView payText;
    TextView typeText;
    private TextView locationText;
    private ImageView imageView;
    /**
     * Built on the first back press that finds content, then reused for every later press.
     */
    AlertDialog saveDialog;
    /**
     * The one model every view reads from and writes to; onCreate replaces null with a loaded or
     * new draft before any view is bound.
     */
    AskDraft draft = null;
    /**
     * Where a camera shot is expected; request code 2 reads it back, so it must survive recreation
     * through the instance state.
     */
    public Uri cameraUri;

    /**
     * prepareForSave runs before serializing. Each save overwrites the single draft file. An
     * IOException is printed, and false tells the caller.
     */
    private boolean saveDraft(AskDraft draft) {
        try {
            FileOutputStream fos = new FileOutputStream(draftPath());
            ObjectOutputStream os = new ObjectOutputStream(fos);
            // Serialization needs AskDraft and everything it references to be Serializable;
            // otherwise NotSerializableException, an IOException, lands in the catch below.
            os.writeObject(draft);
            os.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Inputs are copied before saving so the file holds what was typed. The page closes whether or
     * not it saves, but stays open when the save fails.
     */
    final void finishEdit(boolean saveDraft) {
        if (saveDraft) {
            // The edit fields are not bound to the draft, so title and content must be copied in
            // before serializing or the file would hold stale text.
            readInputs();
            if (!saveDraft(draft)) {
                ToastUtils.showToast(R.string.msg_draft_not_saved);
                return;
            }
        }
        closeActivity();
    }

    private void initViews() {
        titleEdit.setText(draft.title);
        descriptionEdit.setText(draft.content);
        // pay_label is a format string with one argument, filled with the coin count.
        payText.setText(String.format(getString(R.string.pay_label), draft.coins));
        findViewById(R.id.view_append).setOnClickListener(new AppendClickListener(this));
        // typeText is looked up here because the request-3 branch of onActivityResult writes into
        // it.
        typeText = (TextView) findViewById(R.id.type_string);
        findViewById(R.id.view_select_type).setOnClickListener(new SelectTypeListener(this));
    }

    final void showPicker() {
        PickerDialog dialog = new PickerDialog(this);
        dialog.setCallback(new PickerCallback(this));
        dialog.show();
    }

    private void showImage() {
        // The lookup and listener are done once; later calls after each new photo only redisplay.
        if (imageView == null) {
            imageView = (ImageView) findViewById(R.id.iv_image);
            imageView.setOnClickListener(new ImagePickListener(this));
        }
        // With no photo the image view keeps whatever the layout gives it.
        if (draft.photo != null) {
            ImageHelper.display(draft.photo, imageView, false);
        }
    }

    private void showLocation() {
        if (locationText == null) {
            locationText = (TextView) findViewById(R.id.tv_location);
        }
        if (draft.address == null) {
            locationText.setText(R.string.hint_location);
        } else {
            locationText.setText(draft.district + " " + draft.street + " " + draft.place);
        }
    }

    private void readInputs() {
        draft.title = titleEdit.getText().toString();
        draft.content = descriptionEdit.getText().toString();
    }

    /**
     * validate checks the draft's fields, not the edit views, so the copy has to come first.
     */
    final void submit() {
        readInputs();
        submitDraft(this, draft);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_create;
    }

    @Override
    protected boolean usesScrollView() {
        return true;
    }

    protected boolean shouldShowBack() {
        return true;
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
        // Request 1 carries a picked image Uri, 2 means the camera wrote to cameraUri, and 3
        // carries a type choice; any other code or a cancelled result changes nothing.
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
                    // The getCount check keeps an empty cursor from being read after moveToFirst
                    // finds no row.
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
                draft.photo = picPath;
                showImage();
            }
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            // Asks the media scanner to index the new file; cameraUri may have been restored in
            // onRestoreInstanceState if the screen was recreated.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, cameraUri));
            draft.photo = cameraUri.toString();
            showImage();
        } else if (requestCode == 3 && resultCode == RESULT_OK && intent != null) {
            // TypeChooseActivity's answer: the key is "typeid|subtypeid", as CreateAskActivity keeps it.
            draft.category = intent.getStringExtra("typeid") + "|" + intent.getStringExtra("subtypeid");
            // For example, typename "Food" and subtypename "Noodles" display as "Food > Noodles".
            typeText.setText(intent.getStringExtra("typename") + " > " + intent.getStringExtra("subtypename"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        View editView = findViewById(R.id.container_edit);
        editView.setVisibility(View.VISIBLE);
        ((TextView) editView.findViewById(R.id.tv_tool_edit)).setText(R.string.send);
        editView.setOnClickListener(new SendClickListener(this));
        // Sending goes through the toolbar's edit container, so the bottom tool bar is hidden.
        findViewById(R.id.container_tools_bottom).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_bottom_action)).setText(R.string.ok_publish);
        ((TextView) findViewById(R.id.tv_label)).setText(R.string.item_publish);
        // loadDraft deletes the file after reading it, so a saved draft is restored once; it
        // persists only if saved again on the next exit.
        draft = loadDraft();
        if (draft == null) {
            draft = new AskDraft();
        }
        titleEdit = (EditText) findViewById(R.id.et_title);
        descriptionEdit = (EditText) findViewById(R.id.et_description);
        payText = (TextView) findViewById(R.id.tv_pay);
        // initViews and the show calls need both the draft and the three views assigned above.
        initViews();
        showLocation();
        showImage();
        // Without a cached fix, the draft keeps a null address and validate asks for location
        // again later.
        LocationInfo location = LocationHelper.getLocationInfo();
        if (location != null) {
            draft.country = location.location.getCountry();
            draft.province = location.location.getProvince();
            draft.city = location.location.getCity();
            draft.district = location.location.getDistrict();
            draft.street = location.location.getStreet();
            draft.address = location.location.getAddress();
            draft.place = location.location.getPoiName();
            draft.latitude = location.location.getLatitude();
            draft.accuracy = location.location.getAccuracy();
            draft.longitude = location.location.getLongitude();
            draft.pointX = location.point.getX();
            draft.pointY = location.point.getY();
            showLocation();
        } else {
            LocationHelper.requestLocation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private boolean hasContent() {
        // Title and description are read from the live fields, which the draft may not yet hold;
        // the photo has no field, so the draft is checked.
        return StringUtils.isNotEmpty(titleEdit.getText().toString()) || StringUtils.isNotEmpty(descriptionEdit.getText().toString()) || StringUtils.isNotEmpty(draft.photo);
    }

    // Unsent draft, serialized in the app's private files
    private String draftPath() {
        // One fixed name, so only one unsent draft exists at a time.
        return getFilesDir() + "/foo.ser";
    }

    private AskDraft loadDraft() {
        try {
            File file = new File(draftPath());
            if (file.exists()) {
                FileInputStream fis = new FileInputStream(file);
                ObjectInputStream is = new ObjectInputStream(fis);
                // Any failure, such as a corrupt stream or a class mismatch, is printed and null
                // is returned; the file is deleted only after a successful read.
                AskDraft ret = (AskDraft) is.readObject();
                is.close();
                file.delete();
                return ret;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // With content, the save dialog is shown and false skips super, so the screen stays open;
        // without content, back behaves normally.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (hasContent()) {
                if (saveDialog == null) {
                    saveDialog = new AlertDialog
                            .Builder(this)
                            .setMessage(R.string.save_msg)
                            .setPositiveButton(R.string.save, new SaveClickListener(this))
                            .setNegativeButton(R.string.not_save, new DiscardClickListener(this))
                            .create();
                }
                saveDialog.show();
                ret = false;
            }
        }

        if (ret) {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    public void submitDraft(Context context, AskDraft post) {
        if (!validate()) {
            return;
        }
        // submit passes the same object as the draft field, which is what validate reads.
        new ItemPublishTask(this, post).execute();
    }

    public boolean validate() {
        boolean ret = true;
        // Checks stop at the first failure, so only one toast shows; an empty title with no photo
        // reports just the title.
        if (StringUtils.isEmpty(draft.title)) {
            ToastUtils.showToast(R.string.title_not_be_empty);
            ret = false;
        } else if (StringUtils.isEmpty(draft.content)) {
            ToastUtils.showToast(R.string.description_not_be_empty);
            ret = false;
        } else if (StringUtils.isEmpty(draft.photo)) {
            ToastUtils.showToast(R.string.img_not_be_empty);
            ret = false;
        } else if (StringUtils.isEmpty(draft.address)) {
            ToastUtils.showToast(R.string.location_not_be_empty);
            ret = false;
            // A missing address also triggers a new location request, so a later tap may pass once
            // a fix arrives.
            LocationHelper.requestLocation();
        } else if (StringUtils.isEmpty(draft.category)) {
            ToastUtils.showToast(R.string.type_not_selected);
            ret = false;
        }
        return ret;
    }
}
