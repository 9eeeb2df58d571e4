/*
 * Holds one RecyclerView row's cover, bottom bar and text views, found by id once in the
 * constructor, together with the FeedAdapter that owns the row.
 */
package cn.at.ma.app;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.at.ma.R;
import cn.at.ma.atclass.DynamicHeightImageView;

final class ItemViewHolder extends RecyclerView.ViewHolder {
  final FeedAdapter owner;
  DynamicHeightImageView cover;
  View bottomBar;
  TextView title;
  TextView subtitle;
  TextView date;
  TextView author;
  TextView views;
  TextView tag;

  public ItemViewHolder(FeedAdapter owner, View itemView) {
    super(itemView);
    this.owner = owner;
    this.cover = (DynamicHeightImageView) itemView.findViewById(R.id.item_cover);
    this.bottomBar = itemView.findViewById(R.id.item_bottom_bar);
    this.title = (TextView) itemView.findViewById(R.id.txt_title);
    // Field names don't match ids here: subtitle is txt_type, and below, tag is item_tip.
    this.subtitle = (TextView) itemView.findViewById(R.id.txt_type);
    this.author = (TextView) itemView.findViewById(R.id.item_author);
    this.date = (TextView) itemView.findViewById(R.id.item_date);
    this.tag = (TextView) itemView.findViewById(R.id.item_tip);
    this.views = (TextView) itemView.findViewById(R.id.item_views);
  }
}
