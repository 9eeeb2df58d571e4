/*
 * Builds swipeable message rows from the shared static MsgStore.items list for MyMsgActivity. A
 * "feedback" message at position 0 becomes a non-swipeable header that is filled when created.
 * Tapping the header opens feedback and removes that message 800 ms later. Every other row reuses
 * a MsgViewHolder and shows the type label, content, relative time, an unread color and a delete
 * action. Both view types share getTypeLabel. The constructor stores the inflater on the activity,
 * and generateView uses it, so the adapter must be constructed before views are requested.
 */
package cn.at.ma.app.user;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.at.ma.R;
import cn.at.ma.model.MsgItem;
import cn.at.ma.model.MsgStore;
import cn.at.ma.util.TimeUtils;

import com.daimajia.swipe.SwipeLayout;

/**
 * Shows MsgStore.items. A "feedback" message at position 0 gets its own header row (type 0);
 * all other rows use item_my_msg (type 1).
 */
final class MyMsgAdapter extends com.daimajia.swipe.adapters.BaseSwipeAdapter {
    final MyMsgActivity activity;
    /**
     * 0 and 1 match the two types reported by getViewTypeCount, so the list keeps headers and
     * items in separate recycle pools.
     */
    private final int typeHeader;
    private final int typeItem;
    private final int lastDividerColor;
    private final int dividerColor;
    private final int unreadColor;
    private final int titleColor;
    private final int subtitleColor;
    private Context context;

    public MyMsgAdapter(MyMsgActivity activity, Context context) {
        this.activity = activity;
        typeHeader = 0;
        typeItem = 1;
        this.context = context;
        activity.inflater = LayoutInflater.from(this.context);
        // Colors are resolved once here instead of on every bind.
        lastDividerColor = ContextCompat.getColor(this.context, R.color.divider);
        dividerColor = ContextCompat.getColor(this.context, R.color.msg_bg);
        unreadColor = ContextCompat.getColor(this.context, R.color.tag_bg);
        titleColor = ContextCompat.getColor(this.context, R.color.fg_title);
        subtitleColor = ContextCompat.getColor(this.context, R.color.fg_subtitle);
    }

    /**
     * Maps a server type string to a localized label; an unknown type is returned as is, for
     * example "xyz" shows as "[xyz]".
     */
    private String getTypeLabel(String type) {
        switch (type) {
            case "feedback": {
                return activity.getString(R.string.title_feedback);
            }
            case "notice": {
                return activity.getString(R.string.title_notice);
            }
            case "report": {
                return activity.getString(R.string.title_report);
            }
            case "complaint": {
                return activity.getString(R.string.title_complaint);
            }
            case "recharge": {
                return activity.getString(R.string.action_recharge);
            }
            case "withdraw": {
                return activity.getString(R.string.title_withdraw);
            }
            case "buyzan": {
                return activity.getString(R.string.title_buy_like);
            }
            case "maizan": {
                return activity.getString(R.string.title_sold_like);
            }
            case "reward": {
                return activity.getString(R.string.title_reward);
            }
            case "award": {
                return activity.getString(R.string.title_sky_mark);
            }
            case "ask": {
                return activity.getString(R.string.item_ask_fromme);
            }
            case "at": {
                return activity.getString(R.string.item_choose_me);
            }
            case "yuqi": {
                return activity.getString(R.string.title_overdue);
            }
            // All three approve types share one label.
            case "wxapprove":
            case "mpapprove":
            case "idcapprove": {
                return activity.getString(R.string.item_approve);
            }
            default:
                return type;
        }
    }


    /**
     * Reads the static store directly, so positions refer to the current MsgStore.items contents.
     */
    public static MsgItem getMsgAt(int i) {
        return MsgStore.items.get(i);
    }

    @Override
    public View generateView(int i, ViewGroup viewGroup) {
        View view;
        // The header row is filled in here at creation from message 0, because binding skips
        // header rows but a recycled one that shows another message.
        if (getItemViewType(i) == typeHeader) {
            final MsgItem msg = getMsgAt(0);
            // Inflated without a parent, unlike item rows.
            view = activity.inflater.inflate(
                    R.layout.item_msg_header, null);
            // The message is kept as the tag so fillValues can tell whether the header still shows
            // the current message 0.
            view.setTag(msg);

            TextView titleText = (TextView) view.findViewById(R.id.item_title);
            TextView contentText = (TextView) view.findViewById(R.id.item_subtitle);

            contentText.setText(activity.getString(R.string.notice_new_feedback, msg.content));
            titleText.setText("[" + getTypeLabel(msg.type) + "]");
            ((SwipeLayout) view.findViewById(R.id.msg_container)).setSwipeEnabled(false);

            // Header rows get the R.drawable._ff6560 background on their header_bg view.
            view.findViewById(R.id.header_bg).setBackgroundResource(R.drawable._ff6560);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabling the row blocks repeat taps during the delay; fillValues enables it
                    // again once it shows a new message.
                    v.setEnabled(false);
                    // Capturing the tag now means the delayed removal deletes the message that was
                    // tapped, even if position 0 changes in between.
                    final Object shown = v.getTag();
                    activity.openFeedback();
                    /* Delay actual first element deletion */
                    activity.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Removal is by object, so nothing happens if the message is already
                            // gone.
                            MsgStore.items.remove(shown);
                            activity.adapter.notifyDataSetChanged();
                            if (MsgStore.items.size() == 0) {
                                // Once the last message is removed, the activity's emptyBanner is
                                // disabled.
                                activity.emptyBanner.setEnabled(false);
                            }
                        }
                    }, 800L);
                }
            });
        } else {
            view = activity.inflater.inflate(R.layout.item_my_msg, viewGroup, false);
        }
        return view;
    }

    @Override
    public void fillValues(final int i, View itemView) {
        // A recycled header row that shows an earlier message is filled again from message 0 and enabled.
        if (getItemViewType(i) == typeHeader && itemView.getTag() != getMsgAt(0)) {
            MsgItem msg = getMsgAt(0);
            itemView.setTag(msg);
            itemView.setEnabled(true);
            ((TextView) itemView.findViewById(R.id.item_subtitle)).setText(activity.getString(R.string.notice_new_feedback, msg.content));
            ((TextView) itemView.findViewById(R.id.item_title)).setText("[" + getTypeLabel(msg.type) + "]");
        }
        // Other header rows are skipped; their content was set when they were created.
        if (getItemViewType(i) != typeHeader) {
            // Header rows hold a MsgItem tag, but this branch only sees item rows, so the tag here
            // is a MsgViewHolder or null.
            MsgViewHolder holder = (MsgViewHolder) itemView.getTag();
            if (holder == null) {
                holder = new MsgViewHolder(itemView);
                itemView.setTag(holder);
            }
            final MsgItem msg = getMsgAt(i);
            holder.titleView.setText("[" + getTypeLabel(msg.type) + "]");
            holder.subtitleView.setText(msg.content);
            holder.timeView.setText(TimeUtils.formatRelativeTime(activity.getBaseContext(), msg.time));
            itemView.findViewById(R.id.item_action).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyMsgAdapter.this.closeItem(i);
                    // The message is looked up at click time by position, not captured at bind
                    // time.
                    activity.deleteMessage(getMsgAt(i));
                }
            });

            /* The last row gets a different divider color */
            View line = itemView.findViewById(R.id.divider_line);
            // With 5 messages, only i == 4 gets R.color.divider; the others get R.color.msg_bg,
            // and a layout without divider_line is skipped.
            if (i == getCount() - 1 && line != null) {
                line.setBackgroundColor(lastDividerColor);
            } else if (line != null) {
                line.setBackgroundColor(dividerColor);
            }

            ((TextView) itemView.findViewById(R.id.item_title)).setTextColor(msg.unread ? unreadColor : titleColor);
            ((TextView) itemView.findViewById(R.id.item_subtitle)).setTextColor(msg.unread ? unreadColor : subtitleColor);
            ((TextView) itemView.findViewById(R.id.item_time)).setTextColor(msg.unread ? unreadColor : subtitleColor);
        }
    }

    @Override
    public int getSwipeLayoutResourceId(int i) {
        return R.id.msg_container;
    }

    public void setTouchDown(boolean touchDown) {
        activity.touchDown = touchDown;
    }

    @Override
    public int getCount() {
        // No null check: MsgStore.items must exist before the list asks for its size.
        return MsgStore.items.size();
    }

    @Override
    public Object getItem(int i) {
        return getMsgAt(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int i) {
        MsgItem msg = getMsgAt(i);
        // Only position 0 can be a header, and only when that message's type is "feedback".
        return i == 0 && msg.type.equals("feedback") ? typeHeader : typeItem;
    }

    @Override
    public int getViewTypeCount() {
        // Two types let the list recycle header and item views separately, so a header view never
        // reaches item binding.
        return 2;
    }
}
