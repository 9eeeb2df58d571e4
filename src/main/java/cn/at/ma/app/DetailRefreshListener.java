package cn.at.ma.app;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/** A pull from the top of DetailActivity's list loads the item again. */
final class DetailRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
    private final DetailActivity activity;

    DetailRefreshListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        activity.loadItems(false);
    }
}
