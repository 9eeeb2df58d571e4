/*
 * Caches the views of one MyListAdapter row, found once by id in the constructor, so the adapter
 * can keep the holder in the row's tag and reuse it when the row is recycled.
 */
package cn.at.ma.app.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.at.ma.R;

final class ListViewHolder {
    ImageView avatar;
    ImageView badge;
    TextView titleText;
    TextView subtitleText;
    TextView timeText;
    TextView deleteView;
    TextView actionView;
    LinearLayout container;

    /**
     * Each lookup is cast to its widget type, so the inflated row layout must contain all eight
     * ids with matching view classes; a missing id leaves its field null.
     */
    public ListViewHolder(View view) {
        avatar = (ImageView) view.findViewById(R.id.item_avatar);
        badge = (ImageView) view.findViewById(R.id.item_badge);
        titleText = (TextView) view.findViewById(R.id.item_title);
        subtitleText = (TextView) view.findViewById(R.id.item_content);
        timeText = (TextView) view.findViewById(R.id.item_time);
        deleteView = (TextView) view.findViewById(R.id.item_delete);
        actionView = (TextView) view.findViewById(R.id.item_action);
        container = (LinearLayout) view.findViewById(R.id.item_container);
    }
}
