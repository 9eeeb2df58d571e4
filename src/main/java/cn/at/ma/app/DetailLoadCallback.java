package cn.at.ma.app;

import android.view.LayoutInflater;

import cn.at.ma.R;
import cn.at.ma.model.AskDraft;
import cn.at.ma.response.CachedJsonHandler;
import cn.at.ma.util.ToastUtils;

import org.json.JSONObject;

/**
 * The answer of DetailActivity's itemshow: the loaded item replaces the one from the intent, its detail becomes the
 * list header (made once) and the list ends its refresh. DetailActivity's page stays 1 (nothing advances it), so a
 * load-more answer is the same page and is taken as a reload.
 */
final class DetailLoadCallback extends CachedJsonHandler {
    private final DetailActivity activity;
    private final boolean loadMore;

    DetailLoadCallback(DetailActivity activity, boolean loadMore) {
        this.activity = activity;
        this.loadMore = loadMore;
    }

    @Override
    protected void onJsonSuccess(JSONObject json) {
        activity.draft = AskDraft.fromJson(json, false);
        // The comment and the mark are known only once the whole item is loaded.
        activity.itemLoaded = true;
        if (activity.detailView == null) {
            activity.detailView = LayoutInflater.from(activity).inflate(R.layout.detail_header, null);
            activity.pullRefreshList.getRefreshableView().addHeaderView(activity.detailView);
        }
        activity.bindDetail();
        activity.setupBottomBar();
        activity.pullRefreshList.onRefreshComplete();
    }

    @Override
    protected void onError(int errorCode, String msg) {
        ToastUtils.showResourceToast(msg);
        activity.pullRefreshList.onRefreshComplete();
    }
}
