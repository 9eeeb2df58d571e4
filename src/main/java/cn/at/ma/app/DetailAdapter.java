package cn.at.ma.app;

import android.widget.BaseAdapter;

import cn.at.ma.model.AtDraft;

import java.util.ArrayList;
import java.util.List;

/**
 * The older detail screen's reply list (DetailActivity): one row per reply, the top reply first. The detail itself
 * is the list's header view, not a row.
 */
abstract class DetailAdapter extends BaseAdapter {
    private List<AtDraft> replies = new ArrayList<AtDraft>();

    final void setData(List<AtDraft> replies) {
        this.replies = replies;
    }

    @Override
    public int getCount() {
        return replies.size();
    }

    @Override
    public AtDraft getItem(int position) {
        return replies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
