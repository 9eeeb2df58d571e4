/*
 * Base adapter for a swipeable list whose position 0 is a header made by the subclass; later
 * positions show the AtDraft items, shifted by one. generateView inflates either the header or a
 * message_item row. fillValues binds an item through a RowHolder cached in the row's tag and picks
 * the swipe action from isLocked, isMarked and the login state. Subclasses supply the header and
 * the reactions to the swipe button. Until setItems is called, only the header appears.
 */
package cn.at.ma.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;

import cn.at.ma.R;
import cn.at.ma.model.AtDraft;
import cn.at.ma.app.user.UserDetailApi;
import cn.at.ma.app.user.UserManager;
import cn.at.ma.util.FormatUtils;
import cn.at.ma.util.TimeUtils;

import java.util.ArrayList;

public abstract class ItemListAdapter extends BaseSwipeAdapter {

  /**
   * Used for strings, relative time formatting and the user-detail request.
   */
  Context context;
  private final LayoutInflater inflater;
  private ArrayList<AtDraft> items;
  /**
   * Only position 0 gets typeHeader; getViewTypeCount sums the three constants, 0 + 1 + 1 = 2.
   */
  private final int typeHeader = 0;
  private final int typeItem = 1;
  private final int typeDefault = 1;

  public ItemListAdapter(Context context) {
    this.context = context;
    this.inflater = LayoutInflater.from(context);
  }

  @Override
  public final View generateView(final int position, ViewGroup parent) {
    View view;
    if (getItemViewType(position) == typeHeader) {
      view = createHeaderView();
      view.setOnClickListener(null);
    } else {
      view = inflater.inflate(R.layout.message_item, parent, false);
    }
    return view;
  }

  @Override
  public final void fillValues(final int position, View view) {
    if (getItemViewType(position) == typeHeader) {
      return;
    }

    // Recycled rows come back with their holder in the tag, so views are looked up only on a row's
    // first bind.
    RowHolder rowHolder = (RowHolder) view.getTag();
    if (rowHolder == null) {
      rowHolder = new RowHolder(view);
      view.setTag(rowHolder);
    }

    final AtDraft item = getItemData(position);

    // swipe handling
    final SwipeLayout swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe);
    // A recycled row may have had swiping turned off below; each item starts with it on.
    swipeLayout.setSwipeEnabled(true);
    // Locked lists never swipe. Otherwise a marked item offers unlike (onDeleteReply), an unmarked
    // one offers like (onBanReply) only to a logged-in user, and a logged-out user gets no swipe.
    if (!isLocked()) {
      if (isMarked(item)) {
        TextView deleteText = ((TextView) view.findViewById(R.id.delete));
        deleteText.setText(R.string.unlike);
        deleteText.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            closeItem(position);
            onDeleteReply(item);
          }
        });
      } else if (UserManager.getInstance().isLoggedIn()) {
        TextView deleteText = ((TextView) view.findViewById(R.id.delete));
        deleteText.setText(R.string.like);
        deleteText.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            closeItem(position);
            onBanReply(item);
          }
        });
      } else {
        swipeLayout.setSwipeEnabled(false);
      }
    } else {
      swipeLayout.setSwipeEnabled(false);
    }

    rowHolder.icon.setImageResource(FormatUtils.getIconForType(item.avatar));

    if (isMarked(item)) {
      rowHolder.subtitle.setText(item.nickname + " (" + context.getString(R.string.at_liked_item_title) + ")");
    } else {
      rowHolder.subtitle.setText(item.nickname);
    }
    rowHolder.time.setText(TimeUtils.formatRelativeTime(context, item.time));
    rowHolder.title.setText(item.content);

    // Each counter is hidden with GONE at zero so it takes no space; both branches are needed so
    // recycled rows get their visibility reset.
    if (item.commentCount > 0) {
      rowHolder.commentCount.setVisibility(View.VISIBLE);
      rowHolder.commentCount.setText(String.valueOf(item.commentCount));
    } else {
      rowHolder.commentCount.setVisibility(View.GONE);
    }

    if (item.shareCount > 0) {
      rowHolder.shareCount.setVisibility(View.VISIBLE);
      rowHolder.shareCount.setText(String.valueOf(item.shareCount));
    } else {
      rowHolder.shareCount.setVisibility(View.GONE);
    }

    if (item.likeCount > 0) {
      rowHolder.likeCount.setVisibility(View.VISIBLE);
      rowHolder.likeCount.setText(String.valueOf(item.likeCount));
    } else {
      rowHolder.likeCount.setVisibility(View.GONE);
    }

    rowHolder.icon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Tapping the avatar requests the poster's details by nickname, avatar and user id.
        UserDetailApi.fetchUserDetail(context, item.nickname, item.avatar, null, item.userId);
      }
    });

    if (item.vip > 0) {
      rowHolder.vipIcon.setVisibility(View.VISIBLE);
    } else {
      rowHolder.vipIcon.setVisibility(View.GONE);
    }

    // Only unread == 1 gets the selector background; any other value clears it with resource 0,
    // which also resets recycled rows.
    if (item.unread == 1) {
      rowHolder.container.setBackgroundResource(R.drawable.password_item_selector);
    } else {
      rowHolder.container.setBackgroundResource(0);
    }
  }

  /**
   * Keeps the caller's list itself; getCount and getItemData read it on every call, so the view
   * changes only when the adapter is notified.
   */
  public final void setItems(ArrayList<AtDraft> items) {
    this.items = items;
  }

  public boolean isLocked() {
    return false;
  }

  @Override
  public final int getSwipeLayoutResourceId(int position) {
    // The header's swipe row (the pinned comment) is end_layout; every other row's is swipe.
    return (position == 0) ? R.id.end_layout : R.id.swipe;
  }

  /** Hook for subclasses: told whether a touch may start the screen's swipe-back. */
  public void setTouchDown(boolean down) {
  }

  @Override
  public final boolean isEnabled(int position) {
    // The header at position 0 is not selectable; every item row is.
    return position > 0;
  }

  public boolean isMarked(AtDraft item) {
    return false;
  }

  public abstract View createHeaderView();

  /**
   * Maps list position to item index, e.g. position 3 reads items.get(2); position 0 or below
   * yields null for the header.
   */
  public final AtDraft getItemData(final int position) {
    return (position <= 0)?null:items.get(position - 1);
  }

  public abstract void onDeleteReply(AtDraft item);

  public abstract void onBanReply(AtDraft item);

  @Override
  public int getCount() {
    // One extra slot for the header, so a null list still shows it: 5 items give 6 rows.
    return (items != null) ? items.size() + 1 : 1;
  }

  @Override
  public Object getItem(int position) {
    return getItemData(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public int getItemViewType(int position) {
    return (position == 0) ? typeHeader : typeItem;
  }

  @Override
  public int getViewTypeCount() {
    return typeHeader + typeItem + typeDefault;
  }
}
