package cn.at.ma.app;

import cn.at.ma.response.CachedJsonHandler;
import cn.at.ma.util.ToastUtils;

import org.json.JSONObject;

/** The answer of DetailActivity's itemmark: the mark flips and the detail shows the new icon. */
final class MarkCallback extends CachedJsonHandler {
    private final DetailActivity activity;

    MarkCallback(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onJsonSuccess(JSONObject json) {
        ToastUtils.showErrorToast(json);
        activity.draft.marked = !activity.draft.marked;
        activity.bindDetail();
    }

    @Override
    protected void onError(int errorCode, String msg) {
        ToastUtils.showResourceToast(msg);
    }
}
