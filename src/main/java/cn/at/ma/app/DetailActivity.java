/*
 * Shows one item with its replies in a pull-to-refresh list. readIntent, run from onCreate and
 * onNewIntent, takes the item from a serialized "obj" extra or only its "pid". It then posts to
 * itemshow with the page and optional map coordinates, and DetailLoadCallback receives the answer.
 * bindDetail and setupBottomBar fill the header, cover, pinned comment, mark icon and reply bar
 * from the draft. refreshReplies feeds the adapter with the user's own reply first. Between
 * onCreate and onDestroy the activity is registered with PushDispatcher, and it claims chat
 * messages and new-reply notices that match its item id.
 */
package cn.at.ma.app;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.at.ma.R;
import cn.at.ma.app.chat.ChatActivity;
import cn.at.ma.app.chat.ChatMessage;
import cn.at.ma.app.receiver.ChatInterceptor;
import cn.at.ma.app.receiver.PushDispatcher;
import cn.at.ma.app.receiver.RepoListener;
import cn.at.ma.app.user.UserManager;
import cn.at.ma.app.user.UserDetailApi;
import cn.at.ma.atclass.MaToolbarActivity;
import cn.at.ma.model.AskDraft;
import cn.at.ma.model.AtDraft;
import cn.at.ma.util.FormatUtils;
import cn.at.ma.util.HttpHelper;
import cn.at.ma.util.ImageHelper;
import cn.at.ma.util.StringUtils;
import cn.at.ma.util.TimeUtils;
import cn.at.ma.util.ToastUtils;
import cn.at.ma.settings.location.LocationHelper;
import cn.at.ma.settings.location.LocationInfo;

import com.daimajia.swipe.SwipeLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class DetailActivity extends MaToolbarActivity implements View.OnClickListener, ChatInterceptor, RepoListener {
    // List
    private ListView listView;
    PullToRefreshListView pullRefreshList;

    // Pid
    private String pid;
    /**
     * Null until an "obj" extra supplies it; getPid falls back to pid while it is null.
     */
    AskDraft draft = null;
    private int page = 1;

    //Detail View
    private TextView descriptionText = null;
    private TextView commentDescText = null;
    Handler handler = new Handler();
    /**
     * Until true, bindDetail skips the pinned comment and the mark icon.
     */
    boolean itemLoaded = false;
    /**
     * Read once in onResume, which clears it and redraws the list.
     */
    boolean needsRefresh = false;

    DetailAdapter adapter = null;
    View headFirst;
    View headSecond;
    View detailView = null;
    View bottomBar;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detail;
    }

    protected boolean shouldShowBack() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.detail_content;
    }

    @Override
    protected boolean usesScrollView() {
        return false;
    }

    /** The reply bar at the foot of the screen. */
    View getBottomBar() {
        return findViewById(R.id.container_tools_bottom);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 1 returns from CreateReplyActivity, started in onClick; both codes reload with
        // loadMore false.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            pullRefreshList.setRefreshing(true);
            // The library served here (2.1.1) only shows the refresh on setRefreshing; the listener's load is
            // called here.
            loadItems(false);
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            pullRefreshList.setRefreshing(true);
            loadItems(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
        pullRefreshList.setShowIndicator(false);
        pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullRefreshList.setOnRefreshListener(new DetailRefreshListener(this));
        // Reaching the last row triggers the load-more listener.
        pullRefreshList.setOnLastItemVisibleListener(new DetailLoadMoreListener(this));
        pullRefreshList.setScrollingWhileRefreshingEnabled(true);
        pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView = pullRefreshList.getRefreshableView();
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        readIntent();
        // Both registrations are undone in onDestroy, so the dispatcher drops this activity when
        // the screen goes.
        PushDispatcher.addChatInterceptor(this);
        PushDispatcher.addRepoListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PushDispatcher.removeChatInterceptor(this);
        PushDispatcher.removeRepoListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed so readIntent's getIntent sees the new extras instead of the first
        // ones.
        setIntent(intent);
        readIntent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needsRefresh) {
            needsRefresh = false;
            adapter.notifyDataSetChanged();
        }
    }

    private String getPid() {
        // Opened with only pid "42", this gives "42" until a draft is set; after that, the draft's
        // pid wins.
        return draft != null ? draft.pid : pid;
    }

    private void bindHead(View head) {
        if (draft != null) {
            ImageView img = (ImageView) head.findViewById(R.id.iv_head);
            img.setImageResource(FormatUtils.getIconForType(draft.type));
            img.setOnClickListener(this);
            ((TextView)head.findViewById(R.id.tv_title)).setText(StringUtils.nullToEmpty(draft.title));
            ((TextView)head.findViewById(R.id.tv_nickName)).setText(StringUtils.nullToEmpty(draft.nickname) + (draft.mine ? ("(" + getString(R.string.me) + ")") : ""));
            ((TextView)head.findViewById(R.id.tv_time)).setText(TimeUtils.formatFullDate(this, draft.time));
        }
    }

    private void removeReply(AtDraft reply) {
        if (draft != null) {
            // Matching is by userId. A match with myReply clears it; otherwise the list scan keeps
            // the last match and removes only that one, outside the loop.
            if (draft.myReply != null && reply.userId.equals(draft.myReply.userId)) {
                draft.myReply = null;
            } else if (draft.replies != null) {
                AtDraft found = null;
                for (AtDraft candidate : draft.replies) {
                    if (candidate.userId.equals(reply.userId)) {
                        found = candidate;
                    }
                }
                if (found != null) {
                    draft.replies.remove(found);
                }
            }
            refreshReplies();
        }
    }

    final void loadItems(boolean loadMore) {
        RequestParams params = new RequestParams();
        // getPid lets a load run before any draft exists.
        params.put("pid", getPid());
        params.put("page", page);
        LocationInfo location = LocationHelper.getLocationInfo();
        // Coordinates are sent only when a cached fix exists.
        if (location != null) {
            params.put("x", location.point.getX());
            params.put("y", location.point.getY());
        }
        HttpHelper.asyncPost("http://api.service.example/itemshow", params, new DetailLoadCallback(this, loadMore));
    }

    private void readIntent() {
        // Cleared so an item from an earlier intent is not shown; pid keeps its last value, but
        // getPid ignores it whenever "obj" sets the draft.
        draft = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.get("obj") != null) {
                // "obj" takes precedence, and the pid extra is read only when "obj" is absent.
                draft = (AskDraft) extras.get("obj");
            } else if (extras.get("pid") != null) {
                pid = extras.getString("pid");
            }
        }
        bottomBar = getBottomBar();
        loadItems(false);
        // Opening the item clears its pending new-reply count.
        PushDispatcher.clearRepoCount(getPid());
        // A reply_id extra also opens that chat on top, after the item load has started.
        if (extras != null && extras.get("reply_id") != null) {
            Intent it = new Intent(this, ChatActivity.class);
            it.putExtra("reply_id", extras.getString("reply_id"));
            startActivity(it);
        }
    }

    private void showCover() {
        if (draft != null) {
            String imageUrl = draft.imageUrl;
            if (imageUrl != null) {
                ImageView header = (ImageView) detailView.findViewById(R.id.iv_image);
                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                ViewGroup.LayoutParams lp = header.getLayoutParams();
                lp.width = width;
                // Keeps a 16:9 cover: a width of 1080 gives 1080 * 9 / 16 = 607 after integer
                // division.
                lp.height = width * 9 / 16;
                header.setLayoutParams(lp);
                // A local photo path is shown first, if present and readable, before the remote
                // image is requested; any failure there is ignored.
                if (draft.photo != null) {
                    try {
                        header.setImageDrawable(Drawable.createFromPath(draft.photo));
                    } catch (Exception e) {

                    }
                }
                ImageHelper.display(imageUrl, header, false);
                header.setOnClickListener(this);
            }
        }
    }

    final void bindDetail() {
        if (draft != null) {
            if (itemLoaded) {
                // The pinned comment appears only if present, and swipe-to-delete is enabled only
                // on your own item.
                if (draft.pinned != null) {
                    detailView.findViewById(R.id.comment_divider).setVisibility(View.VISIBLE);
                    SwipeLayout swipeLayout = (SwipeLayout) detailView.findViewById(R.id.swipe_layout_comm);
                    swipeLayout.setVisibility(View.VISIBLE);
                    commentDescText = (TextView) detailView.findViewById(R.id.tv_comm_desc);
                    commentDescText.setText(draft.pinned.content);
                    commentDescText.setOnClickListener(this);
                    if (draft.mine) {
                        swipeLayout.setSwipeEnabled(true);
                        detailView.findViewById(R.id.delete).setOnClickListener(new DeleteCommentListener(this, swipeLayout));
                    } else {
                        swipeLayout.setSwipeEnabled(false);
                    }
                }
                // marked
                ImageView markImage = (ImageView) detailView.findViewById(R.id.iv_mark);
                // Your own item hides the mark icon; for others, the icon shows the current marked
                // state.
                if (!draft.mine) {
                    markImage.setImageResource(draft.marked ? R.drawable.ic_marked : R.drawable.ic_mark);
                    markImage.setOnClickListener(this);
                } else {
                    markImage.setVisibility(View.GONE);
                }
            }
            // head
            headFirst = findViewById(R.id.detail_head_1);
            // headFirst is in the activity layout and headSecond is inside detailView; both are
            // bound with the same data.
            headSecond = detailView.findViewById(R.id.detail_head_2);
            bindHead(headFirst);
            bindHead(headSecond);

            // description
            descriptionText = (TextView) detailView.findViewById(R.id.tv_description);
            descriptionText.setText(draft.content);
            descriptionText.setOnClickListener(this);

            // Location
            ((TextView)detailView.findViewById(R.id.tv_location)).setText(Html.fromHtml("<font color='#00a0e9'>[" + draft.location + "]</font> <font color= '#fc4f47'>" + StringUtils.nullToEmpty(draft.address) + "</font>"));

            // Pay
            ((TextView)detailView.findViewById(R.id.tv_pay)).setText(String.format(getString(R.string.pay_label), draft.coins));

            // Type
            if (draft.category != null) {
                TextView typeText = (TextView) detailView.findViewById(R.id.type_string);
                // The pipe is escaped because replaceFirst takes a regex, so "3|12" becomes "3 >
                // 12".
                typeText.setText(draft.category.replaceFirst("\\|", " > "));
            }

            // Image
            showCover();
        }
    }

    final void setupBottomBar() {
        // Hidden first; the bar reappears only for another user's item you have not replied to.
        bottomBar.setVisibility(View.GONE);
        setTitle(R.string.detail);
        View editView = findViewById(R.id.container_edit);
        editView.setVisibility(View.VISIBLE);

        TextView bottomText = (TextView) findViewById(R.id.tv_bottom_action);
        if (draft != null) {
            if (draft.mine) {
                bottomBar.setVisibility(View.GONE);
            } else if (draft.myReply == null) {
                bottomText.setText(R.string.reply_at);
                bottomBar.setVisibility(View.VISIBLE);
                bottomBar.setOnClickListener(this);
            } else {
                bottomBar.setVisibility(View.GONE);
            }
        }

        ((TextView) editView.findViewById(R.id.tv_tool_edit)).setBackgroundResource(R.drawable.ic_more);
        editView.setOnClickListener(this);

        // The adapter and item listener are created once; later calls only refresh the data.
        if (adapter == null) {
            adapter = new DetailAdapterImpl(this, this);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new DetailItemClickListener(this));
        }

        refreshReplies();
    }

    private void refreshReplies() {
        // Your own reply comes first: myReply R0 with replies [R1, R2] gives [R0, R1, R2].
        List<AtDraft> replies = new ArrayList<AtDraft>();
        if (draft != null) {
            if (draft.myReply != null) {
                replies.add(draft.myReply);
            }
            if (draft.replies != null) {
                replies.addAll(draft.replies);
            }
        }
        adapter.setData(replies);
        adapter.notifyDataSetChanged();
    }

    final Intent buildMainIntent() {
        Intent it = new Intent(this, MainActivity.class);
        it.putExtra("obj", draft);
        return it;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.container_edit) {
            if (draft != null) {
                // The action is anchored on the edit container and is shown only once a draft
                // exists.
                new ReplyDialogAction(this, this, getPid(), draft).show(findViewById(R.id.container_edit));
            }
        } else if (v.getId() == R.id.container_tools_bottom) {
            // The reply screen opens only if ensureLogin returns true.
            if (UserManager.getInstance().ensureLogin(this)) {
                Intent it = new Intent(this, CreateReplyActivity.class);
                it.putExtra("pid", draft.pid);
                startActivityForResult(it, 1);
            }
        } else if (v.getId() == R.id.iv_image) {
            Intent it = new Intent(this, PhotoActivity.class);
            it.putExtra("img_url", draft.imageUrl);
            it.putExtra("img_index", 0);
            startActivity(it);
        } else if (v.getId() == R.id.iv_head) {
            UserDetailApi.fetchUserDetail(this, draft.nickname, draft.type, getPid(), null);
        } else if (v.getId() == R.id.iv_mark) {
            if (UserManager.getInstance().ensureLogin(this)) {
                RequestParams params = new RequestParams();
                params.put("pid", getPid());
                if (draft.marked) {
                    // Sends rm=1 when the item is already marked, so the same tap unmarks it.
                    params.put("rm", 1);
                }
                HttpHelper.asyncPost("http://api.service.example/itemmark", params, new MarkCallback(this));
            }
        } else if (v.getId() == R.id.tv_description) {
            // Toggles between 4 lines and 100 lines; any limit other than 4 collapses the text to
            // 4.
            descriptionText.setMaxLines(descriptionText.getMaxLines() == 4 ? 100 : 4);
        } else if (v.getId() == R.id.tv_comm_desc) {
            commentDescText.setMaxLines(commentDescText.getMaxLines() == 2 ? 100 : 2);
        }
    }

    @Override
    public boolean consume(ChatMessage msg) {
        // Only messages for this item redraw the list and return true; the rest return false.
        if (msg.pid != null && msg.pid.equals(getPid())) {
            adapter.notifyDataSetChanged();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean handle(String pid) {
        // Uses getPid, so it may match before the load. Handled only while not paused and only for
        // this item.
        if (!paused && pid.equals(getPid())) {
            ToastUtils.showToastWithDuration("\u6709\u65b0\u7684\u56de\u590d\u5566,\u4e0b\u62c9\u53ef\u5237\u65b0\uff01\uff01\uff01\uff01", Toast.LENGTH_LONG);
            return true;
        } else {
            return false;
        }
    }
}
