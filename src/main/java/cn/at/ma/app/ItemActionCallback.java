/*
 * Handles the server's answer to deleting or unmarking one AskDraft row. On success the row is
 * removed from the activity's pendingState list and the adapter redraws. On error the message is
 * shown and the list is left unchanged.
 */
package cn.at.ma.app;

import cn.at.ma.model.AskDraft;
import cn.at.ma.response.CachedJsonHandler;
import cn.at.ma.util.ToastUtils;

import org.json.JSONObject;

/** MyListActivity's delete/unmark: the row goes once the server reports success (as user/MyListActivity.deleteItem). */
final class ItemActionCallback extends CachedJsonHandler {
    private final MyListActivity activity;
    private final AskDraft item;

    ItemActionCallback(MyListActivity activity, AskDraft item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    protected void onError(int errorCode, String msg) {
        ToastUtils.showResourceToast(msg);
    }

    @Override
    protected void onJsonSuccess(JSONObject json) {
        // Removes by equality; if the list was reloaded in the meantime and no longer holds this
        // item, nothing is removed.
        activity.pendingState.entries.remove(item);
        activity.adapter.notifyDataSetChanged();
    }
}
