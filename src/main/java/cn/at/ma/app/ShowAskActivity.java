/*
 * Shows one item with its replies: it loads the item from the server with the current location,
 * builds a list header from the item and fills the list with the replies. onCreate sets up the
 * pull-to-refresh layout and the list, then initFromIntent reads the extras and calls loadData.
 * Each successful load replaces the item field. The first load creates the adapter, which builds
 * the header lazily, and refreshList then fills the rows. Chat, meeting, item and location
 * callbacks, pull-to-refresh and results from started activities all call loadData again. When no
 * location is known yet, loadData only asks for one and stops; onLocationChanged retries it.
 */
package cn.at.ma.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.at.ma.AppConfig;
import cn.at.ma.model.ChatMessage;
import cn.at.ma.model.ItemInfo;
import cn.at.ma.model.MeetingEvent;
import cn.at.ma.model.ReplyInfo;
import cn.at.ma.model.ShareItem;
import cn.at.ma.app.receiver.ChatEventListener;
import cn.at.ma.app.receiver.ItemEventListener;
import cn.at.ma.app.receiver.MeetingEventListener;
import cn.at.ma.app.receiver.ReceiverManager;
import cn.at.ma.app.user.MyShareActivity;
import cn.at.ma.app.user.ShareHelper;
import cn.at.ma.app.widget.PhotoInfo;
import cn.at.ma.app.widget.PhotoView;
import cn.at.ma.app.dialog.ItemActionDialog;
import cn.at.ma.atclass.AlertBuilder;
import cn.at.ma.atclass.MaToolbarActivity;
import cn.at.ma.net.JsonResponseHandler;
import cn.at.ma.net.tencent.QqShareListener;
import cn.at.ma.util.ApiClient;
import cn.at.ma.util.AvatarHelper;
import cn.at.ma.util.DialogHelper;
import cn.at.ma.util.ImageLoader;
import cn.at.ma.util.SettingsManager;
import cn.at.ma.util.StringUtils;
import cn.at.ma.util.TimeFormatter;
import cn.at.ma.util.ToastHelper;
import cn.at.ma.util.UserManager;
import cn.at.ma.util.ViewUtils;
import cn.at.ma.util.location.LocationInfo;
import cn.at.ma.util.location.LocationListener;
import cn.at.ma.util.location.LocationManager;

import com.daimajia.swipe.SwipeLayout;
import com.loopj.android.http.RequestParams;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Registers itself for meeting, item and chat events in onCreate and removes those listeners, plus
 * its location listener, in onDestroy. It also handles every click on the avatar, mark, action,
 * reply button, content and my-reply views.
 */
public class ShowAskActivity extends MaToolbarActivity implements View.OnClickListener, MeetingEventListener, ChatEventListener, ItemEventListener, LocationListener {
  /**
   * Gets message 1 or 2 from the touch listener and the load callbacks, depending on whether the
   * header is visible. Its postDelayed also re-enables views after a click and clears a reply's
   * unread state.
   */
  final ShowAskHandler handler = new ShowAskHandler(this);

  private UserManager loginChecker = UserManager.getInstance();
  AppSession dataManager = AppSession.getInstance();

  /**
   * Read from extras as "" plus the value, so a missing "list_type" becomes the text "null". It is
   * compared against "post", "repo", "mark" and "push" to choose the subtitle and the result
   * codes.
   */
  String listType = null;
  ItemInfo item = null;
  /**
   * Nothing in this class changes it, so every detail request asks for page 1.
   */
  private int page = 1;

  ListView listView;
  SwipeRefreshLayout refreshLayout;

  TextView contentText = null;
  private TextView replyText = null;
  ImageView backToTopView;
  View replyButton;
  View loadingView;
  /**
   * Set in initFromIntent and not on later reloads. A pull-to-refresh is therefore measured from
   * when the screen opened, and in practice it takes the fade path in onSuccess.
   */
  Long startTime;

  int screenWidth = AppConfig.screenWidth;
  /**
   * Banner height for a 16:9 ratio using integer division; for example, a width of 1080 gives 9720
   * / 16 = 607 px.
   */
  int imageHeight = screenWidth * 9 / 16;
  View headerView;

  /**
   * Remembers whether the overlay is currently shown, so onScroll only changes its visibility when
   * the state flips.
   */
  boolean overlayShown = false;

  /**
   * While a finger moves and the header is visible, sends message 2. When the finger lifts or the
   * gesture is cancelled, it schedules a check that may send message 1.
   */
  private View.OnTouchListener touchListener = new View.OnTouchListener() {
    @Override
    public final boolean onTouch(View view, final MotionEvent event) {
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          break;
        case MotionEvent.ACTION_MOVE:
          if (headerView != null && headerView.getVisibility() == View.VISIBLE) {
            handler.sendEmptyMessage(2);
          }
          break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
          // The check runs 100 ms after the lift. It sends 1 only if the header is still not
          // visible and refreshLayout.b() returns false, and it does nothing once headerView is
          // null.
          handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
              if (headerView == null) return;
              if (headerView.getVisibility() != View.VISIBLE && !refreshLayout.b()) {
                handler.sendEmptyMessage(1);
              }
            }
          }, 100);
          break;
      }
      // Returns false so the touch is not consumed and the refresh layout still handles the
      // gesture itself.
      return false;
    }
  };

  /**
   * Holds the id from the "pid" extra only until an item is loaded; from then on getPid returns
   * item.pid instead.
   */
  private String pid;
  /**
   * Becomes true on the first successful load. bindReplySection does nothing until then.
   */
  boolean dataLoaded = false;
  /**
   * Set when a tapped reply has a pending update in ReceiverManager. onResume then redraws the
   * rows once and clears it.
   */
  boolean needsRefresh = false;

  /**
   * The weak reference is set at the end of onCreate. This returns null if no instance was ever
   * created or if the activity has been collected.
   */
  public static ShowAskActivity getInstance() {
    return ActivityHolder.instance != null ? ActivityHolder.instance.get() : null;
  }

  /**
   * Requests the item and its replies for getPid(). reload is true only for pull-to-refresh: on
   * success or failure, it then calls refreshLayout.a(false) and sends message 1 if the header is
   * hidden.
   */
  private void loadData(final boolean reload) {
    RequestParams params = new RequestParams();
    params.put("pid", getPid());
    params.put("page", page);
    params.put("lang", AppConfig.language);
    params.put("area", AppConfig.area);
    params.put("type", listType);

    // Without a current location, no request is made. Instead a location is requested, and
    // onLocationChanged calls loadData(false) when one arrives. Note that x is the longitude and y
    // the latitude.
    final LocationInfo location = LocationManager.getCurrent();
    if (location != null) {
      params.put("x", location.position.getLongitude());
      params.put("y", location.position.getLatitude());
    } else {
      LocationManager.requestLocation(this, true);
      return;
    }

    ApiClient.get("https://api.service.example/itemshow", params, new JsonResponseHandler() {
      @Override
      protected final void onSuccess(JSONObject json) {
        // The parsed item replaces the previous one. The adapter's methods read the activity's
        // item field, so they always see the latest load.
        item = ItemInfo.parse(json, false);
        dataLoaded = true;
        // Hidden first, so that each load decides afresh whether the reply button should show.
        replyButton.setVisibility(View.GONE);

        Long currentTime = System.currentTimeMillis();
        Long duration = currentTime - startTime;
        // A response within 200 ms of startTime hides the loading view at once. A slower one fades
        // its alpha from 1 to 0 over 600 ms and then sets it GONE; for example, 350 ms after
        // opening takes the fade path.
        if (duration < 200) {
          loadingView.setVisibility(View.GONE);
        } else {
          ObjectAnimator ani = ObjectAnimator.ofFloat(loadingView, "alpha", 1f, 0f);
          ani.setDuration(600).addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
              loadingView.setVisibility(View.GONE);
            }
          });
          ani.start();
        }

        setTitle(R.string.details);
        // Maps post, repo, mark and push to their subtitles; any other list type, including
        // "null", gets R.string.legal.
        setSubtitle(listType.equals("post") ? R.string.posted_at : listType.equals("repo") ? R.string.replied_at :
                listType.equals("mark") ? R.string.saved_at : listType.equals("push") ? R.string.pushed_at : R.string.legal);

        if (listType.equals("post")) {
          // Result 18 is set only for the "post" list. A tapped unread reply may later replace it
          // with 19.
          setResult(18);
        }

        View view = findViewById(R.id.action);
        view.setVisibility(View.VISIBLE);
        TextView text = (TextView) findViewById(R.id.action_text);

        // The reply button is shown only to a viewer who is not the owner, when the item has no
        // secondReply and is not closed.
        if (item != null && !item.isOwner) {
          if (item.secondReply == null) {
            if (!item.closed) {
              text.setText(R.string.reply);
              replyButton.setVisibility(View.VISIBLE);
              replyButton.setOnClickListener(ShowAskActivity.this);
            }
          }
        }

        // The session is saved only for items with attachments.
        if (item != null && item.hasAttachments) {
          if (dataManager != null) {
            dataManager.save();
          }
        }

        ((TextView) view.findViewById(R.id.random)).setBackgroundResource(R.drawable.menu_item_shadow_drawable);
        view.setOnClickListener(ShowAskActivity.this);

        // The adapter is created once, on the first successful load. Its header callback binds the
        // whole item. Later loads keep the adapter and only rebind the reply section at the else
        // branch below.
        if (adapter == null) {
          adapter = new ReplyAdapter(ShowAskActivity.this) {
            @Override
            public final void setSwiped(boolean value) {
              swiped = value;
            }

            @Override
            public final boolean isClosed() {
              return item != null && item.closed;
            }

            @Override
            public final boolean canBan(ReplyInfo reply) {
              return reply.canBan;
            }

            @Override
            public final View getHeaderView() {
              // The header layout is inflated only once and reused on every later call.
              if (headerLayout == null) {
                headerLayout = LayoutInflater.from(ShowAskActivity.this).inflate(R.layout.activity_show_ask_header, null);
              }

              // Both views are looked up in the activity's own layout, not in headerLayout.
              // backToTopView is read again from headerView below when there is an image.
              headerView = findViewById(R.id.show_ask_header);
              backToTopView = (ImageView) findViewById(R.id.overlay);

              if (item != null) {
                ShowAskActivity.this.replySection = headerLayout.findViewById(R.id.reply_section_item);

                // The same avatar, title, author and time binding is applied both to the activity
                // header and to the reply section inside headerLayout.
                ShowAskActivity.this.bindItemView(headerView);
                ShowAskActivity.this.bindItemView(replySection);

                contentText = (TextView) headerLayout.findViewById(R.id.content);
                contentText.setText(StringUtils.orEmpty(item.content));
                contentText.setOnClickListener(ShowAskActivity.this);

                TextView summaryText = (TextView) headerLayout.findViewById(R.id.summary);
                TextView ownerText = (TextView) headerLayout.findViewById(R.id.owner);
                String name = AvatarHelper.getDisplayName(getBaseContext(), item.authorName);

                // Renders the display name in white inside double brackets, followed by the
                // summary in grey.
                summaryText.setText(Html.fromHtml("<font color='#ffffff'>[[" + name + "]]</font> <font color= '#acacac'>" + item.summary + "</font>"));

                ownerText.setText(name);

                TextView favText = (TextView) headerLayout.findViewById(R.id.views);
                String count = String.format(getString(R.string.views_format), Integer.toString(item.viewCount));
                favText.setText(count);

                if (item.tag != null) {
                  TextView panelText = (TextView) headerLayout.findViewById(R.id.panel_text);
                  // Only the first "|" is replaced; for example, "Food|Noodles|Hot" becomes "Food
                  // > Noodles|Hot".
                  String text = item.tag.replaceFirst("\\|", " > ");
                  panelText.setText(text);
                }

                final String imageUrl = item.imageUrl;
                // After this step the list always holds exactly one entry, which is null when the
                // item has no image.
                imageUrls.clear();
                imageUrls.add(0, imageUrl);

                if (imageUrl != null) {
                  final String thumbUrl = ImageLoader.resolveUrl(imageUrl, "ShowDetail");
                  final ImageView thumbView = (ImageView) headerLayout.findViewById(R.id.thumb);

                  backToTopView = (ImageView) ShowAskActivity.this.headerView.findViewById(R.id.overlay);

                  int bannerHeight = imageHeight;
                  int headerHeight = ShowAskActivity.this.headerView.getMeasuredHeight();
                  // Moves the overlay up by the image height minus the header's measured height.
                  // For example, a 607 px image and a 168 px header give an offset of 439, so
                  // translationY becomes -439; an unmeasured header (height 0) moves it up by the
                  // full image height.
                  int offset = bannerHeight - headerHeight;

                  ViewUtils.setSize(thumbView, screenWidth, imageHeight);
                  ViewUtils.setSize(backToTopView, screenWidth, imageHeight);

                  ViewUtils.setTranslationY(backToTopView, -offset);
                  backToTopView.setVisibility(View.GONE);

                  if (item.background != null) {
                    RelativeLayout container = (RelativeLayout) thumbView.getParent();
                    container.setBackground(ViewUtils.createBackground(item.background));
                  }

                  // Once the thumbnail request calls back, the same thumbnail URL is also
                  // displayed in the overlay, with false passed as the third argument.
                  ImageLoader.display(thumbUrl, thumbView, true, new com.c.a.b.f.c() {
                    @Override
                    public final void a(Bitmap icon) {
                      ImageLoader.display(thumbUrl, backToTopView, false);
                    }
                  });

                  thumbView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                      try {
                        // setActive(false) is called before the photo fragment opens. The bundle
                        // carries the single image URL, its view position and index 0, since the
                        // list holds only one image.
                        setActive(false);

                        PhotoInfo imageInfo = PhotoView.fromView(thumbView);
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("imageUrls", imageUrls);
                        bundle.putParcelable("clickImageInfo", imageInfo);
                        bundle.putString("back", "ShowDetail");
                        bundle.putInt("preImagePosition", 0);

                        // Reset to one entry, so that it matches imageUrls position for position.
                        imageInfos.clear();
                        imageInfos.add(imageInfo);
                        bundle.putParcelableArrayList("imageInfos", imageInfos);

                        // show the photo viewer on top of the content
                        ShowAskActivity.this.b()
                                .a()
                                .b(android.R.id.content, PhotoFragment.newInstance(bundle), "PhotoFragment")
                                .a()
                                .b();
                      } catch (Exception ex) {
                        // Any exception while opening the viewer is only printed, and the click
                        // then has no further effect.
                        ex.printStackTrace();
                      }
                    }
                  });
                }

                bindReplySection();
              }

              return headerLayout;
            }

            @Override
            public final void onDelete(final ReplyInfo target) {
              confirmText = getString(R.string.confirm_delete);
              DialogHelper.showConfirmDialog(ShowAskActivity.this, confirmText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  String query = "?rid=" + target.rid;
                  ApiClient.get("https://api.service.example/itemdel" + query, null, new JsonResponseHandler() {
                    @Override
                    protected final void onFailure(int error, String message) {
                      ToastHelper.showToast(message);
                    }

                    @Override
                    protected final void onSuccess(JSONObject json) {
                      ToastHelper.showToast(json);
                      if (item != null) {
                        if (item.secondReply != null && target.rid.equals(item.secondReply.rid)) {
                          item.secondReply = null;
                        } else {
                          if (item.replies != null) {
                            ReplyInfo itemToRemove = null;
                            // If several replies share the rid, the last one found is removed, and
                            // only that one.
                            for (ReplyInfo reply : item.replies) {
                              if (reply.rid.equals(target.rid))
                                itemToRemove = reply;
                            }
                            if (itemToRemove != null) {
                              item.replies.remove(itemToRemove);
                            }
                          }
                        }
                        refreshList();
                      }
                      replyButton.setVisibility(View.VISIBLE);
                      replyButton.setOnClickListener(ShowAskActivity.this);
                    }
                  });
                }
              }, null, true);
            }

            @Override
            public final void onBan(final ReplyInfo target) {
              ShowAskActivity.this.dialogTitle = getString(R.string.dialog_ban);
              dialogButtonText = getString(R.string.confirm_ban);

              DialogHelper.showInputDialog(ShowAskActivity.this, null, dialogTitle, dialogButtonText, "ban", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  boolean showTip = DialogHelper.tipChecked;
                  String tipMessage = DialogHelper.tipMessage;
                  RequestParams params = new RequestParams();
                  params.put("rid", target.rid);

                  // The tip flag and its description are sent only when the tip box was checked.
                  if (showTip) {
                    params.put("tip", 1);
                    params.put("desc", tipMessage);
                  }

                  ApiClient.post("https://api.service.example/itemban", params, new JsonResponseHandler() {
                    @Override
                    protected final void onFailure(int error, String message) {
                      ToastHelper.showToast(message);
                    }

                    @Override
                    protected final void onSuccess(JSONObject json) {
                      ToastHelper.showToast(json);
                      // Removes the banned reply the same way onDelete does, but does not show the
                      // reply button again.
                      if (item != null) {
                        if (item.secondReply != null && target.rid.equals(item.secondReply.rid)) {
                          item.secondReply = null;
                        } else {
                          if (item.replies != null) {
                            ReplyInfo itemToRemove = null;
                            for (ReplyInfo reply : item.replies) {
                              if (reply.rid.equals(target.rid))
                                itemToRemove = reply;
                            }
                            if (itemToRemove != null) {
                              item.replies.remove(itemToRemove);
                            }
                          }
                        }

                        refreshList();
                      }
                    }
                  });
                }
              });
            }
          };

          listView.setAdapter(adapter);
          // A tap disables the row and opens the reply with request code 10; a RESULT_OK on that
          // code triggers a reload in onActivityResult. The row is re-enabled 800 ms later.
          listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
              final ReplyInfo reply = adapter.getReply(position);

              if (reply != null) {
                view.setEnabled(false);

                // A pending update for this reply makes onResume redraw the list when the user
                // comes back.
                if (ReceiverManager.hasUpdate(reply.rid)) {
                  needsRefresh = true;
                }

                // When the viewer owns the item, their nickname is copied into the reply before it
                // is opened.
                if (item.isOwner) {
                  reply.ownerName = item.nickname;
                }

                Intent intent = new Intent(ShowAskActivity.this, ShowAtActivity.class);
                intent.putExtra("reply_id", reply.rid);
                intent.putExtra("term", item.term);
                intent.putExtra("ismeet", item.closed);
                startActivityForResult(intent, 10);

                handler.postDelayed(new Runnable() {
                  public void run() {
                    // Status 1 marks an unread reply. It is set to 0 and the row's marker
                    // background is removed; for post and repo lists, result 19 is set, and then
                    // the session is saved.
                    if (reply.status == 1) {
                      reply.status = 0;
                      view.findViewById(R.id.unread_marker).setBackgroundResource(0);

                      if (listType.equals("post") || listType.equals("repo")) {
                        setResult(19);
                      }

                      dataManager.save();
                    }

                    view.setEnabled(true);
                  }
                }, 800);
              }
            }
          });
        } else {
          // The adapter already exists, so only the reply-section views in the existing header are
          // refreshed here.
          bindReplySection();
        }

        refreshList();

        if (reload) {
          if (headerView != null && headerView.getVisibility() != View.VISIBLE) {
            handler.sendEmptyMessage(1);
          }
          refreshLayout.a(false);
        }
      }

      @Override
      protected final void onFailure(int error, String message) {
        if (reload) {
          if (headerView != null && headerView.getVisibility() != View.VISIBLE) {
            handler.sendEmptyMessage(1);
          }
          refreshLayout.a(false);
        }

        ToastHelper.showToast(message);

        closeActivity();
      }
    });
  }

  /**
   * Wraps the resolved color in a ColorDrawable and uses it as a 1 px list divider.
   */
  private void setDividerColor(int colorRedId) {
    ColorDrawable cd = new ColorDrawable(android.support.v4.content.a_2.a(this, colorRedId));
    listView.setDivider(cd);
    listView.setDividerHeight(1);
  }

  private String getPid() {
    // Uses the loaded item's id once one exists, and otherwise the id from the extras.
    return item != null ? item.pid : pid;
  }

  /**
   * These are filled just before a confirm or ban dialog is shown, and passed to DialogHelper.
   */
  String dialogTitle;
  String dialogButtonText;
  String confirmText;

  /**
   * Runs from onCreate and onNewIntent. It clears the item and restarts the load timer, then takes
   * either a whole ItemInfo from "obj" or just an id from "pid". It then sizes the banner to 16:9,
   * starts loading and clears notifications for this id.
   */
  private void initFromIntent() {
    item = null;

    replyButton = findViewById(R.id.action_button);
    loadingView = findViewById(R.id.loading_view);
    startTime = System.currentTimeMillis();

    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      // "obj" wins over "pid". When "obj" is given, the pid field keeps whatever value it had
      // before.
      if (bundle.get("obj") != null) {
        item = (ItemInfo) bundle.get("obj");
      } else if (bundle.get("pid") != null) {
        pid = bundle.getString("pid");
      }

      listType = "" + bundle.getString("list_type");
    }

    ViewUtils.setSize(findViewById(R.id.banner), screenWidth, imageHeight);

    loadData(false);
    ReceiverManager.clearNotification(getPid());

    // A "reply_id" extra opens that reply directly, without a request code, so its result does not
    // trigger a reload.
    if (bundle != null && bundle.get("reply_id") != null) {
      Intent intent = new Intent(this, ShowAtActivity.class);
      intent.putExtra("reply_id", bundle.getString("reply_id"));
      startActivity(intent);
    }
  }

  /**
   * The parameter shadows the headerView field, so each call binds only the view it is given.
   * Avatar clicks go to the avatar case in onClick.
   */
  private void bindItemView(View headerView) {
    if (item != null) {
      ImageView avatarView = (ImageView) headerView.findViewById(R.id.avatar);
      avatarView.setImageResource(AvatarHelper.getAvatarResId(item.avatarType));
      avatarView.setOnClickListener(this);

      TextView titleText = (TextView) headerView.findViewById(R.id.title);
      titleText.setText(StringUtils.orEmpty(item.title));

      TextView authorText = (TextView) headerView.findViewById(R.id.author);
      TextView timeText = (TextView) headerView.findViewById(R.id.time);
      String ownerTag = item.isOwner ? (" (" + getString(R.string.owner_tag) + ")") : "";
      authorText.setText(StringUtils.orEmpty(item.nickname) + ownerTag);
      timeText.setText(TimeFormatter.formatTime(getBaseContext(), item.createTime));
    }
  }

  /**
   * Does nothing before the first successful load. It needs headerLayout to be inflated already,
   * which getHeaderView does before calling it.
   */
  final void bindReplySection() {
    if (dataLoaded) {
      // The viewer's own reply is shown in a swipeable row inside the header. Its delete control
      // is wired only when the viewer owns the item and it is not closed.
      if (item.myReply != null) {
        View myReplySection = headerLayout.findViewById(R.id.my_reply_section);
        myReplySection.setVisibility(View.VISIBLE);

        swipeLayout = (SwipeLayout) headerLayout.findViewById(R.id.swipe);
        swipeLayout.setVisibility(View.VISIBLE);

        replyText = (TextView) headerLayout.findViewById(R.id.reply);
        replyText.setText(StringUtils.orEmpty(item.myReply.content));
        replyText.setOnClickListener(this);

        swipeLayout.setOnTouchListener(new View.OnTouchListener() {
          @Override
          public final boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
              case MotionEvent.ACTION_DOWN:
                // swiped is recomputed on every touch-down from swipeLayout.d(). The listener
                // returns false so the swipe layout still handles the gesture.
                swiped = swipeLayout.d() == com.daimajia.swipe.f.c;
                break;
            }

            return false;
          }
        });

        if (item.isOwner && !item.closed) {
          swipeLayout.a(true);
          headerLayout.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
              try {
                String query = "?rid=" + item.myReply.rid;
                ApiClient.get("https://api.service.example/itemdel" + query, null, new JsonResponseHandler() {
                  @Override
                  protected final void onFailure(int error, String message) {
                    ToastHelper.showToast(message);
                  }

                  @Override
                  protected final void onSuccess(JSONObject json) {
                    // On success it hides the section and clears myReply; the list rows are
                    // untouched, because this reply lives in the header.
                    headerLayout.findViewById(R.id.my_reply_section).setVisibility(View.GONE);
                    swipeLayout.setVisibility(View.GONE);
                    item.myReply = null;
                  }
                });
              } catch (Exception ex) {
                ex.printStackTrace();
              }
            }
          });
        } else {
          swipeLayout.a(false);
        }
      }

      ImageView markButton = (ImageView) headerLayout.findViewById(R.id.mark);
      // Owners never see the mark button. For other viewers, it shows the current state and
      // toggles through onClick.
      if (!item.isOwner) {
        markButton.setImageResource(item.marked ? R.drawable.mark : R.drawable.unmark);
        markButton.setOnClickListener(this);
      } else {
        markButton.setVisibility(View.GONE);
      }

      View banText = headerLayout.findViewById(R.id.ban_text);
      // The ban text is hidden unless the item allows editing.
      if (!item.canEdit) {
        banText.setVisibility(View.GONE);
      }

      TextView replyCountText = (TextView) headerLayout.findViewById(R.id.reply_count);
      replyCountText.setText(String.format(getString(R.string.reply_count_format), Integer.toString(item.remaining)));

      TextView timeText = (TextView) headerLayout.findViewById(R.id.remaining_time);
      long currentTime = TimeFormatter.now();
      // Splits the seconds until endTime into whole days and leftover hours. For example, 200000 s
      // gives 200000 / 86400 = 2 days, and 27200 / 3600 = 7 hours, so "2|7". After the end time,
      // -3600 s gives "0" and "-1".
      long remainingSeconds = item.endTime - currentTime;
      // whole days and the hours left over, separated by '|'
      String remaining = (int) remainingSeconds / 86400 + "|" + (int) (remainingSeconds % 86400L) / 3600;
      String[] strings = remaining.split("\\|");
      timeText.setText(String.format(getString(R.string.remaining_time_format), strings[0], strings[1]));

      TextView viewCountText = (TextView) headerLayout.findViewById(R.id.view_count);
      // Fills the view-count text from item.term.
      String count = String.format(getString(R.string.view_count_format), Integer.toString(item.term));
      viewCountText.setText(count);
    }
  }

  /**
   * Lets other classes trigger a non-refresh reload through getInstance().
   */
  public final void refresh() {
    loadData(false);
  }

  /**
   * Rows are ordered as firstReply, then secondReply, then the other replies. With no replies at
   * all the divider is white; otherwise the highlight color is used. A null item gives an empty
   * list and leaves the divider as it is. Every caller in this class runs after the adapter
   * exists.
   */
  final void refreshList() {
    ArrayList<ReplyInfo> list = new ArrayList<ReplyInfo>();
    if (item != null) {
      if (item.firstReply != null) {
        list.add(item.firstReply);
      }
      if (item.secondReply != null) {
        list.add(item.secondReply);
      }
      if (item.replies != null) {
        list.addAll(item.replies);
      }

      if (item.firstReply == null && item.secondReply == null && (item.replies == null || item.replies.isEmpty())) {
        setDividerColor(R.color.white);
      } else {
        setDividerColor(R.color.line_highlight_drawable);
      }
    }

    adapter.setData(list);
    adapter.notifyDataSetChanged();
  }

  /**
   * Opens the reply editor with request code 7. A share picked from MyShareActivity is attached as
   * "obj", and without one the reply is plain.
   */
  private void startReplyActivity(final ShareItem shareItem) {
    Intent intent = new Intent(this, CreateAtActivity.class);
    intent.putExtra("pid", item.pid);
    intent.putExtra("tid", item.tid);
    intent.putExtra("sid", item.sid);

    if (shareItem != null) {
      intent.putExtra("obj", shareItem);
    }

    intent.putExtra("reply_type", "repo");
    startActivityForResult(intent, 7);
  }

  /**
   * Offers two ways to reply. The first picks one of the user's shares with request code 9, and
   * onActivityResult then passes the chosen share to startReplyActivity. The second starts a plain
   * reply.
   */
  final void showConfirmDialog() {
    final AlertBuilder dialogBuilder = new AlertBuilder(this);
    dialogBuilder.show(dialogBuilder, R.string.reply, R.string.reply_type_pick_repo, R.string.reply_type_reply, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialogBuilder.dismiss();
        Intent intent = new Intent(ShowAskActivity.this, MyShareActivity.class);
        intent.putExtra("tid", item.tid);
        intent.putExtra("sid", item.sid);
        intent.putExtra("reply_type", "pick");

        startActivityForResult(intent, 9);
      }
    }, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialogBuilder.dismiss();
        startReplyActivity(null);
      }
    });
  }

  @Override
  public final boolean onChatMessage(ChatMessage m) {
    boolean handled = false;
    if (m.pid != null && m.pid.equals(getPid())) {
      ToastHelper.showToast(R.string.new_chat_message);
      loadData(false);
      handled = true;
    }

    return handled;
  }

  @Override
  public final boolean onMeetingEvent(MeetingEvent event) {
    boolean handled = false;
    if (event.pid != null && event.pid.equals(getPid())) {
      ToastHelper.showToast(R.string.meeting_event);
      loadData(false);
      handled = true;
    }

    return handled;
  }

  @Override
  public final boolean onItemEvent(String pid) {
    boolean handled = false;
    if (!paused && pid.equals(getPid())) {
      ToastHelper.showToast(R.string.item_updated);
      loadData(false);
      handled = true;
    }

    return handled;
  }

  @Override
  public final void setActive(boolean value) {
    active = value;
  }

  @Override
  protected final int getLayoutResId() {
    return R.layout.activity_show_ask;
  }

  /**
   * Estimates how far the list has scrolled. The result is the top row's hidden part plus the row
   * height times the first visible position, plus the whole list height once row 0 is off screen.
   * For example, position 0 with top -300 gives 300; position 2 with top -50, 120 px rows and a
   * 1600 px list gives 1600 + 50 + 240 = 1890.
   */
  public final int getScrollOffset() {
    View topChild = listView.getChildAt(0);
    if (topChild == null) {
      return 0;
    } else {
      int firstVisiblePos = listView.getFirstVisiblePosition();
      int top = topChild.getTop();

      int headerHeight = 0;

      if (firstVisiblePos > 0) {
        headerHeight = listView.getHeight();
      }

      int itemHeight = topChild.getHeight();
      return headerHeight + (-top) + itemHeight * firstVisiblePos;
    }
  }

  @Override
  protected final boolean isToolbarEnabled() {
    return false;
  }

  @Override
  public final void onLocationChanged() {
    loadData(false);
  }

  @Override
  protected void onActivityResult(int reqCode, int resCode, Intent data) {
    super.onActivityResult(reqCode, resCode, data);
    if (resCode == RESULT_OK) {
      switch (reqCode) {
        case 6:
        case 8:
        case 10:
          loadData(false);
          break;
        case 7:
          loadData(false);
          AppSessionHelper.getInstance().setNeedsRefresh(true);
          break;
        case 9:
          if (data != null) {
            Bundle bundle = data.getExtras();
            startReplyActivity((ShareItem) bundle.getSerializable("obj"));
          }
          break;
      }
    }

    // Code 10103 is passed to the Tencent SDK with a QqShareListener, whatever the result code.
    if (reqCode == 10103) {
      Tencent.onActivityResultData(reqCode, resCode, data, new QqShareListener());
    }
  }

  @Override
  public void onClick(final View v) {
    v.setEnabled(false);

    int delay = 800;

    switch (v.getId()) {
      case R.id.avatar:
        ShareHelper.share(this, item.nickname, item.avatarType, getPid(), null);
        break;
      case R.id.mark: {
        if (loginChecker.isLoggedIn(this)) {
          delay = 1800;

          RequestParams params = new RequestParams();
          params.put("pid", getPid());
          // rm=1 asks the server to remove an existing mark, so the same request toggles the mark
          // either way.
          if (item.marked) {
            params.put("rm", 1);
          }

          ApiClient.get("https://api.service.example/itemmark", params, new JsonResponseHandler() {
            @Override
            protected final void onFailure(int error, String message) {
              ToastHelper.showToast(message);
            }

            @Override
            protected final void onSuccess(JSONObject json) {
              if (item.marked) {
                ToastHelper.showToast(R.string.message_unmark_success);
                item.marked = false;
              } else {
                ToastHelper.showToast(R.string.message_mark_success, true);
                item.marked = true;
                // The session's "mark" state is set only when marking, never when unmarking.
                dataManager.setState("mark", true);
              }

              ImageView markButton = (ImageView) findViewById(R.id.mark);
              markButton.setImageResource(item.marked ? R.drawable.mark : R.drawable.unmark);
            }
          });
        }
        break;
      }
      case R.id.action: {
        if (item != null) {
          // The action dialog is anchored to the action view. Confirming clears the session and
          // returns result 4 with the item; cancelling returns result 5 with the item. Both close
          // the screen.
          new ItemActionDialog(this, getPid(), item) {
            @Override
            protected final void onConfirmed() {
              AppSession.getInstance().clear();
              Intent i = new Intent(ShowAskActivity.this, MainActivity.class);
              i.putExtra("obj", item);
              setResult(4, i);
              ShowAskActivity.this.closeActivity();
            }

            @Override
            protected final void onCancelled() {
              Intent i = new Intent(ShowAskActivity.this, MainActivity.class);
              i.putExtra("obj", item);
              setResult(5, i);
              ShowAskActivity.this.closeActivity();
            }
          }.show(findViewById(R.id.action));
        }
        break;
      }
      case R.id.action_button:
        if (loginChecker.isLoggedIn(this)) {
          if (loginChecker.isVerified(this)) {
            final String tid = item.tid;
            // A tid that does not start with "12" goes straight to the editor, for example "3401".
            // A tid such as "1203" gets the reply-type choice instead, preceded by a tip dialog
            // until the user ticks its checkbox.
            if (!tid.startsWith("12")) {
              startReplyActivity(null);
            } else if (SettingsManager.getInstance().isTipShown()) {
              showConfirmDialog();
            } else {
              final AlertBuilder dialogBuilder = new AlertBuilder(this);
              dialogBuilder.show(dialogBuilder, R.string.well_optional, R.string.tips_reply, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  ViewGroup view = (ViewGroup) v.getParent();
                  // The checkbox is found in the parent of the clicked button, so it must sit in
                  // the same view group as that button.
                  CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                  if (checkBox.isChecked()) {
                    SettingsManager.getInstance().markTipShown();
                  }

                  dialogBuilder.dismiss();
                  showConfirmDialog();
                }
              });
            }
          }
        }
        break;
      case R.id.content:
        // Switches between 4 and 100 lines; any value other than 4 collapses the text to 4.
        contentText.setMaxLines(contentText.getMaxLines() == 4 ? 100 : 4);
        break;
      case R.id.reply:
        replyText.setMaxLines(replyText.getMaxLines() == 2 ? 100 : 2);
        break;
    }

    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        v.setEnabled(true);
      }
    }, delay);
  }

  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);

    refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
    // The listener passed to refreshLayout.a starts a load with reload set to true.
    refreshLayout.a(new int[]{R.color.refresh_progress_3});
    refreshLayout.a(new android.support.v4.widget.ag() {
      @Override
      public final void a() {
        loadData(true);
      }
    });

    refreshLayout.setOnTouchListener(touchListener);

    listView = (ListView) refreshLayout.findViewById(R.id.list);
    // Over-scroll is disabled on the list.
    listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public final void onScrollStateChanged(AbsListView absListView, int scrollState) {
      }

      @Override
      public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The overlay becomes visible once the scroll offset passes the banner height, and turns
        // INVISIBLE again below it. overlayShown prevents repeated visibility changes while
        // scrolling.
        boolean scrollToTop = getScrollOffset() > imageHeight;

        if (scrollToTop && backToTopView != null) {
          if (!overlayShown) {
            backToTopView.setVisibility(View.VISIBLE);
            overlayShown = true;
          }
        } else if (backToTopView != null && overlayShown) {
          backToTopView.setVisibility(View.INVISIBLE);
          overlayShown = false;
        }
      }
    });

    initFromIntent();

    ReceiverManager.addListener((MeetingEventListener) this);
    ReceiverManager.addListener((ItemEventListener) this);
    ReceiverManager.addListener((ChatEventListener) this);

    ActivityHolder.instance = new WeakReference<ShowAskActivity>(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    ReceiverManager.removeListener((MeetingEventListener) this);
    ReceiverManager.removeListener((ItemEventListener) this);
    ReceiverManager.removeListener((ChatEventListener) this);

    LocationManager.removeListener((LocationListener) this);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    setIntent(intent);
    initFromIntent();
  }

  @Override
  protected void onResume() {
    super.onResume();

    if (needsRefresh) {
      needsRefresh = false;
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * Assigned in bindReplySection when the item has a reply by the viewer; the delete callback
   * hides it again.
   */
  SwipeLayout swipeLayout;

  /**
   * Null until the first successful load creates it in loadData.
   */
  ReplyAdapter adapter = null;
  View headerLayout = null;
  View replySection;
  /**
   * Both lists are refilled each time the header is bound and handed to the photo viewer when the
   * image is tapped.
   */
  ArrayList<String> imageUrls = new ArrayList<>();
  ArrayList<PhotoInfo> imageInfos = new ArrayList<>();

}
