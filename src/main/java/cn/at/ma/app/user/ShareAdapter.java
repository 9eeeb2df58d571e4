/*
 * BaseSwipeAdapter drives the rows: generateView inflates an item_share row, fillValues writes
 * position i into it, and getCount and getItem read activity.shares.items on every call, so the
 * list shows whatever the activity holds when it is next redrawn.
 */
package cn.at.ma.app.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.at.ma.R;
import cn.at.ma.model.ShareItem;

/**
 * Shows MyShareActivity.shares in swipe rows (item_share): the share's title and its subtype's
 * label from MyShareActivity.formatReplyLabel.
 */
final class ShareAdapter extends com.daimajia.swipe.adapters.BaseSwipeAdapter {
    private final Context context;
    private final MyShareActivity activity;

    public ShareAdapter(Context context, MyShareActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public int getSwipeLayoutResourceId(int i) {
        // Id of the SwipeLayout inside item_share.
        return R.id.swipe;
    }

    @Override
    public View generateView(int i, ViewGroup viewGroup) {
        return LayoutInflater.from(context).inflate(R.layout.item_share, viewGroup, false);
    }

    @Override
    public void fillValues(int i, View view) {
        ShareItem item = (ShareItem) getItem(i);
        ((TextView) view.findViewById(R.id.item_title)).setText(item.title);
        ((TextView) view.findViewById(R.id.item_subtitle)).setText(activity.formatReplyLabel(item.sid));
    }

    @Override
    public int getCount() {
        // A null shares counts as no rows; getItem does no such check.
        return activity.shares == null ? 0 : activity.shares.items.size();
    }

    @Override
    public Object getItem(int i) {
        return activity.shares.items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id.
        return i;
    }
}
