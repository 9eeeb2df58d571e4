/*
 * Holds the title, subtitle and time views of one item_my_msg row, found once so MyMsgAdapter can
 * reuse them through the row's tag.
 */
package cn.at.ma.app.user;

import android.view.View;
import android.widget.TextView;

import cn.at.ma.R;

final class MsgViewHolder {
    TextView timeView;
    TextView titleView;
    TextView subtitleView;

    public MsgViewHolder(View view) {
        titleView = (TextView) view.findViewById(R.id.item_title);
        subtitleView = (TextView) view.findViewById(R.id.item_subtitle);
        timeView = (TextView) view.findViewById(R.id.item_time);
    }
}
