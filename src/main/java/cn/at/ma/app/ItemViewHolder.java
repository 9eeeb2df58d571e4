package cn.at.ma.app;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.at.ma.R;
import cn.at.ma.atclass.DynamicHeightImageView;

/**
 * Caches the child views of one feed item, found once when the holder is built.
 */
final class ItemViewHolder extends RecyclerView.ViewHolder {
  final FeedAdapter owner;
  View itemView;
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
    this.itemView = itemView;
    this.cover = (DynamicHeightImageView) itemView.findViewById(R.id.item_cover);
    this.bottomBar = itemView.findViewById(R.id.item_bottom_bar);
    // Title and subtitle are looked up by literal id values, not R fields, so renaming those
    // layout ids will not reach these two lines.
    this.title = (TextView) itemView.findViewById(2131427587);
    this.subtitle = (TextView) itemView.findViewById(2131427588);
    this.author = (TextView) itemView.findViewById(R.id.item_author);
    this.date = (TextView) itemView.findViewById(R.id.item_date);
    this.tag = (TextView) itemView.findViewById(R.id.item_tip);
    this.views = (TextView) itemView.findViewById(R.id.item_views);
  }
}
