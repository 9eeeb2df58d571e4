/*
 * Collects a real name, an ID number and a photo of the card, checks them and hands them to
 * UploadIdcTask, which calls back into onIdcUploaded once the server accepts them. Tapping the
 * card image starts a gallery pick (request 14). onActivityResult turns the picked item into a
 * file path through the MediaStore DATA column and keeps a compressed copy in photoPath. The ok
 * button checks the name, then the number, then the photo, before any upload starts, so a photo
 * must be picked first. The static instance refers to the most recently created screen.
 */
package cn.at.ma.app.user;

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

import org.json.JSONObject;

import cn.at.ma.R;
import cn.at.ma.atclass.MaToolbarActivity;
import cn.at.ma.util.DialogUtils;
import cn.at.ma.util.IdCardValidator;
import cn.at.ma.util.ImageHelper;
import cn.at.ma.util.ImageUtils;
import cn.at.ma.util.StringUtils;
import cn.at.ma.util.ToastUtils;

/**
 * 绑定身份证
 * Binds a real name and an ID number with a photo of the card (UploadIdcTask); returns RESULT_OK
 * with the String extras "idc" and "name".
 */
public class BindIDCActivity extends MaToolbarActivity implements View.OnClickListener {

    /**
     * Assigned at the end of onCreate.
     */
    public static BindIDCActivity instance = null;

    private View editContainer;
    Context context;
    long requestStartTime;
    /**
     * Compressed copy of the picked photo; null until a pick succeeds, and the ok button will not
     * upload while it is null.
     */
    private String photoPath;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_idc_bind;
    }

    @Override
    protected boolean usesScrollView() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.bind_idc);
        // 输入框默认不弹出键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The toolbar's edit container serves as the ok button, with its label replaced by the ok
        // string.
        editContainer = findViewById(R.id.container_edit);
        editContainer.setVisibility(View.VISIBLE);
        ((TextView) editContainer.findViewById(R.id.tv_tool_edit)).setText(R.string.ok);
        editContainer.setOnClickListener(this);

        // The shared layout shows read-only text views by default; hiding them and showing the
        // edit fields turns it into an input form.
        findViewById(R.id.tv_idcname).setVisibility(View.GONE);
        findViewById(R.id.tv_idcno).setVisibility(View.GONE);
        findViewById(R.id.et_idcname).setVisibility(View.VISIBLE);
        findViewById(R.id.et_idcno).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_idc).setOnClickListener(this);

        context = this;

        instance = this;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_idc) {
            // The card photo is picked from the gallery.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, 14);
        } else if (view.getId() == R.id.container_edit) {
            EditText nameInput = (EditText) findViewById(R.id.et_idcname);
            EditText idcInput = (EditText) findViewById(R.id.et_idcno);
            String name = nameInput.getText().toString().trim();
            // Upper-casing means a letter typed in lower case, such as "x", reaches the validator
            // and the server as "X".
            String idc = idcInput.getText().toString().trim().toUpperCase();
            // The first check that fails marks its own field or shows a toast and returns, so only
            // one error shows at a time.
            if (StringUtils.isBlank(name)) {
                nameInput.setError(getString(R.string.idc_name_missing));
                nameInput.requestFocus();
                return;
            }
            if (!new IdCardValidator().isValid(idc)) {
                idcInput.setError(getString(R.string.idc_number_invalid));
                idcInput.requestFocus();
                return;
            }
            if (photoPath == null) {
                ToastUtils.showToast(R.string.idc_photo_missing);
                return;
            }
            // UploadIdcTask re-enables the button on error; on success onIdcUploaded closes.
            view.setEnabled(false);
            new UploadIdcTask(this, name, idc, photoPath, view).execute();
        }
    }

    /**
     * The picked photo is copied (compressed) to a file of its own, which UploadIdcTask deletes
     * once it is sent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or missing data leaves any earlier photoPath as
        // it was.
        if (requestCode == 14 && resultCode == RESULT_OK && data != null) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            Cursor c = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            if (c == null) return;
            // An empty cursor gives a null path, and the method returns without changing
            // photoPath.
            String imgPath = c.moveToFirst() ? c.getString(c.getColumnIndex(filePathColumn[0])) : null;
            c.close();
            if (imgPath == null) return;
            // If compression yields null, photoPath becomes null too, so the earlier photo is
            // dropped and the upload stays blocked until a new pick.
            photoPath = ImageUtils.compressImage(imgPath);
            if (photoPath != null) {
                ImageHelper.display("file://" + photoPath, (ImageView) findViewById(R.id.iv_idc), false);
            }
        }
    }

    /**
     * Called by UploadIdcTask when the server has taken the ID.
     */
    void onIdcUploaded(JSONObject response, String name, String idc) {
        DialogUtils.dismissLoading();
        ToastUtils.showErrorToast(response);
        Intent intent = new Intent();
        intent.putExtra("idc", idc);
        intent.putExtra("name", name);
        // The result has to be set before the screen closes, or the caller would not receive the
        // extras.
        setResult(RESULT_OK, intent);
        closeActivity();
    }
}
