/*
 * Shows one posted item in detail: it fetches the item from the itemshow endpoint along with the
 * device location, then fills a header (image, title, price, countdown, pinned reply) and a reply
 * list served by an ItemListAdapter. Data enters through initFromIntent, which reads the intent
 * extras and calls loadItem. A successful response to loadItem builds or reuses the adapter, binds
 * the header through bindTopSection and bindHeader, and rebuilds the list in refreshReplies.
 * Pull-to-refresh, results from child screens and PushDispatcher events whose pid matches getPid
 * all lead back to loadItem. Scroll and touch listeners show or hide a top copy of the header
 * image and send messages to a DetailHandler.
 */
package cn.at.ma.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.at.ma.AppConfig;
import cn.at.ma.R;
import cn.at.ma.app.chat.ChatMessage;
import cn.at.ma.app.meet.MeetEvent;
import cn.at.ma.app.menu.ItemActionDialog;
import cn.at.ma.app.receiver.ChatInterceptor;
import cn.at.ma.app.receiver.MeetingInterceptor;
import cn.at.ma.app.receiver.PushDispatcher;
import cn.at.ma.app.receiver.RepoListener;
import cn.at.ma.app.user.UserDetailApi;
import cn.at.ma.app.user.UserManager;
import cn.at.ma.app.widget.PhotoView;
import cn.at.ma.app.widget.PhotoViewState;
import cn.at.ma.atclass.MaToolbarActivity;
import cn.at.ma.model.AskDraft;
import cn.at.ma.model.AtDraft;
import cn.at.ma.response.CachedJsonHandler;
import cn.at.ma.share.QqShareListener;
import cn.at.ma.util.DialogUtils;
import cn.at.ma.util.FormatUtils;
import cn.at.ma.util.HttpHelper;
import cn.at.ma.util.ImageHelper;
import cn.at.ma.util.StringUtils;
import cn.at.ma.util.TimeUtils;
import cn.at.ma.util.ToastUtils;
import cn.at.ma.util.ViewUtils;
import cn.at.ma.settings.location.LocationCallback;
import cn.at.ma.settings.location.LocationHelper;
import cn.at.ma.settings.location.LocationInfo;

import com.daimajia.swipe.SwipeLayout;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;

import java.util.ArrayList;

public class ShowDetailActivity extends MaToolbarActivity implements View.OnClickListener, ChatInterceptor, MeetingInterceptor, RepoListener, LocationCallback {
    /**
     * Set at the end of onCreate and returned by getInstance, so other code can reach the detail
     * screen that was created most recently.
     */
    private static ShowDetailActivity instance;

    SwipeRefreshLayout refreshLayout;
    View replyEntry, progressView;
    /**
     * Taken when initFromIntent runs; loadItem compares it with the response time to decide
     * between hiding the progress view at once and fading it out.
     */
    Long startTime;
    View topContainer;
    View infoView;
    ImageView topImage;
    /**
     * Pid taken from the intent when no "obj" item was passed; getPid falls back to it only while
     * item is null.
     */
    private String pid;
    String confirmTitle, confirmMessage, deleteTitle;
    SwipeLayout swipeLayout;
    ListView listView;

    /**
     * Receives numbered messages: 2 while the finger moves with the top container visible, and 1
     * once the gesture ends or a refresh finishes with the container hidden.
     */
    final DetailHandler handler = new DetailHandler(this);

    private UserManager userManager = UserManager.getInstance();
    /**
     * Looked up again in onResume, because the instance captured at construction may not exist yet
     * when the screen is opened from a notification.
     */
    ProfileFragment profile = ProfileFragment.getInstance();

    /**
     * Sent as the "type" request parameter and used to pick the toolbar title and the result codes
     * 16 and 17.
     */
    String listType = null;
    AskDraft item = null;
    /**
     * Sent as "page" with every itemshow request; nothing in this class changes it from 1.
     */
    private int page = 1;
    TextView contentText = null;
    private TextView pinnedText = null;

    int imageWidth = AppConfig.screenWidth;
    /**
     * Header images use a 16:9 box the width of the screen, with integer division: a 1080 px
     * screen gives 1080 * 9 / 16 = 607 px.
     */
    int imageHeight = imageWidth * 9 / 16;
    /**
     * Remembers whether topImage is currently shown, so that onScroll changes its visibility only
     * when the scroll offset crosses imageHeight and not on every scroll event.
     */
    boolean topVisible = false;

    /**
     * Installed on the SwipeRefreshLayout. It only sends handler messages and returns false, so
     * the refresh layout and the list still receive every touch.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    if (topContainer != null && topContainer.getVisibility() == View.VISIBLE) {
                        // Message 2 can be sent many times during one drag, once for each move
                        // event while the top container is visible.
                        handler.sendEmptyMessage(2);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The 100 ms delay lets the gesture settle before the check. Message 1 is sent
                    // only if the container is still hidden and no refresh has started; a refresh
                    // sends message 1 itself when it finishes.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            if (topContainer == null) return;
                            if (topContainer.getVisibility() != View.VISIBLE && !refreshLayout.isRefreshing()) {
                                handler.sendEmptyMessage(1);
                            }
                        }
                    }, 100);
                    break;
            }
            return false;
        }
    };

    /**
     * loaded turns true on the first successful response and gates bindHeader. needRefresh is set
     * when a tapped reply had pending chat counts, and makes onResume redraw the list.
     */
    boolean loaded = false, needRefresh = false;
    ItemListAdapter adapter = null;

    View headerLayout = null;

    /**
     * Reused for every image viewer launch; both lists are cleared and refilled with the single
     * current image before each launch.
     */
    ArrayList<String> imageUrls = new ArrayList<>();
    ArrayList<PhotoViewState> imageInfos = new ArrayList<>();

    /**
     * Fills the avatar icon, title, nickname (with a "me" suffix on own items) and full date into
     * any view that uses these ids. bindTopSection calls it on both the top container and the
     * header info block, so the two show the same data. It does nothing while item is null.
     */
    private void bindItemInfo(View headView) {
        if (item != null) {
            ImageView icon = (ImageView) headView.findViewById(R.id.iv_avatar);
            icon.setImageResource(FormatUtils.getIconForType(item.type));
            icon.setOnClickListener(this);

            ((TextView) headView.findViewById(R.id.tv_title)).setText(StringUtils.trimOrEmpty(item.title));
            ((TextView) headView.findViewById(R.id.time_text)).setText(StringUtils.trimOrEmpty(item.nickname) + (item.mine ? " (" + getString(R.string.user_me) + ")" : ""));
            ((TextView) headView.findViewById(R.id.tv_time)).setText(TimeUtils.formatFullDate(getBaseContext(), item.time));
        }
    }

    /**
     * Builds the itemshow query from the pid, page, language, area, list type and location. The
     * request is sent only when a location is known; otherwise the activity registers as a
     * location callback. The refresh flag is true only for pull-to-refresh, so only that path
     * stops the spinner and may send handler message 1.
     */
    private void loadItem(final boolean refresh) {
        RequestParams params = new RequestParams();
        params.put("pid", getPid());
        params.put("page", page);
        params.put("lang", AppConfig.lang);
        params.put("area", AppConfig.area);
        params.put("type", listType);
        LocationInfo locationInfo = LocationHelper.getLocationInfo();
        // Without a LocationInfo no request is sent, and the list keeps whatever it showed before.
        if (locationInfo != null) {
            params.put("x", locationInfo.point.getX());
            params.put("y", locationInfo.point.getY());
            HttpHelper.asyncGet("https://api.service.example/itemshow", params, new CachedJsonHandler() {
                @Override
                protected final void onError(int errCode, String errMsg) {
                    // The refresh cleanup happens before closeActivity, so the spinner stops even
                    // though the screen is closing.
                    if (refresh){
                        if (topContainer != null && topContainer.getVisibility() != View.VISIBLE) {
                            handler.sendEmptyMessage(1);
                        }
                        refreshLayout.setRefreshing(false);
                    }
                    ToastUtils.showResourceToast(errMsg);
                    // Every error closes the screen after showing the message, including errors
                    // during a pull-to-refresh of an item that had already loaded.
                    closeActivity();
                }

                @Override
                protected final void onJsonSuccess(JSONObject object) {
                    // The parsed response replaces the intent item, so from here on getPid returns
                    // the server's pid.
                    item = AskDraft.fromJson(object, false);

                    loaded = true;
                    // The reply entry is hidden on every load and shown again below only when the
                    // user may reply.
                    replyEntry.setVisibility(View.GONE);
                    Long now = System.currentTimeMillis();
                    // Keeps the spinner from flickering: a response after 150 ms hides it at once,
                    // while one after 500 ms fades its alpha from 1 to 0 over 600 ms and sets it
                    // to GONE when the animation ends.
                    if (now - startTime < 200) {
                        progressView.setVisibility(View.GONE);
                    }else{
                        ObjectAnimator animator = ObjectAnimator.ofFloat(progressView, "alpha", 1f, 0f);
                        animator.setDuration(600).addListener(new AnimatorListenerAdapter(){
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                progressView.setVisibility(View.GONE);
                            }
                        });
                        animator.start();
                    }
                    setTitle(R.string.detail_title);
                    // Maps the list type to a title: post to menu_publish, repo to menu_meetup,
                    // mark to menu_mark, push to action_log, and any other value to discovery.
                    setToolbarTitle(listType.equals("post") ? R.string.menu_publish : listType.equals("repo") ? R.string.menu_meetup : listType.equals("mark") ? R.string.menu_mark : listType.equals("push") ? R.string.action_log : R.string.discovery);
                    if (listType.equals("post")) {
                        // Result code 16 is set on every successful load of an item opened from
                        // the "post" list, even if nothing changed.
                        setResult(16);
                    }
                    View actionBar = findViewById(R.id.action_bar);
                    actionBar.setVisibility(View.VISIBLE);
                    TextView add = (TextView) findViewById(R.id.add_text);
                    // replyEntry is the add_layout reply entry. It was hidden above and is shown
                    // again only for someone else's non-meet item that has no reply from this
                    // user.
                    if (item != null && !item.mine && item.myReply == null && !item.meet){
                        add.setText(R.string.action_reply);
                        replyEntry.setVisibility(View.VISIBLE);
                        replyEntry.setOnClickListener(ShowDetailActivity.this);
                    }

                    // When the item reports loginRequired, the profile badges are recounted after
                    // the load.
                    if (item != null && item.loginRequired) {
                        profile.refreshBadgeCounts();
                    }

                    ((TextView) actionBar.findViewById(R.id.action_more)).setBackgroundResource(R.drawable.ic_actionbar_more);
                    // The whole action bar is a click target; onClick opens the ItemActionDialog
                    // for it once item is loaded.
                    actionBar.setOnClickListener(ShowDetailActivity.this);

                    // The adapter and the item click listener are created only on the first
                    // successful load. Later loads reuse them and only rebind the header through
                    // bindHeader.
                    if (null == adapter) {
                        adapter = new ItemListAdapter(ShowDetailActivity.this) {
                            @Override
                            public final void setTouchDown(boolean down) {
                                // Stores the adapter's touch state in touchDown, the same flag the
                                // pinned reply's swipe listener writes in bindHeader.
                                touchDown = down;
                            }

                            @Override
                            public boolean isLocked() {
                                // Replies are reported as locked whenever the current item is a
                                // meet item; this follows item, so a reload that changes meet
                                // changes the answer.
                                return item != null && item.meet;
                            }

                            @Override
                            public final boolean isMarked(AtDraft reply) {
                                return reply.marked;
                            }

                            @Override
                            public View createHeaderView() {
                                // header_detail is inflated once and kept in headerLayout. Each
                                // call rebinds the top section into that same view rather than
                                // building a new one.
                                if (headerLayout == null) {
                                    headerLayout = LayoutInflater.from(ShowDetailActivity.this).inflate(R.layout.header_detail, null);
                                }
                                bindTopSection();
                                return headerLayout;
                            }

                            @Override
                            public final void onDeleteReply(final AtDraft reply) {
                                deleteTitle = getString(R.string.action_delete);
                                DialogUtils.showConfirmDialog(ShowDetailActivity.this, deleteTitle, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The reply id is appended to the URL by hand, and the
                                        // request is sent with no RequestParams.
                                        String params = "?rid=" + reply.rid;
                                        HttpHelper.asyncGet("https://api.service.example/itemdelete" + params, null, new CachedJsonHandler() {
                                            @Override
                                            protected final void onError(int errCode, String errMsg) {
                                                ToastUtils.showResourceToast(errMsg);
                                            }
                                            @Override
                                            protected final void onJsonSuccess(JSONObject object) {
                                                ToastUtils.showErrorToast(object);
                                                removeReply(reply);
                                                // After the user's own reply is deleted, the reply
                                                // entry is shown again so a new reply can be
                                                // written.
                                                replyEntry.setVisibility(View.VISIBLE);
                                            }
                                        });
                                    }
                                }, null, true);
                            }

                            @Override
                            public final void onBanReply(final AtDraft reply) {
                                confirmTitle = getString(R.string.block_user_topic);
                                confirmMessage = getString(R.string.block_topic_confirm);

                                DialogUtils.showTipDialog(ShowDetailActivity.this, null, confirmTitle, confirmMessage, "ban", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The checkbox state and the warning text are read from
                                        // static fields of DialogUtils, which the tip dialog fills
                                        // before it calls this listener.
                                        boolean sendWarning = DialogUtils.tipChecked;
                                        String message = DialogUtils.tipText;
                                        RequestParams params = new RequestParams();
                                        params.put("rid", reply.rid);
                                        // tip=1 and desc are sent only when the warning box is
                                        // checked; otherwise the request carries just the reply
                                        // id.
                                        if (sendWarning) {
                                            params.put("tip", 1);
                                            params.put("desc", message);
                                        }
                                        HttpHelper.asyncPost("https://api.service.example/itemban", params, new CachedJsonHandler() {
                                            @Override
                                            protected final void onError(int errCode, String errMsg) {
                                                ToastUtils.showResourceToast(errMsg);
                                            }

                                            @Override
                                            protected final void onJsonSuccess(JSONObject object) {
                                                ToastUtils.showErrorToast(object);
                                                removeReply(reply);
                                            }
                                        });
                                    }
                                });
                            }
                        };
                        // Setting the adapter lets ItemListAdapter ask for its header through
                        // createHeaderView, which binds the top section.
                        listView.setAdapter(adapter);

                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public final void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                                final AtDraft reply = adapter.getItemData(position);
                                if (reply != null) {
                                    // The row stays disabled for 800 ms, so a quick second tap
                                    // cannot open a second chat screen.
                                    view.setEnabled(false);

                                    // Pending chat counts for this reply mean its row should be
                                    // redrawn on return; onResume uses needRefresh to call
                                    // notifyDataSetChanged.
                                    if (PushDispatcher.hasChatCount(reply.rid)) {
                                        needRefresh = true;
                                    }

                                    // On the user's own item, the reply's ownerPid is set to the
                                    // item's nickname before the chat screen opens.
                                    if (item.mine) {
                                        reply.ownerPid = item.nickname;
                                    }
                                    Intent intent = new Intent(ShowDetailActivity.this, ShowChatActivity.class);
                                    intent.putExtra("reply_id", reply.rid);
                                    intent.putExtra("ismeet", item.meet);
                                    // Request code 8 sends the result to onActivityResult, which
                                    // reloads the item when the chat screen returns RESULT_OK.
                                    startActivityForResult(intent, 8);

                                    // Clearing the unread state only after the 800 ms delay leaves
                                    // the row's highlight in place until the chat screen has had
                                    // time to open.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public final void run() {
                                            if (reply.unread == 1) {
                                                reply.unread = 0;
                                                view.findViewById(R.id.item_container).setBackgroundResource(0);
                                                // Result code 17 is set only for the post and repo
                                                // lists, when a reply that was unread has been
                                                // opened.
                                                if (listType.equals("post") || listType.equals("repo")) {
                                                    setResult(17);
                                                }
                                                profile.refreshBadgeCounts();
                                            }
                                            view.setEnabled(true);
                                        }
                                    }, 800);
                                }
                            }
                        });
                    }else{
                        // On later loads the header already exists, so it is only rebound here;
                        // the first load binds it through createHeaderView.
                        bindHeader();
                    }
                    // Runs on every successful load, after the adapter exists, because
                    // refreshReplies calls methods on the adapter.
                    refreshReplies();
                    // Matches the error path: it stops the refresh spinner and sends message 1 if
                    // the top container is hidden.
                    if (refresh){
                        if (topContainer != null && topContainer.getVisibility() != View.VISIBLE) {
                            handler.sendEmptyMessage(1);
                        }
                        refreshLayout.setRefreshing(false);
                    }
                }
            });
        }else {
            // Registers for a location update; the request is not retried here, only when some
            // later call reaches loadItem.
            LocationHelper.addCallback(this, true);
        }
    }

    /**
     * Sets a one-pixel list divider in the given color resource.
     */
    private void setDividerColor(int id) {
        listView.setDivider(new ColorDrawable(ContextCompat.getColor(this, id)));
        listView.setDividerHeight(1);
    }

    /**
     * Returns the activity saved in onCreate, or null if no detail screen has been created in this
     * process.
     */
    public static ShowDetailActivity getInstance() {
        return instance;
    }

    /**
     * Prefers the pid of the loaded or passed item and falls back to the pid extra. It is null
     * when neither is present.
     */
    private String getPid() {
        return item != null ? item.pid : pid;
    }

    /**
     * Resets the screen from the current intent and starts loading. onCreate calls it, and so does
     * onNewIntent after setIntent. An "obj" extra takes priority over a bare "pid". A "reply_id"
     * extra also opens that reply's chat screen straight away.
     */
    private void initFromIntent() {
        item = null;
        replyEntry = findViewById(R.id.add_layout);
        progressView = findViewById(R.id.flow_layout);
        startTime = System.currentTimeMillis();
        Bundle args = getIntent().getExtras();
        if (args != null) {
            // A full item passed as "obj" gives the header data at once; the pid extra is then
            // ignored.
            if (args.get("obj") != null) {
                item = (AskDraft) args.get("obj");
            } else if (args.get("pid") != null) {
                pid = args.getString("pid");
            }
            // Joining with "" turns a missing list_type extra into the text "null" instead of
            // null.
            listType = "" + args.getString("list_type");
        }
        // The header image frame gets the same 16:9 size as the images placed in it later.
        ViewUtils.setSize(findViewById(R.id.header_image_layout), imageWidth, imageHeight);
        // loadItem runs before the pending repo count is cleared, but the request is asynchronous,
        // so getPid on the next line still reads the intent's item or pid.
        loadItem(false);

        // Clears the pending repo count for this pid from PushDispatcher.
        PushDispatcher.clearRepoCount(getPid());
        // When the intent names a reply, its chat screen opens on top of this one without a result
        // code, so closing it does not trigger a reload.
        if (args != null && args.get("reply_id") != null){
            Intent intent = new Intent(this, ShowChatActivity.class);
            intent.putExtra("reply_id", args.getString("reply_id"));
            startActivity(intent);
        }
    }

    /**
     * Fills the header parts that change with each load: the pinned reply, the mark star, the
     * location action, the people count, the countdown and the join count. It needs headerLayout
     * to be inflated, and does nothing until the first successful load.
     */
    final void bindHeader() {
        // Before the first successful load, item may still be null, so the flag keeps this method
        // from reading it.
        if (loaded) {
            if (item.pinned != null){
                headerLayout.findViewById(R.id.top_layout).setVisibility(View.VISIBLE);
                swipeLayout = (SwipeLayout)headerLayout.findViewById(R.id.end_layout);
                swipeLayout.setVisibility(View.VISIBLE);
                pinnedText = (TextView)headerLayout.findViewById(R.id.text);
                pinnedText.setText(StringUtils.trimOrEmpty(item.pinned.content));
                pinnedText.setOnClickListener(ShowDetailActivity.this);

                // touchDown becomes true only when a touch starts while the pinned row is closed.
                // The listener returns false, so the SwipeLayout still handles the gesture.
                swipeLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                touchDown = swipeLayout.getOpenStatus() == SwipeLayout.Status.Close;
                                break;
                        }
                        return false;
                    }
                });

                // The pinned reply can be swiped open only on the user's own non-meet item; the
                // remove view it reveals deletes the pinned reply.
                if (item.mine && !item.meet){
                    swipeLayout.setSwipeEnabled(true);
                    headerLayout.findViewById(R.id.remove_view).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // The pinned reply's id is sent in the query string, the same way
                                // onDeleteReply sends it.
                                String params = "?rid=" + item.pinned.rid;
                                HttpHelper.asyncGet("https://api.service.example/itemdelete" + params, null, new CachedJsonHandler() {
                                    @Override
                                    protected void onError(int errCode, String errMsg) {
                                        ToastUtils.showResourceToast(errMsg);
                                    }

                                    @Override
                                    protected void onJsonSuccess(JSONObject object) {
                                        // On success both the pinned section and its swipe row are
                                        // hidden; item.pinned keeps its value until the next load.
                                        headerLayout.findViewById(R.id.top_layout).setVisibility(View.GONE);
                                        swipeLayout.setVisibility(View.GONE);
                                    }
                                });
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    });
                }else {
                    swipeLayout.setSwipeEnabled(false);
                }
            }

            ImageView markAction = (ImageView)headerLayout.findViewById(R.id.action_mark);
            // The mark star appears only on other people's items, filled or unfilled according to
            // item.marked; the action_mark case in onClick flips it.
            if (!item.mine){
                markAction.setImageResource(item.marked ? R.drawable.ic_actionbar_star : R.drawable.ic_actionbar_start);
                markAction.setOnClickListener(ShowDetailActivity.this);
            }else{
                markAction.setVisibility(View.GONE);
            }
            View locationView = headerLayout.findViewById(R.id.action_location);
            // The location action is hidden when the item has no countdown and is not made visible
            // again in this method.
            if (!item.showCountdown){
                locationView.setVisibility(View.GONE);
            }
            ((TextView) headerLayout.findViewById(R.id.action_keywords)).setText(String.format(getString(R.string.join_people_count), item.peopleCount));

            TextView countView = (TextView) headerLayout.findViewById(R.id.action_countdown);
            long now = TimeUtils.nowSeconds();
            long limitTime = item.endTime;
            // Seconds left until endTime, split into whole days and leftover hours. For example,
            // 183600 s gives 183600 / 86400 = 2 days and (183600 % 86400) / 3600 = 10800 / 3600 =
            // 3 hours.
            long timeLeft = limitTime - now;
            // days | remaining hours
            String[] times = ((int) timeLeft / 86400 + "|" + (int) (timeLeft % 86400L) / 3600).split("\\|");
            countView.setText(String.format(getString(R.string.join_limit), times[0], times[1]));
            TextView joinView = (TextView) headerLayout.findViewById(R.id.action_chatting);
            int meetCount = item.meetCount;
            // Zero meets shows the no_join_sign text instead of a count.
            if (meetCount == 0){
                joinView.setText(R.string.no_join_sign);
            }else {
                joinView.setText(String.format(getString(R.string.with_reply_count), meetCount));
            }
        }
    }

    /**
     * Binds the static part of the header into headerLayout: the item info in both the top
     * container and the info block, the content text, price and location, reply count, category
     * and image. It ends by calling bindHeader. createHeaderView calls it, so headerLayout must be
     * inflated first.
     */
    private void bindTopSection() {
        topContainer = findViewById(R.id.top_container);
        topImage = (ImageView) findViewById(R.id.top_image);
        if (item != null) {
            infoView = headerLayout.findViewById(R.id.info_layout);
            // The same item info goes into the top container and the header info block, so both
            // show the same data.
            bindItemInfo(topContainer);
            bindItemInfo(infoView);

            contentText = (TextView) headerLayout.findViewById(R.id.tv_content);
            contentText.setText(StringUtils.trimOrEmpty(item.content));
            contentText.setOnClickListener(ShowDetailActivity.this);

            TextView locationText = (TextView) headerLayout.findViewById(R.id.top_text);
            TextView topText = (TextView) headerLayout.findViewById(R.id.tv_top_text);

            String price = FormatUtils.formatCount(getBaseContext(), item.coins);
            // The price is shown in white inside double brackets and the location in grey, built
            // as an HTML string.
            locationText.setText(Html.fromHtml("<font color='#ffffff'>[[" + (price) + "]]</font> <font color= '#acacac'>" + item.location + "</font>"));
            topText.setText(price);

            TextView replyView = (TextView) headerLayout.findViewById(R.id.tv_reply_count);
            replyView.setText(String.format(getString(R.string.reply_count), item.replyCount));

            // Only the first "|" becomes " > ", so "Food|Noodles|Hot" is shown as "Food >
            // Noodles|Hot".
            if (item.category != null){
                ((TextView) headerLayout.findViewById(R.id.tv_category)).setText(item.category.replaceFirst("\\|", " > "));
            }

            if (item != null) {
                String url = item.imageUrl;
                // The list holds only the current URL (null included), so it is the entry the viewer
                // opens with preImagePosition 0.
                imageUrls.clear();
                imageUrls.add(0, url);
                if (null != url) {
                    final String imageUrl = ImageHelper.subDirPath(url, "ShowDetail");
                    final ImageView imageView = (ImageView) headerLayout.findViewById(R.id.item_image);
                    topImage = (ImageView) topContainer.findViewById(R.id.top_image);
                    // delta is how much taller the 16:9 image is than the measured top container.
                    // For example, a 607 px image in a 200 px container gives a delta of 407.
                    int delta = imageHeight - topContainer.getMeasuredHeight();

                    ViewUtils.setSize(imageView, imageWidth, imageHeight);
                    ViewUtils.setSize(topImage, imageWidth, imageHeight);
                    // A top margin of -delta shifts the copy up so its bottom lines up with the
                    // container's measured bottom edge: -407 + 607 = 200 in the example above.
                    ViewUtils.setTopMargin(topImage, -delta);
                    topImage.setVisibility(View.GONE);
                    if (item.color != null){
                        RelativeLayout layout = (RelativeLayout) imageView.getParent();
                        layout.setBackground(ViewUtils.colorFromHex(item.color));
                    }

                    // The top copy is loaded only after the header image finishes loading, so it
                    // always shows the same picture.
                    ImageHelper.display(imageUrl, imageView, true, new SimpleImageLoadingListener() {
                        @Override
                        public final void onLoadingComplete(String uri, View view, Bitmap bitmap) {
                            ImageHelper.display(imageUrl, topImage, false);
                        }
                    });
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // Swiping is turned off while the photo viewer is open.
                                setSwipeEnabled(false);
                                // 将当前点击的图片传递到viewpager
                                PhotoViewState clickImageInfo = PhotoView.captureState(imageView);
                                Bundle bundle = new Bundle();
                                bundle.putStringArrayList("imageUrls", imageUrls);
                                bundle.putParcelable("clickImageInfo", clickImageInfo);
                                bundle.putString("back", "ShowDetail");
                                bundle.putInt("preImagePosition", 0);
                                imageInfos.clear();
                                imageInfos.add(clickImageInfo);
                                bundle.putParcelableArrayList("imageInfos", imageInfos);

                                // The viewer fragment is added over the whole content area and
                                // pushed on the back stack, so Back closes it and returns to this
                                // screen.
                                getSupportFragmentManager().beginTransaction().add(android.R.id.content, PhotoViewerFragment.newInstance(bundle), "PhotoFragment").addToBackStack(null).commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }

            bindHeader();
        }
    }

    /**
     * Rebuilds the adapter's rows in a fixed order: the lead reply, then the user's own reply,
     * then the rest. The divider color tells apart an item with replies from an empty one. The
     * adapter must exist, so this runs only after the first successful load.
     */
    final void refreshReplies() {
        ArrayList<AtDraft> items = new ArrayList<AtDraft>();
        if (item != null) {
            if (item.leadReply != null) {
                items.add(item.leadReply);
            }
            if (item.myReply != null) {
                items.add(item.myReply);
            }
            if (item.replies != null) {
                items.addAll(item.replies);
            }
            // With no lead reply, no own reply and an empty reply list, the divider takes the
            // background gray so it does not show.
            if (item.leadReply != null || item.myReply != null || !item.replies.isEmpty()) {
                setDividerColor(R.color.list_divider_color);
            } else {
                setDividerColor(R.color.bg_gray);
            }
        }
        // An empty list is still passed, so the adapter drops rows left from an earlier load.
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Removes a reply after a delete or ban. A match on the user's own reply clears myReply;
     * otherwise the reply list is searched by rid. The rows are rebuilt either way.
     */
    private void removeReply(AtDraft reply) {
        if (item != null) {
            if (item.myReply != null && reply.rid.equals(item.myReply.rid)) {
                item.myReply = null;
            } else if (item.replies != null) {
                AtDraft found = null;
                // The loop does not stop at a match, so when rids repeat the last match is
                // removed, and only that one.
                for (AtDraft draft : item.replies) {
                    if (draft.rid.equals(reply.rid)) {
                        found = draft;
                    }
                }
                if (found != null) {
                    item.replies.remove(found);
                }
            }
            refreshReplies();
        }
    }

    /**
     * Returns whether the meet event's pid matched this item; only a match shows a toast and
     * reloads.
     */
    @Override
    public boolean consume(MeetEvent event) {
        // Compares with getPid, so an event can match before the item has loaded.
        boolean match = event.pid != null && event.pid.equals(getPid());
        if (match) {
            ToastUtils.showToast(R.string.onmeeting_label);
            loadItem(false);
        }
        return match;
    }

    /**
     * Repo update from PushDispatcher. It is ignored while the activity is paused, and only a
     * matching pid shows a toast and reloads.
     */
    @Override
    public boolean handle(String pid) {
        boolean match = !paused && pid.equals(getPid());
        if (match) {
            ToastUtils.showToast(R.string.read_meeting_label2);
            loadItem(false);
        }
        return match;
    }

    /**
     * Stores the flag in swipeEnabled; the image click sets it to false before opening the viewer.
     */
    @Override
    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    /**
     * A chat message for this item's pid shows a toast and reloads; the return value says whether
     * it matched.
     */
    @Override
    public boolean consume(ChatMessage chatMessage) {
        boolean match = chatMessage.pid != null && chatMessage.pid.equals(getPid());
        if (match) {
            ToastUtils.showToast(R.string.read_meeting_label);
            loadItem(false);
        }
        return match;
    }

    @Override
    protected final int getContentLayoutId() {
        return R.layout.activity_show_detail;
    }

    @Override
    protected final boolean usesScrollView() {
        return false;
    }

    /**
     * Any call reloads the item without the pull-to-refresh cleanup.
     */
    @Override
    public void onUpdate() {
        loadItem(false);
    }

    /**
     * Estimates how far the list has scrolled, using the first child's height for every row above
     * it. At position 0 with the child's top at -120 it returns 120. At position 3, with a list
     * height of 800, a child height of 200 and top -50, it returns 800 + 50 + 600 = 1450. An empty
     * list returns 0.
     */
    public final int getListScrollOffset() {
        int scrollY = 0;
        View firstChild = listView.getChildAt(0);
        if (firstChild != null) {
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            int top = firstChild.getTop();
            // Once the first row has left the screen, the whole list height is added, so the
            // offset goes past imageHeight and the top image stays shown.
            if (firstVisiblePosition > 0) scrollY = listView.getHeight();
            scrollY = scrollY - top + firstVisiblePosition * firstChild.getHeight();
        }
        return scrollY;
    }

    /**
     * Reloads the item when a child screen returns RESULT_OK for request codes 6, 7 or 8. Code 6
     * is the reply editor and code 8 is the chat screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 6:
                case 7:
                case 8:
                    loadItem(false);
                    break;
            }
        }

        // Request code 10103 is passed to the Tencent SDK with a QqShareListener, whatever its
        // result code.
        if (requestCode == 10103) {
            Tencent.onActivityResultData(requestCode, resultCode, data, new QqShareListener());
        }
    }

    /**
     * Handles every click registered with this activity. The tapped view is disabled first and
     * enabled again after a delay: 800 ms, or 1800 ms after a mark request is sent. This stops
     * repeated taps from sending repeated actions.
     */
    @Override
    public void onClick(final View view) {
        view.setEnabled(false);
        int delay = 800;
        switch (view.getId()) {
            case R.id.add_layout:
                // The reply editor opens only when the user is logged in and has set a sex, and it
                // returns through request code 6.
                if (userManager.ensureLogin(this) && userManager.ensureSexSet(this)) {
                    Intent intent = new Intent(ShowDetailActivity.this, CreateAtActivity.class);
                    intent.putExtra("pid", item.pid);
                    startActivityForResult(intent, 6);
                }
                break;

            case R.id.iv_avatar:
                UserDetailApi.fetchUserDetail(this, item.nickname, item.type, getPid(), null);
                break;

            case R.id.action_bar:
                if (item != null) {
                    // The dialog gets the item and its pid. Its delete and ban callbacks return
                    // the item to the caller with result codes 4 and 5 and close this screen.
                    new ItemActionDialog(this, this.getPid(), item){
                        @Override
                        protected void onDeleteSuccess() {
                            Intent i = new Intent(ShowDetailActivity.this, MainActivity.class);
                            i.putExtra("obj", item);
                            setResult(4, i);
                            closeActivity();
                        }

                        @Override
                        protected void onBanSuccess() {
                            Intent i = new Intent(ShowDetailActivity.this, MainActivity.class);
                            i.putExtra("obj", item);
                            setResult(5, i);
                            closeActivity();
                        }
                    }.show(findViewById(R.id.action_bar));
                }
                break;

            case R.id.action_mark:
                if (userManager.ensureLogin(this)){
                    RequestParams params = new RequestParams();
                    params.put("pid", getPid());
                    // rm=1 asks the server to remove an existing mark; without it the request adds
                    // one.
                    if (item.marked){
                        params.put("rm", 1);
                    }

                    HttpHelper.asyncGet("https://api.service.example/itemmark", params, new CachedJsonHandler() {
                        @Override
                        protected final void onError(int errCode, String errMsg) {
                            ToastUtils.showResourceToast(errMsg);
                        }

                        @Override
                        protected final void onJsonSuccess(JSONObject object) {
                            // The local marked flag is flipped only after the server confirms;
                            // adding a mark also shows the mark badge on the profile.
                            if (item.marked){
                                ToastUtils.showToast(R.string.mark_removed);
                                item.marked = false;
                            }else {
                                ToastUtils.showToastWithIcon(R.string.mark_added, true);
                                item.marked = true;
                                profile.setBadgeVisible("mark", true);
                            }
                            ((ImageView)headerLayout.findViewById(R.id.action_mark)).setImageResource(item.marked ? R.drawable.ic_actionbar_star : R.drawable.ic_actionbar_start);
                        }
                    });
                    // The longer delay keeps the star disabled while the mark request is in
                    // progress.
                    delay = 1800;
                }
                break;

            case R.id.tv_content:
                // Toggles the content between 4 lines and 100 lines; any limit other than 4 falls
                // back to 4.
                int maxLines = contentText.getMaxLines() == 4 ? 100 : 4;
                contentText.setMaxLines(maxLines);
                break;

            case R.id.text:
                int pinnedMaxLines = pinnedText.getMaxLines() == 2 ? 100 : 2;
                pinnedText.setMaxLines(pinnedMaxLines);
                break;
        }
        // The re-enable runnable is posted even when no case matched, so every clicked view comes
        // back enabled.
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                view.setEnabled(true);
            }
        }, delay);
    }

    /**
     * Wires the refresh layout, touch listener and list before initFromIntent, because loadItem's
     * callbacks use refreshLayout and listView. Registration with PushDispatcher and the static
     * instance comes last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(new int[]{R.color.theme_red});
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadItem(true);
            }
        });
        // The touch listener goes on the refresh layout, not the list, so it sees gestures over
        // the whole area.
        refreshLayout.setOnTouchListener(touchListener);
        listView = (ListView) refreshLayout.findViewById(R.id.disc_list_view);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public final void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // topImage is null until bindTopSection runs, so nothing changes before the header
                // is bound.
                if (getListScrollOffset() > imageHeight && topImage != null) {
                    if (!topVisible) {
                        topImage.setVisibility(View.VISIBLE);
                        topVisible = true;
                    }
                } else if (topImage != null && topVisible) {
                    topImage.setVisibility(View.INVISIBLE);
                    topVisible = false;
                }
            }
        });
        // Starts the first load, so both refreshLayout and listView must be set by now.
        initFromIntent();
        PushDispatcher.addChatInterceptor(this);
        PushDispatcher.addRepoListener(this);
        PushDispatcher.addMeetInterceptor(this);
        // The instance is set after the listeners are registered.
        instance = this;
    }

    /**
     * Unregisters from PushDispatcher and LocationHelper, so no push event or location callback
     * reaches the destroyed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        PushDispatcher.removeChatInterceptor(this);
        PushDispatcher.removeRepoListener(this);
        PushDispatcher.removeMeetInterceptor(this);
        LocationHelper.removeCallback(this);
    }

    /**
     * setIntent must come first, because initFromIntent reads getIntent for the new extras.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        initFromIntent();
    }

    /**
     * Redraws the list when a chat opened from it had pending counts, so the row state is current
     * on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // A screen opened from a notification starts before MainActivity has made the profile page.
        profile = ProfileFragment.getInstance();
        // The flag is cleared before the redraw, so a single chat visit causes at most one redraw.
        if (needRefresh){
            needRefresh = false;
            adapter.notifyDataSetChanged();
        }
    }
}
