/*
 * Binds the swipeable rows of MyListActivity's draft list, reading items, list type and touch
 * state straight from the activity. Each row reuses a ListViewHolder kept in its tag. It is filled
 * with avatar color, image, texts, relative time, highlight and badge. Click handlers close the
 * swiped row, then hand the draft to the activity.
 */
package cn.at.ma.app.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.at.ma.R;
import cn.at.ma.model.AskDraft;
import cn.at.ma.util.ImageHelper;
import cn.at.ma.util.TimeUtils;
import cn.at.ma.util.ViewUtils;

/**
 * Lists the AskDraft items of activity.items; the chat action is offered only for the "repo"
 * list type, the action button (delete) for every type.
 */
final class MyListAdapter extends com.daimajia.swipe.adapters.BaseSwipeAdapter {
    /**
     * The activity owns the data (items, listType) and touchDown; this adapter only reads and
     * writes them.
     */
    final MyListActivity activity;
    private Context context;

    public MyListAdapter(MyListActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public View generateView(int i, ViewGroup viewGroup) {
        return LayoutInflater.from(context).inflate(R.layout.item_my_list2, viewGroup, false);
    }

    @Override
    public void fillValues(final int i, View view) {
        // A freshly generated view has no tag, so the holder is created once and then reused on
        // recycled rows.
        ListViewHolder holder = (ListViewHolder) view.getTag();
        if (holder == null) {
            holder = new ListViewHolder(view);
            view.setTag(holder);
        }
        final AskDraft draft = getItemAt(i);

        if (!"repo".equals(activity.listType)) {
            holder.deleteView.setVisibility(View.GONE);
        } else {
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The swiped row is closed before the activity acts, so it does not stay open
                    // on the reused view.
                    MyListAdapter.this.closeItem(i);
                    activity.openChat(draft);
                }
            });
        }
        holder.actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyListAdapter.this.closeItem(i);
                activity.deleteItem(draft);
            }
        });

        if (draft.color != null) {
            /* Try to load custom avatar color */
            try {
                /* Override color of intermediate view */
                FrameLayout parent = (FrameLayout) holder.avatar.getParent();
                // Applied to the avatar's parent frame; a bad hex string or a non-FrameLayout
                // parent throws and the color is skipped.
                parent.setBackground(ViewUtils.colorFromHex(draft.color));
            } catch (Exception e) {
                /* Ignore any misformat cases */
            }
        }

        /* Clear previous avatar image */
        holder.avatar.setImageDrawable(null);
        // Clearing first keeps a recycled row from showing the previous draft's avatar while the
        // new one loads.
        ImageHelper.display(draft.imageUrl, holder.avatar, true);
        holder.titleText.setText(draft.title);
        holder.subtitleText.setText(draft.subtitle);
        /*时间*/
        holder.timeText.setText(TimeUtils.formatRelativeTime(activity.getBaseContext(), draft.time));
        // Resource 0 removes the background, so unhighlighted rows drop a highlight left by
        // earlier use.
        holder.container.setBackgroundResource(draft.highlighted ? R.drawable._ffffe0 : 0);

        // Badge and action button are exclusive: a draft with a badge hides the action, one
        // without shows it.
        holder.badge.setVisibility(draft.showBadge ? View.VISIBLE : View.GONE);
        holder.actionView.setVisibility(draft.showBadge ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getSwipeLayoutResourceId(int i) {
        return R.id.swipe;
    }

    public void setTouchDown(boolean touchDown) {
        activity.touchDown = touchDown;
    }

    @Override
    public int getCount() {
        // Returns 0 until the activity has items, so the list shows empty instead of failing.
        return activity.items != null ? activity.items.entries.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    @Override
    public long getItemId(int i) {
        // Position doubles as the id, so ids are not stable when entries are added or removed.
        return i;
    }

    public AskDraft getItemAt(int i) {
        // Requires items to be non-null and i to be within entries; getCount guards only the null
        // case.
        return activity.items.entries.get(i);
    }
}
