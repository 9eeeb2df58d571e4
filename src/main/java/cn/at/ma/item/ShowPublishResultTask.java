package cn.at.ma.item;

import android.app.Activity;

import cn.at.ma.atclass.MaToolbarActivity;
import cn.at.ma.util.DialogUtils;
import cn.at.ma.util.ToastUtils;

import org.json.JSONObject;

/**
 * Ends a successful publish: closes the progress dialog, shows the server's message, returns
 * RESULT_OK to the caller and closes the screen.
 */
final class ShowPublishResultTask implements Runnable {
    private final JSONObject json;
    private final Activity activity;

    ShowPublishResultTask(JSONObject json, Activity activity) {
        this.json = json;
        this.activity = activity;
    }

    @Override
    public void run() {
        DialogUtils.dismissProgressDialog();
        ToastUtils.showErrorToast(json);
        activity.setResult(Activity.RESULT_OK);
        ((MaToolbarActivity) activity).closeActivity();
    }
}
