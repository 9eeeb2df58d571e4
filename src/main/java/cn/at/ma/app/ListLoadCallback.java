/*
 * Handles the answer to MyListActivity's list request. On both paths the progress view is hidden
 * first. On success the whole pendingState is replaced with the parsed "items" array, and the
 * adapter redraws. On error a toast is shown and the previous list stays.
 */
package cn.at.ma.app;

import android.view.View;

import cn.at.ma.model.ItemList;
import cn.at.ma.response.CachedJsonHandler;
import cn.at.ma.util.ToastUtils;

import org.json.JSONObject;

/** MyListActivity's list load: the "items" rows become its pendingState (as user/MyListActivity.reload). */
final class ListLoadCallback extends CachedJsonHandler {
    private final MyListActivity activity;

    ListLoadCallback(MyListActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onError(int errorCode, String msg) {
        activity.progressView.setVisibility(View.GONE);
        ToastUtils.showResourceToast(msg);
    }

    @Override
    protected void onJsonSuccess(JSONObject json) {
        activity.progressView.setVisibility(View.GONE);
        // Replaces the list rather than appending, so each load shows only the latest answer.
        activity.pendingState = ItemList.fromJsonArray(json.optJSONArray("items"));
        activity.adapter.notifyDataSetChanged();
    }
}
