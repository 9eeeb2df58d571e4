/*
 * Sends a reply in three steps that AsyncTask runs in order. First, onPreExecute shows a progress
 * dialog on the main thread. Next, doInBackground checks each of the reply's photo paths,
 * compresses it and collects the results in imageFiles. Last, onPostExecute uses that list on the
 * main thread to build and post the request. If any image fails, the task stops before anything is
 * sent. Every outcome dismisses the progress dialog, either in fail or in the success handler.
 */
package cn.at.ma.app;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import cn.at.ma.AppConfig;
import cn.at.ma.model.AtDraft;
import cn.at.ma.response.CachedJsonHandler;
import cn.at.ma.util.DialogUtils;
import cn.at.ma.util.HttpHelper;
import cn.at.ma.util.ImageUtils;
import cn.at.ma.util.ToastUtils;

/**
 * Sends CreateReplyActivity's reply as AddItemTask sends CreateAtActivity's: compresses the local
 * images off the main thread, then posts itemadd with the post's pid, the text, the place and the
 * images. The screen's postingText/successText/failText are its progress and result messages; on
 * success it returns RESULT_OK and closes.
 */
final class ReplyTask extends AsyncTask<Object, Void, Boolean> {
    final CreateReplyActivity activity;
    private final Context context;
    private final AtDraft reply;
    /**
     * Written only by doInBackground and read after it ends; it holds one compressed file per
     * photo path, in the same order.
     */
    private final List<File> imageFiles = new ArrayList<File>();

    ReplyTask(CreateReplyActivity activity, Context context, AtDraft reply) {
        this.activity = activity;
        this.context = context;
        this.reply = reply;
    }

    @Override
    protected void onPreExecute() {
        DialogUtils.showProgress(activity, activity.postingText());
    }

    @Override
    protected Boolean doInBackground(Object... args) {
        for (String uri : reply.photoPaths) {
            String path = uri.startsWith("file://") ? uri.substring(7) : uri;
            File file = new File(path);
            // A missing or zero-length source stops the whole task with false, so no partial reply
            // is sent.
            if (!file.exists() || file.length() <= 0L) {
                return false;
            }
            String compressed = ImageUtils.compressImage(path);
            // A null result counts as a failed compression.
            if (compressed == null) {
                return false;
            }
            file = new File(compressed);
            if (!file.exists()) {
                return false;
            }
            imageFiles.add(file);
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean imagesReady) {
        // false from doInBackground means an image could not be prepared, so no request is made.
        if (!imagesReady) {
            fail();
            return;
        }
        RequestParams params = new RequestParams();
        params.put("pid", reply.pid);
        params.put("desc", reply.content);
        params.put("lang", AppConfig.lang);
        params.put("area", AppConfig.area);
        params.put("coun", reply.country);
        params.put("prov", reply.province);
        params.put("city", reply.city);
        params.put("dist", reply.district);
        params.put("street", reply.street);
        params.put("place", reply.markName);
        params.put("addr", reply.address);
        params.put("lat", Double.valueOf(reply.latitude));
        params.put("lng", Double.valueOf(reply.longitude));
        params.put("y", Double.valueOf(reply.pointY));
        params.put("x", Double.valueOf(reply.pointX));
        // Adds HttpHelper's device fields to the same params before the images are attached.
        HttpHelper.addDeviceParams(context, params);
        try {
            // Images are named mainimage1, mainimage2 and so on, in photo order; with no photos,
            // none are added.
            for (int i = 0; i < imageFiles.size(); i++) {
                params.put("mainimage" + (i + 1), imageFiles.get(i));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        HttpHelper.asyncPost("https://api.service.example/itemadd", params, new CachedJsonHandler() {
            @Override
            protected void onError(int code, String message) {
                fail();
            }

            @Override
            protected void onJsonSuccess(JSONObject json) {
                // The compressed copies are deleted only after the server accepts the reply.
                for (File file : imageFiles) {
                    file.delete();
                }
                DialogUtils.dismissProgress();
                ToastUtils.showLongToast(activity.successText());
                // The result is set before closing, so the caller gets RESULT_OK.
                activity.setResult(Activity.RESULT_OK);
                activity.closeActivity();
            }
        });
    }

    /**
     * Dismisses the progress dialog and shows the failure text, but leaves the screen open with
     * the user's input.
     */
    private void fail() {
        DialogUtils.dismissProgress();
        ToastUtils.showLongToast(activity.failText());
    }
}
