package cn.at.ma.item;

import android.app.Activity;

import org.json.JSONObject;

/**
 * Checks again after 100 ms, so the publish result is never shown within a second of sending.
 */
final class DelayedPublishResultTask implements Runnable {
    private final Activity activity;
    private final JSONObject json;

    DelayedPublishResultTask(Activity activity, JSONObject json) {
        this.activity = activity;
        this.json = json;
    }

    @Override
    public void run() {
        ItemDraftStore.publishDelayed(activity, json);
    }
}
