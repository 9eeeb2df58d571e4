/*
 * Handles the reply to WayActivity.removeWay. On success it drops the item from the shared WayList
 * and refreshes the adapter; on error it shows the message and the row stays.
 */
package cn.at.ma.app.user;

import org.json.JSONObject;

import cn.at.ma.model.WayItem;
import cn.at.ma.model.WayList;
import cn.at.ma.response.CachedJsonHandler;
import cn.at.ma.util.ToastUtils;

final class WayRemoveCallback extends CachedJsonHandler {
    final WayActivity activity;
    final WayItem item;

    WayRemoveCallback(WayActivity activity, WayItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }

    @Override
    protected void onError(int errorCode, String message) {
        ToastUtils.showResourceToast(message);
    }

    @Override
    protected void onJsonSuccess(JSONObject jsonObject) {
        // List.remove matches by equals and removes only the first matching entry.
        WayList.entries.remove(this.item);
        activity.adapter.notifyDataSetChanged();
    }
}
