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
import cn.at.ma.model.Draft;
import cn.at.ma.model.DraftFactory;
import cn.at.ma.util.ImageLoader;
import cn.at.ma.util.StringUtils;
import cn.at.ma.util.ToastUtils;
import cn.at.ma.util.location.LocationHelper;
import cn.at.ma.util.location.LocationInfo;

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
    AlertDialog saveDialog;
    Draft draft = null;
    public Uri cameraUri;

    /**
     * prepareForSave runs before serializing. Each save overwrites the single draft file. An
     * IOException is only printed, and the caller is not told.
     */
    private void saveDraft(Draft draft) {
        draft.prepareForSave();
        try {
            FileOutputStream fos = new FileOutputStream(draftPath());
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(draft);
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inputs are copied before saving so the file holds what was typed. The page closes whether or
     * not it saves.
     */
    final void finishEdit(boolean saveDraft) {
        if (saveDraft) {
            readInputs();
            saveDraft(draft);
        }
        closePage();
    }

    private void initViews() {
        titleEdit.setText(draft.title);
        descriptionEdit.setText(draft.description);
        payText.setText(String.format(getString(R.string.pay_label), draft.payAmount));
        findViewById(R.id.view_append).setOnClickListener(new AppendClickListener(this));
        // typeText is looked up here, not in onCreate, so it is null until initViews runs.
        typeText = (TextView) findViewById(R.id.type_string);
        findViewById(R.id.view_select_type).setOnClickListener(new SelectTypeListener(this));
    }

    final void showPicker() {
        PickerDialog dialog = new PickerDialog(this);
        dialog.setCallback(new PickerCallback(this));
        dialog.show();
    }

    /**
     * Finds the view and binds its click only once, so this can run again after every image
     * change.
     */
    private void showImage() {
        if (imageView == null) {
            imageView = (ImageView) findViewById(R.id.iv_image);
            imageView.setOnClickListener(new ImagePickListener(this));
        }
        if (draft.imagePath != null) {
            ImageLoader.display(draft.imagePath, imageView, false);
        }
    }

    private void showLocation() {
        if (locationText == null) {
            locationText = (TextView) findViewById(R.id.tv_location);
        }
        // A null address means no location has been set yet.
        if (draft.address == null) {
            locationText.setText(R.string.hint_location);
        } else {
            locationText.setText(draft.district + " " + draft.road + " " + draft.poiName);
        }
    }

    private void readInputs() {
        draft.title = titleEdit.getText().toString();
        draft.description = descriptionEdit.getText().toString();
    }

    /**
     * Copies the edit fields into the draft first, because validate reads the draft, not the
     * views.
     */
    final void submit() {
        readInputs();
        submitDraft(this, draft);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create;
    }

    @Override
    protected boolean shouldShowBack() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (null != intent) {
                Uri uri = intent.getData();
                String[] filePathColumn = { MediaStore.Images.Media.DATA };
                Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picPath = cursor.getString(columnIndex);
                cursor.close();

                if (!picPath.startsWith("file://")) {
                    picPath = "file://" + picPath;
                }
                draft.imagePath = picPath;
                showImage();
            }
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            if (resultCode == RESULT_OK) {
                // Asks the media scanner to index the new photo. cameraUri must already be set
                // when this result arrives.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, cameraUri));
                draft.imagePath = cameraUri.toString();
                showImage();
            }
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
        getBottomBar().setVisibility(View.GONE);
        getBottomActionText().setText(R.string.ok_publish);
        ((TextView) findViewById(R.id.tv_label)).setText(R.string.item_publish);
        draft = loadDraft();
        if (draft == null) {
            draft = DraftFactory.create();
        }
        titleEdit = (EditText) findViewById(R.id.et_title);
        descriptionEdit = (EditText) findViewById(R.id.et_description);
        payText = (TextView) findViewById(R.id.tv_pay);
        initViews();
        showLocation();
        showImage();
        // A known last location overwrites every location field, even on a restored draft, and
        // showLocation runs again to show it. Otherwise a fresh fix is requested and the hint text
        // stays.
        LocationInfo location = LocationHelper.getLastLocation();
        if (location != null) {
            draft.country = location.place.getCountry();
            draft.province = location.place.getProvince();
            draft.city = location.place.getCity();
            draft.district = location.place.getDistrict();
            draft.road = location.place.getRoad();
            draft.address = location.place.getAddress();
            draft.poiName = location.place.getPoiName();
            draft.latitude = location.place.getLatitude();
            draft.accuracy = location.place.getAccuracy();
            draft.longitude = location.place.getLongitude();
            draft.mapX = location.point.getMapX();
            draft.mapY = location.point.getMapY();
            showLocation();
        } else {
            LocationHelper.requestLocation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only title, description and image count. Location, type or pay alone do not trigger the save
     * prompt.
     */
    private boolean hasContent() {
        return StringUtils.isNotEmpty(titleEdit.getText().toString()) || StringUtils.isNotEmpty(descriptionEdit.getText().toString()) || StringUtils.isNotEmpty(draft.imagePath);
    }

    // Unsent draft, serialized in the app's private files
    private String draftPath() {
        return getFilesDir() + "/foo.ser";
    }

    /**
     * Restores the draft only once: the file is deleted right after a successful read. If reading
     * or the cast throws, the file stays in place and null is returned, so onCreate starts from a
     * new draft.
     */
    private Draft loadDraft() {
        try {
            File file = new File(draftPath());
            if (file.exists()) {
                FileInputStream fis = new FileInputStream(file);
                ObjectInputStream is = new ObjectInputStream(fis);
                Draft ret = (Draft) is.readObject();
                is.close();
                file.delete();
                return ret;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * When there is content, back shows the save dialog and skips super, so the screen stays open
     * until a dialog button is chosen. The dialog is built once and reused.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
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

    public void submitDraft(Context context, Draft post) {
        if (!validate()) {
            return;
        }
        new SaveTask(this, context, post).execute();
    }

    /**
     * Checks run in a fixed order, and only the first failure is shown. A missing address also
     * triggers a new location request.
     */
    public boolean validate() {
        boolean ret = true;
        if (StringUtils.isEmpty(draft.title)) {
            ToastUtils.show(R.string.title_not_be_empty, Toast.LENGTH_SHORT);
            ret = false;
        } else if (StringUtils.isEmpty(draft.description)) {
            ToastUtils.show(R.string.description_not_be_empty, Toast.LENGTH_SHORT);
            ret = false;
        } else if (StringUtils.isEmpty(draft.imagePath)) {
            ToastUtils.show(R.string.img_not_be_empty, Toast.LENGTH_SHORT);
            ret = false;
        } else if (StringUtils.isEmpty(draft.address)) {
            ToastUtils.show(R.string.location_not_be_empty, Toast.LENGTH_SHORT);
            ret = false;
            LocationHelper.requestLocation();
        } else if (StringUtils.isEmpty(draft.typeFirst) || StringUtils.isEmpty(draft.typeSecond)) {
            ToastUtils.show(R.string.type_not_selected, Toast.LENGTH_SHORT);
            ret = false;
        }
        return ret;
    }
}
