package cn.at.ma.app;

import android.view.View;
import android.widget.AdapterView;

/** A tap on one of MyListActivity's rows opens that item's detail. */
final class MyListItemClickListener implements AdapterView.OnItemClickListener {
    private final MyListActivity activity;

    MyListItemClickListener(MyListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.openDetail(activity.adapter.getItemAt(position));
    }
}
