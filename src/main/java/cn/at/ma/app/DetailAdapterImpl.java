/*
 * Binds DetailActivity's reply rows. A row view is inflated only when there is none to recycle,
 * and its child views are cached in a RowHolder tag. Every getView call then refills that holder
 * from the reply at the given position in DetailAdapter's list. Share and like counts are always
 * hidden. The comment count and the VIP badge depend on the reply's values.
 */
package cn.at.ma.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.at.ma.R;
import cn.at.ma.model.AtDraft;
import cn.at.ma.util.FormatUtils;
import cn.at.ma.util.TimeUtils;

import com.daimajia.swipe.SwipeLayout;

/**
 * DetailActivity's reply rows (message_item, as the live detail draws them): the replier's icon and name, the time
 * and the text. The rows have no swipe actions here.
 */
final class DetailAdapterImpl extends DetailAdapter {
    private final Context context;
    private final DetailActivity activity;

    DetailAdapterImpl(Context context, DetailActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.message_item, parent, false);
            // The holder and the disabled swipe are set up once, at inflation; a recycled view
            // keeps both.
            view.setTag(new RowHolder(view));
            ((SwipeLayout) view.findViewById(R.id.swipe)).setSwipeEnabled(false);
        }
        RowHolder row = (RowHolder) view.getTag();
        AtDraft reply = getItem(position);
        row.icon.setImageResource(FormatUtils.getIconForType(reply.avatar));
        row.subtitle.setText(reply.nickname);
        row.time.setText(TimeUtils.formatRelativeTime(context, reply.time));
        row.title.setText(reply.content);
        // Hidden when the count is 0 or below; the text is still set every time, so a recycled row
        // never keeps an old number.
        row.commentCount.setVisibility(reply.commentCount > 0 ? View.VISIBLE : View.GONE);
        row.commentCount.setText(String.valueOf(reply.commentCount));
        row.shareCount.setVisibility(View.GONE);
        row.likeCount.setVisibility(View.GONE);
        // The badge shows only for a vip value above 0.
        row.vipIcon.setVisibility(reply.vip > 0 ? View.VISIBLE : View.GONE);
        return view;
    }
}
