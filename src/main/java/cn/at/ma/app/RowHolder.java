package cn.at.ma.app;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.at.ma.R;

/**
 * Child views of one message row, built once per row view and stored in its tag.
 */
final class RowHolder {
  ImageView icon;
  TextView title;
  TextView subtitle;
  TextView time;
  TextView commentCount;
  TextView shareCount;
  TextView likeCount;
  ImageView vipIcon;
  LinearLayout container;

  public RowHolder(View view) {
    this.icon = (ImageView) view.findViewById(R.id.item_icon);
    this.title = (TextView) view.findViewById(R.id.item_title);
    this.subtitle = (TextView) view.findViewById(R.id.item_subtitle);
    this.time = (TextView) view.findViewById(R.id.item_time);
    this.commentCount = (TextView) view.findViewById(R.id.comment_text);
    this.shareCount = (TextView) view.findViewById(R.id.share_text);
    this.likeCount = (TextView) view.findViewById(R.id.like_text);
    this.vipIcon = (ImageView) view.findViewById(R.id.item_vip_icon);
    this.container = (LinearLayout) view.findViewById(R.id.item_container);
  }
}
