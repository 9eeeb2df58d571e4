/*
 * Adapts MyListActivity's rows for a swipe list. It has no list of its own: the count and the rows
 * are read straight from activity.pendingState.entries. Other classes replace or shrink that list
 * and then call notifyDataSetChanged. generateView only inflates, and fillValues rebinds the click
 * handlers and the texts every time a row is shown. Each action closes that row's swipe before
 * handing the item to the activity.
 */
package cn.at.ma.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.at.ma.R;
import cn.at.ma.model.AskDraft;
import cn.at.ma.util.ImageHelper;
import cn.at.ma.util.TimeUtils;

import com.daimajia.swipe.adapters.BaseSwipeAdapter;

/**
 * MyListActivity's rows (item_my_list2, as user/MyListAdapter draws them): the swipe action deletes
 * (unmarks in the mark list); the "repo" list also offers its chat.
 */
final class ItemAdapter extends BaseSwipeAdapter {
    private final MyListActivity activity;
    private final Context context;

    ItemAdapter(MyListActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    /**
     * Just redraws from the current pendingState.
     */
    void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.item_my_list2, parent, false);
    }

    @Override
    public void fillValues(final int position, View view) {
        final AskDraft item = getItemAt(position);
        View chat = view.findViewById(R.id.item_delete);
        // Shown only when the list type is exactly "repo"; the click handler is attached either
        // way.
        chat.setVisibility("repo".equals(activity.listType) ? View.VISIBLE : View.GONE);
        // Listeners are recreated on every fill and capture the item for this position, so a
        // recycled row always acts on the item it now shows.
        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeItem(position);
                activity.openChat(item);
            }
        });
        view.findViewById(R.id.item_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeItem(position);
                activity.updateItem(item);
            }
        });
        ImageHelper.display(item.imageUrl, (android.widget.ImageView) view.findViewById(R.id.item_avatar), true);
        ((TextView) view.findViewById(R.id.item_title)).setText(item.title);
        ((TextView) view.findViewById(R.id.item_content)).setText(item.subtitle);
        ((TextView) view.findViewById(R.id.item_time)).setText(TimeUtils.formatRelativeTime(context, item.time));
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public int getCount() {
        // 0 while pendingState is null, which is before the first successful load.
        return activity.pendingState != null ? activity.pendingState.entries.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    AskDraft getItemAt(int position) {
        // Has no bounds or null check, so call it only with a position below getCount.
        return activity.pendingState.entries.get(position);
    }
}
