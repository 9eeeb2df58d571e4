/*
 * Checks off the UI thread that the ID card image file exists and is not empty, then posts name,
 * ID number, language, area and the file. The result of doInBackground decides the path: null
 * means upload, -1 means show a read error. Before posting it records the request start time on
 * the activity and shows a loading dialog. Success deletes the local file and passes the response
 * to the activity; an error re-enables the trigger view and dismisses the dialog.
 */
package cn.at.ma.app.user;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import cn.at.ma.AppConfig;
import cn.at.ma.R;
import cn.at.ma.response.CachedJsonHandler;
import cn.at.ma.util.DialogUtils;
import cn.at.ma.util.HttpHelper;
import cn.at.ma.util.ToastUtils;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONObject;

final class UploadIdcTask extends AsyncTask {
    final BindIDCActivity activity;
    String name;
    String idc;
    View view;
    File uploadFile;
    private String filePath;

    UploadIdcTask(final BindIDCActivity activity, String name, String idc, String filePath, View view) {
        this.activity = activity;
        this.name = name;
        this.idc = idc;
        this.filePath = filePath;
        this.view = view;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // uploadFile stays set only when the file is usable, so the upload branch always sees a
        // non-null file.
        File file = uploadFile = new File(filePath);
        if (file.exists() && file.length() > 0) {
            return null;
        } else {
            uploadFile = null;
            return -1;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        // Null means the file passed the check; -1 is shown after the error text, for example
        // "<error_reading_file>-1".
        Integer errorCode = (Integer) result;
        if (errorCode != null && errorCode < 0) {
            ToastUtils.showToastWithDuration(activity.getString(R.string.error_reading_file) + errorCode,
                    Toast.LENGTH_SHORT);
        } else {
            RequestParams requestParams = new RequestParams();
            requestParams.put("name", name);
            requestParams.put("idc", idc);
            requestParams.put("lang", AppConfig.lang);
            requestParams.put("area", AppConfig.area);

            // A FileNotFoundException here is only logged, and the request is still sent without
            // the image.
            if (uploadFile != null) {
                try {
                    requestParams.put("mainimage[]", uploadFile);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            // Recorded on the activity just before the request starts.
            activity.requestStartTime = System.currentTimeMillis();
            DialogUtils.showLoading(activity.context, R.string.process_hint_submitting);
            HttpHelper.asyncPost("https://api.app.example/useridc", requestParams, new CachedJsonHandler() {

                @Override
                protected void onJsonSuccess(JSONObject response) {
                    // The local file is deleted only after the server accepts the upload.
                    uploadFile.delete();
                    activity.onIdcUploaded(response, name, idc);
                }

                @Override
                protected void onError(int error, String errorMsg) {
                    ToastUtils.showResourceToast(errorMsg);
                    // Re-enabling the view lets the user submit again after a failure.
                    view.setEnabled(true);
                    DialogUtils.dismissLoading();
                }

            });
        }
    }
}
