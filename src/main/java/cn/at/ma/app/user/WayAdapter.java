/*
 * Rows come straight from the static WayList.entries, read on every getCount and getWayAt call, so
 * whoever changes that list must notify this adapter afterwards, as the way callbacks do. The
 * constructor also sets WayActivity's inflater, which generateView relies on, so rows can only be
 * made once this adapter exists.
 */
package cn.at.ma.app.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.at.ma.R;
import cn.at.ma.model.WayItem;
import cn.at.ma.model.WayList;
import cn.at.ma.util.TimeUtils;

/**
 * Shows WayList.entries in swipe rows (item_my_way); the row's hidden action removes the entry
 * through WayActivity.removeWay.
 */
final class WayAdapter extends com.daimajia.swipe.adapters.BaseSwipeAdapter {
    final WayActivity activity;
    private Context context;

    public WayAdapter(WayActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
        // The activity's inflater is set here, as MyMsgAdapter does for its activity.
        activity.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getSwipeLayoutResourceId(int i) {
        // Id of the SwipeLayout inside item_my_way.
        return R.id.v_swipe;
    }

    @Override
    public View generateView(int i, ViewGroup viewGroup) {
        return activity.inflater.inflate(R.layout.item_my_way, viewGroup, false);
    }

    @Override
    public void fillValues(final int i, View view) {
        final WayItem item = getWayAt(i);
        ((TextView) view.findViewById(R.id.item_title)).setText(item.title);
        ((TextView) view.findViewById(R.id.tv_fee)).setText(item.fee);
        ((TextView) view.findViewById(R.id.item_time)).setText(TimeUtils.formatRelativeTime(context, item.time));
        // A new listener is set on each fill, capturing this row's position and item; the row is
        // swiped shut first, and removeWay gets the captured item rather than one looked up again
        // by position later.
        view.findViewById(R.id.item_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WayAdapter.this.closeItem(i);
                activity.removeWay(item);
            }
        });
    }

    @Override
    public int getCount() {
        return WayList.entries.size();
    }

    @Override
    public Object getItem(int i) {
        return getWayAt(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id.
        return i;
    }

    WayItem getWayAt(int i) {
        return WayList.entries.get(i);
    }
}
