/*
 * Holds the name, value and icon views of one row, found once from the row view so they can be
 * reused without repeated lookups.
 */
package cn.at.ma.app.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.at.ma.R;

final class ItemViewHolder {
    TextView nameView;
    TextView valueView;
    ImageView iconView;

    public ItemViewHolder(View view) {
        this.nameView = (TextView) view.findViewById(R.id.name);
        this.valueView = (TextView) view.findViewById(R.id.id);
        this.iconView = (ImageView) view.findViewById(R.id.ico);
    }
}
