package cn.at.ma.app;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/** Reaching the last row of DetailActivity's list asks for more. */
final class DetailLoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {
    private final DetailActivity activity;

    DetailLoadMoreListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLastItemVisible() {
        activity.loadItems(true);
    }
}
