/*
 * Sends a question draft to the server, compressing its photo first. doInBackground runs off the
 * main thread and only prepares the image, returning a negative code on failure. onPostExecute
 * then either shows that code, or builds the form fields from the draft, stamps
 * ItemDraftStore.lastPublishTime, shows a progress dialog and posts asynchronously. The context
 * must be a MaToolbarActivity, since both the dialog and the response callbacks cast it.
 */
package cn.at.ma.item;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.at.ma.AppConfig;
import cn.at.ma.R;
import cn.at.ma.atclass.MaToolbarActivity;
import cn.at.ma.model.AskDraft;
import cn.at.ma.response.CachedJsonHandler;
import cn.at.ma.util.DialogUtils;
import cn.at.ma.util.HttpHelper;
import cn.at.ma.util.ImageUtils;
import cn.at.ma.util.ToastUtils;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONObject;

public final class ItemPublishTask extends AsyncTask {

    Context context;
    /**
     * Set only when compression succeeded; null means the request goes out without an image.
     */
    File imageFile;

    private AskDraft item;

    public ItemPublishTask(Context context, AskDraft item) {
        this.context = context;
        this.item = item;
    }

    @Override
    protected final void onPreExecute() {

    }

    @Override
    protected final Object doInBackground(Object[] voids) {
        if (item.photo != null) {
            if (item.photo.startsWith("file://")) {
                // 延时压缩
                String imagePath = item.photo.substring(7);
                File selectedImageFile = new File(imagePath);
                // -1 means the selected file is missing or empty; -2 means compression gave no
                // path or no file.
                if (selectedImageFile.exists() && selectedImageFile.length() > 0) {
                    String compressed = ImageUtils.compressImage(imagePath);
                    if (compressed == null) {
                        return -2;
                    }
                    imageFile = new File(compressed);
                    if (!imageFile.exists()) {
                        return -2;
                    }
                } else {
                    return -1;
                }
            }
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Object o) {
        Integer result = (Integer) o;
        if (result != null && result < 0) {
            // Shows the code after the error text, for example with -2 appended.
            ToastUtils.showToastWithDuration(context.getString(R.string.error_code) + result, Toast.LENGTH_LONG);

        } else {
            RequestParams params = new RequestParams();
            params.put("title", item.title);
            params.put("desc", item.content);
            params.put("category", item.category);
            params.put("pay", item.coins);
            params.put("scope", item.rewardAmount);
            // Booleans go to the server as 1 or 0.
            params.put("more", item.multiFlag ? 1 : 0);
            params.put("pick", item.pickNow ? 1 : 0);
            params.put("tmax", item.timeNow ? 1 : 0);
            params.put("stop", item.pickTimestamp);
            params.put("lang", AppConfig.lang);
            params.put("area", AppConfig.area);
            params.put("coun", item.country);
            params.put("prov", item.province);
            params.put("city", item.city);
            params.put("dist", item.district);
            params.put("street", item.street);
            params.put("place", item.place);  // 地名
            params.put("addr", item.address);  // 街道地址
            params.put("lat", item.latitude);
            params.put("lng", item.longitude);
            params.put("x", item.pointX);
            params.put("y", item.pointY);

            HttpHelper.addDeviceParams(context, params);

            try {
                if (imageFile != null) {
                    // upload photo if exists
                    params.put("mainimage[]", imageFile);
                }
            } catch (FileNotFoundException e) {
                // If the compressed file vanished, the post continues without the image.
                e.printStackTrace();
            }

            // Stamped before the request so publishDelayed can measure how long the server took.
            ItemDraftStore.lastPublishTime = System.currentTimeMillis();
            DialogUtils.showProgressDialog((Activity) context, R.string.info_posting);
            HttpHelper.asyncPost("https://api.app.example/itemadd", params, new CachedJsonHandler() {
                @Override
                protected void onJsonSuccess(final JSONObject json) {
                    if (imageFile != null) {
                        // The compressed copy is removed once the upload has succeeded; the
                        // selected original is untouched.
                        imageFile.delete();
                    }
                    ItemDraftStore.publishDelayed((MaToolbarActivity) context, json);
                }

                @Override
                protected final void onError(int errCode, String errorMsg) {
                    // The toolbar action is re-enabled so the user can retry, then the dialog is
                    // closed.
                    ToastUtils.showResourceToast(errorMsg);
                    ((MaToolbarActivity) context).setActionEnabled(true);
                    DialogUtils.dismissProgressDialog();
                }
            });
        }
    }

}
