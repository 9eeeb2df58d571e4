/*
 * Shows a list of AskDraft items in a RecyclerView staggered grid and adds one extra footer row
 * after the last item. getItemCount reports one more than the list size, and getItemViewType
 * returns 1 only for that last position. onCreateViewHolder then builds a FooterHolder around the
 * shared footer view for type 1, and an inflated feed_item holder for any other type.
 * onBindViewHolder sizes each card from columnWidth and the draft's aspect ratio, fills its texts,
 * sends clicks to onItemClick and loads the cover. The footer gets full-span params so it
 * stretches across all columns.
 */
package cn.at.ma.app;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.at.ma.AppConfig;
import cn.at.ma.R;
import cn.at.ma.model.AskDraft;
import cn.at.ma.util.FormatUtils;
import cn.at.ma.util.ImageHelper;
import cn.at.ma.util.TimeUtils;
import cn.at.ma.util.ViewUtils;

import java.util.ArrayList;

public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private final LayoutInflater inflater;

    /**
     * The constructor stores this list itself, so changes made to it elsewhere show up on the next
     * bind.
     */
    private ArrayList<AskDraft> items;
    /**
     * The same view instance is used by every FooterHolder this adapter creates.
     */
    private final View footerView;

    /**
     * Read once, when the adapter is created; later changes to AppConfig.columnWidth do not reach
     * this adapter.
     */
    private int columnWidth = AppConfig.columnWidth;

    public FeedAdapter(Context context, ArrayList<AskDraft> items, View footerView) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.footerView = footerView;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 is returned by getItemViewType only for the footer position.
        if(viewType==1){
            return new FooterHolder(this, footerView);
        }

        return new ItemViewHolder(this, inflater.inflate(R.layout.feed_item, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ItemViewHolder){
            final ItemViewHolder itemHolder = (ItemViewHolder)holder;

            // Only positions below items.size() get an ItemViewHolder, so this index is always in
            // range.
            final AskDraft draft = items.get(position);

            // item layout parameters
            final int height = columnWidth * draft.height / draft.width;
            // Height keeps the draft's aspect ratio. For example, columnWidth 300 with a 600×900
            // draft gives 300*900/600 = 450. Multiplying before dividing limits the loss from
            // integer truncation.
            RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(columnWidth, height);
            itemHolder.bottomBar.setLayoutParams(itemParams);

            // item widgets
            itemHolder.cover.setDimensions(columnWidth, height);
            itemHolder.title.setText(draft.title);
            // The first part of the split goes to subtitle and the second part to author.
            String[] author = FormatUtils.splitPair(draft.authorInfo);
            itemHolder.subtitle.setText(author[0]);
            itemHolder.author.setText(author[1]);
            itemHolder.date.setText(draft.date);
            itemHolder.views.setText(TimeUtils.formatRelativeTime(context, draft.time));
            itemHolder.tag.setText(FormatUtils.formatCount(context, draft.coins));

            // A new listener is set on each bind, so a recycled view always reports the draft it
            // currently shows.
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(v, draft);
                }
            });

            // item background
            if(draft.color!=null) {
                // If parsing the colour or casting the cover's parent throws, the error is ignored
                // and the background is left as it was.
                try {
                    View parent = (View) itemHolder.cover.getParent();
                    parent.setBackground(ViewUtils.colorFromHex(draft.color));
                } catch (Exception ex) {
                    // suppress exception
                }
            }

            // item cover
            ImageHelper.display(draft.imageUrl, itemHolder.cover, true);
        }else if (holder instanceof FooterHolder) {

            FooterHolder footerHolder = (FooterHolder)holder;

            // set full span
            StaggeredGridLayoutManager.LayoutParams fullSpanParams = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A full-span item takes the whole row in StaggeredGridLayoutManager instead of a
            // single column.
            fullSpanParams.setFullSpan(true);

            footerHolder.itemView.setLayoutParams(fullSpanParams);
        }
    }

    /**
     * Empty by default. A subclass that overrides it receives the clicked item view and its draft.
     */
    public void onItemClick(View v, AskDraft draft){

    }

    @Override
    public final int getItemCount() {
        // last position for footer void view
        return items == null ? 0 : items.size() + 1;
    }

    @Override
    public final int getItemViewType(int position) {
        // With 10 items the count is 11, and position 10 is the footer (type 1).
        return (position == items.size()) ? 1 : super.getItemViewType(position);
    }

    @Override
    public final long getItemId(int position) {
        // The id is the position itself, so it changes whenever items shift.
        return position;
    }
}
