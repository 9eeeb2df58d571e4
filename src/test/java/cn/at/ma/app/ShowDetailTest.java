/*
 * Robolectric tests that drive ShowDetailActivity against the fake server from AppTestBase,
 * covering the post header and pinned comment, replies and their unread marks, marking, the action
 * menu, pull to refresh, new intents and the photo viewer. openFromFeed starts MainActivity, taps
 * a feed card and builds the detail screen from the intent that tap fired. It keeps that activity
 * and intent in the fields main and started, so a test can later hand the detail's result back to
 * the feed. logIn writes a session on both sides: a server session entry and a matching sid
 * cookie, plus the user in UserManager, so requests and taps after it run as that user. row lays
 * the list out before reading a child, because an unlaid ListView holds no child views.
 */
package cn.at.ma.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.at.ma.AppTestBase;
import cn.at.ma.R;
import cn.at.ma.app.user.UserManager;
import cn.at.ma.model.AskDraft;
import cn.at.ma.model.UserInfo2;

import com.loopj.android.http.PersistentCookieStore;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class ShowDetailTest extends AppTestBase {

    /**
     * Set by openFromFeed; tests that return a result to the feed read it after the detail
     * finishes.
     */
    MainActivity main;
    /**
     * The start request the feed card fired; receiveResult needs this same intent to route the
     * detail's result back to MainActivity.
     */
    ShadowActivity.IntentForResult started;

    /** Logs uid in as the app holds a login: the server's session, its cookie, and the user in UserManager. */
    void logIn(String uid) throws Exception {
        // The server maps the session token "t" + uid to uid, so uid "2" gives the token "t2", and
        // the cookie below must carry that same token.
        server.data.getJSONObject("sessions").put("t" + uid, uid);
        BasicClientCookie cookie = new BasicClientCookie("sid", "t" + uid);
        cookie.setDomain("127.0.0.1");
        cookie.setPath("/");
        new PersistentCookieStore(RuntimeEnvironment.getApplication()).addCookie(cookie);
        // The loop does not stop at a match, so a duplicated uid leaves the last matching user in
        // UserManager; an unknown uid leaves UserManager as it was.
        JSONArray users = server.data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("uid").equals(uid)) {
                UserManager.getInstance().setUser(UserInfo2.fromJson(users.getJSONObject(i)));
            }
        }
    }

    /** Starts the app, taps the feed card at index (1001, 1003, 1002, 1004, 1005) and opens the post it starts. */
    ShowDetailActivity openFromFeed(int index) throws Exception {
        main = startMain();
        // Page 1 of MainActivity is the home feed; its list fills in from the server
        // asynchronously.
        HomeListView feed = ((HomeFragment) main.pages.get(1)).listView;
        // Waits for all five feed posts, so that child indexes map to the posts listed in the doc
        // comment.
        assertTrue(runUntil(() -> feed.items.size() == 5));
        // Without a measure and layout pass the RecyclerView creates no children, and getChildAt
        // would return null.
        feed.recyclerView.measure(0, 0);
        feed.recyclerView.layout(0, 0, 320, 2000);
        feed.recyclerView.getChildAt(index).performClick();
        // The shadow records the start without launching anything, so the test builds the detail
        // screen itself from the recorded intent.
        started = shadowOf(main).getNextStartedActivityForResult();
        ShowDetailActivity detail = Robolectric.buildActivity(ShowDetailActivity.class, started.intent).setup().get();
        // The post loads asynchronously; tests read the header and rows only after loaded turns
        // true.
        assertTrue(runUntil(() -> detail.loaded));
        return detail;
    }

    /** The list row at position (0 is the header), laid out on a tall list. */
    static View row(ShowDetailActivity detail, int position) {
        ListView list = detail.listView;
        // Exact specs of 480 by 4000 give the list room to bind the header and the replies as real
        // children.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // Converts an adapter position into a child index; getChildAt returns null when that
        // position is not laid out.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static String text(View parent, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first object in the named server array whose key field equals value, or null
     * when none does; tests use null to check that a delete reached the server.
     */
    JSONObject stored(String array, String key, String value) throws Exception {
        JSONArray all = server.data.getJSONArray(array);
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString(key).equals(value)) return all.getJSONObject(i);
        }
        return null;
    }

    /** Presses OK on the question dialog shown last. */
    static void clickOk() {
        // Takes the newest dialog and clicks the first view whose text is the platform's OK
        // string; it fails with IndexOutOfBoundsException if the dialog shows no such text.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found,
                RuntimeEnvironment.getApplication().getString(android.R.string.ok), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** The action menu the action bar opens. */
    static View openMenu(ShowDetailActivity detail) {
        // Clicking the action bar opens a popup window, and the menu rows are looked up in that
        // window's content view.
        detail.findViewById(R.id.action_bar).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static boolean swipeEnabled(ShowDetailActivity detail) throws Exception {
        // Reads the private swipeEnabled field of MaToolbarActivity through reflection, since the
        // tests check whether the photo viewer turns swipe off.
        java.lang.reflect.Field f = cn.at.ma.atclass.MaToolbarActivity.class.getDeclaredField("swipeEnabled");
        f.setAccessible(true);
        return f.getBoolean(detail);
    }

    static String latestToast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        // A custom toast shows its text in toast_text_view; a plain toast has no such view, so the
        // text comes from the shadow instead.
        TextView custom = toast.getView() == null ? null : toast.getView().findViewById(R.id.toast_text_view);
        return custom != null ? custom.getText().toString() : org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void postOpenedFromTheFeedShowsHeaderPinnedCommentAndReplies() throws Exception {
        // Child 0 of the feed opens post 1001.
        ShowDetailActivity detail = openFromFeed(0);
        View top = detail.findViewById(R.id.top_container);
        assertEquals("Where can I fix a bike near the square?", text(top, R.id.tv_title));
        assertEquals("Lin", text(top, R.id.time_text));
        View header = row(detail, 0);
        assertEquals("Flat tyre, need a shop open now.", text(header, R.id.tv_content));
        // The greedy pattern strips everything up to the last "]] ", so only the place name is
        // compared.
        assertEquals("Tiananmen Square", text(header, R.id.top_text).replaceAll(".*\\]\\] ", ""));
        assertEquals("3 > 1", text(header, R.id.tv_category));
        // The counts sit inside longer labels, so only the digit is checked.
        assertTrue(text(header, R.id.tv_reply_count).contains("2"));
        assertTrue(text(header, R.id.action_keywords).contains("4"));
        // The author's pinned comment, 2 lines until tapped.
        TextView pinned = header.findViewById(R.id.text);
        assertEquals(View.VISIBLE, header.findViewById(R.id.end_layout).getVisibility());
        assertEquals("Author's note: the shop must fix tubeless tyres.", pinned.getText().toString());
        // 2 lines while the comment is collapsed; a tap raises the limit to 100.
        assertEquals(2, pinned.getMaxLines());
        pinned.performClick();
        assertEquals(100, pinned.getMaxLines());
        TextView content = header.findViewById(R.id.tv_content);
        content.performClick();
        assertEquals(100, content.getMaxLines());
        // Replies below the header, the unread one highlighted.
        assertEquals(3, detail.listView.getCount());
        assertEquals("Wang", text(row(detail, 1), R.id.item_subtitle));
        assertEquals("There is a shop on the east side, open till nine.", text(row(detail, 2), R.id.item_title));
        // Row 2 holds reply index 1, the unread one; a background is what marks it.
        assertNotNull(row(detail, 2).findViewById(R.id.item_container).getBackground());
        // Someone else's post with no reply of mine: the reply entry shows.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.add_layout).getVisibility());
    }

    @Test
    public void notificationOpensThePostByPidAndItsChatAndTheOwnerRemovesThePinnedComment() throws Exception {
        // uid 2 is the author of post 1001.
        logIn("2");
        // Presets the app's first-launch and guide preferences before MainActivity starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("ma", android.content.Context.MODE_PRIVATE).edit()
                .putBoolean("first_launch", false).putBoolean("guide_dislpay_flag", true).commit();
        // The pid and reply_id extras are those a notification carries; MainActivity forwards them
        // to ShowDetailActivity.
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("pid", "1001").putExtra("reply_id", "2002")).setup().get();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowDetailActivity.class.getName(), intent.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<ShowDetailActivity> screen =
                Robolectric.buildActivity(ShowDetailActivity.class, intent).setup();
        ShowDetailActivity detail = screen.get();
        // The detail screen starts the chat for reply_id right away, before its own load finishes.
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShowChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("2002", chat.getStringExtra("reply_id"));
        assertTrue(runUntil(() -> detail.loaded));
        assertEquals("1001", detail.item.pid);
        // For the author the name carries the user_me string in parentheses.
        assertEquals("Lin (" + detail.getString(R.string.user_me) + ")", text(detail.findViewById(R.id.top_container), R.id.time_text));
        View header = row(detail, 0);
        // The owner sees no mark and no reply entry, and may remove the pinned comment.
        assertEquals(View.GONE, header.findViewById(R.id.action_mark).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.add_layout).getVisibility());
        // Removing the pinned comment deletes reply 2003 on the server, and the header's
        // end_layout hides once the request returns.
        header.findViewById(R.id.remove_view).performClick();
        assertTrue(runUntil(() -> header.findViewById(R.id.end_layout).getVisibility() == View.GONE));
        assertNull(stored("replies", "rid", "2003"));
        // Back from the chat, once the app's pages are up, tapping the unread reply clears its mark.
        runFor(3000);
        screen.pause().resume();
        // Position 2 is the second reply, item.replies index 1, the unread one.
        detail.listView.performItemClick(row(detail, 2), 2, 2);
        runFor(900);
        assertEquals(0, detail.item.replies.get(1).unread);
    }

    @Test
    public void pullToRefreshShowsNewRepliesAndALoadErrorClosesThePost() throws Exception {
        ShowDetailActivity detail = openFromFeed(0);
        // Adds reply 2009 to post 1001 on the server, so the refresh must bring the list from 3
        // rows to 4.
        server.data.getJSONArray("replies").put(new JSONObject().put("rid", "2009").put("pid", "1001")
                .put("uid", "3").put("desc", "Or try the one by the bus stop."));
        // The test calls SwipeRefreshLayout's private listener directly, after switching the
        // spinner on as a completed pull would.
        java.lang.reflect.Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        detail.refreshLayout.setRefreshing(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(detail.refreshLayout)).onRefresh();
        assertTrue(runUntil(() -> detail.listView.getCount() == 4));
        assertEquals("Or try the one by the bus stop.", text(row(detail, 3), R.id.item_title));
        // A successful refresh turns the spinner off and keeps the screen open.
        assertFalse(detail.refreshLayout.isRefreshing());
        assertFalse(detail.isFinishing());

        // Every request under the /down base fails, and a failed refresh closes the post.
        setApiBase(server.base() + "/down");
        detail.refreshLayout.setRefreshing(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(detail.refreshLayout)).onRefresh();
        assertTrue(runUntil(detail::isFinishing));
    }

    /** Pulls the list down a little, less than a refresh needs, and lets go. */
    static void pullALittle(ShowDetailActivity detail) {
        // The touch moves 30 pixels down, from y 100 to y 130, then lifts; the doc comment states
        // this is less than a refresh needs.
        View list = detail.refreshLayout;
        assertTrue(list.isShown());
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 100, 100, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_MOVE, 100, 130, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 40, android.view.MotionEvent.ACTION_UP, 100, 130, 0));
    }

    @Test
    public void beforeThePostLoadsATouchDoesNothingAndAFailedPullClosesIt() throws Exception {
        ShowDetailActivity detail;
        // The server holds its answers (its routes answer under its lock) while the user pulls the list a little.
        synchronized (server) {
            detail = Robolectric.buildActivity(ShowDetailActivity.class, new Intent().putExtra("pid", "1001")).setup().get();
            pullALittle(detail);
            // After 300 ms the post is still not loaded, so the pull arrived before any data did.
            runFor(300);
            assertFalse(detail.loaded);
        }
        // Leaving the synchronized block lets the held answer through, and the load completes.
        assertTrue(runUntil(() -> detail.loaded));
        // Lays the list out so the loaded post is bound before its title is read.
        row(detail, 0);
        assertEquals("Where can I fix a bike near the square?", text(detail.findViewById(R.id.top_container), R.id.tv_title));
        assertFalse(detail.isFinishing());

        // With the server down, a pull made while the first load is on its way fails as well: the post closes.
        setApiBase(server.base() + "/down");
        // Post 1003 opens with the server already down, so its first load fails too.
        ShowDetailActivity other = Robolectric.buildActivity(ShowDetailActivity.class,
                new Intent().putExtra("pid", "1003")).setup().get();
        java.lang.reflect.Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        other.refreshLayout.setRefreshing(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(other.refreshLayout)).onRefresh();
        // Waits until the screen is finishing and the spinner is off; loaded never turned true.
        assertTrue(runUntil(() -> other.isFinishing() && !other.refreshLayout.isRefreshing()));
        assertFalse(other.loaded);
    }

    @Test
    public void aNewIntentForAnotherPostLoadsThatPost() throws Exception {
        org.robolectric.android.controller.ActivityController<ShowDetailActivity> screen = Robolectric.buildActivity(
                ShowDetailActivity.class, new Intent().putExtra("pid", "1001")).setup();
        ShowDetailActivity detail = screen.get();
        assertTrue(runUntil(() -> detail.loaded));
        assertEquals("1001", detail.item.pid);
        assertEquals(3, detail.listView.getCount());
        // newIntent delivers the intent to the same activity instance, which must drop post 1001
        // and load 1003.
        screen.newIntent(new Intent(RuntimeEnvironment.getApplication(), ShowDetailActivity.class).putExtra("pid", "1003"));
        // Waits for item to change to 1003; item is checked for null in case it is cleared while
        // the reload runs.
        assertTrue(runUntil(() -> detail.item != null && "1003".equals(detail.item.pid)));
        // 1003 has no replies: the list holds its header only.
        assertEquals(1, detail.listView.getCount());
    }

    @Test
    public void aReplyRowLockedWhileLoggedOutSwipesAfterALoginAndReload() throws Exception {
        ShowDetailActivity detail = openFromFeed(0);
        // Logged out, the reply row's SwipeLayout is locked, so its action stays hidden.
        assertFalse(((com.daimajia.swipe.SwipeLayout) row(detail, 1)).isSwipeEnabled());
        // The author logs in and pulls to reload: Wang's reply offers her its action.
        logIn("2");
        // The refresh listener is fired as in the pull test, so the rows are bound again with the
        // login in place.
        java.lang.reflect.Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        detail.refreshLayout.setRefreshing(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(detail.refreshLayout)).onRefresh();
        assertTrue(runUntil(() -> !detail.refreshLayout.isRefreshing()));
        View reply = row(detail, 1);
        assertEquals("Wang", text(reply, R.id.item_subtitle));
        assertTrue(((com.daimajia.swipe.SwipeLayout) reply).isSwipeEnabled());
        // For the author, the swipe button on another user's reply reads like rather than delete.
        assertEquals(detail.getString(R.string.like), text(reply, R.id.delete));
    }

    @Test
    public void tappingAReplyOpensItsChatAndClearsItsUnreadMark() throws Exception {
        ShowDetailActivity detail = openFromFeed(0);
        View reply = row(detail, 2);
        // Passes the row view, position 2 and id 2, as the list would for a tap on the second
        // reply.
        detail.listView.performItemClick(reply, 2, 2);
        ShadowActivity.IntentForResult chat = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(ShowChatActivity.class.getName(), chat.intent.getComponent().getClassName());
        assertEquals("2002", chat.intent.getStringExtra("reply_id"));
        // The chat is started for result with request code 8.
        assertEquals(8, chat.requestCode);
        // Clearing the unread mark is asynchronous; 900 ms lets it finish before the model and the
        // row are checked.
        runFor(900);
        assertEquals(0, detail.item.replies.get(1).unread);
        // With the mark cleared the row has no background, the reverse of the check in the first
        // test.
        assertNull(reply.findViewById(R.id.item_container).getBackground());
    }

    @Test
    public void aReplierDeletesOwnReplyAndMayReplyAgain() throws Exception {
        // uid 1 wrote reply r1 on post 1001.
        logIn("1");
        ShowDetailActivity detail = openFromFeed(0);
        assertEquals("r1", detail.item.myReply.rid);
        // The reply entry hides while the user already has a reply on the post.
        assertEquals(View.GONE, detail.findViewById(R.id.add_layout).getVisibility());
        // Row 1 is the user's own reply; its delete button asks for confirmation first.
        row(detail, 1).findViewById(R.id.delete).performClick();
        clickOk();
        // The header plus one remaining reply.
        assertTrue(runUntil(() -> detail.listView.getCount() == 2));
        assertNull(stored("replies", "rid", "r1"));
        // With the own reply gone, the reply entry shows again.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.add_layout).getVisibility());
        assertEquals(detail.getString(R.string.suc_del_at), latestToast());
    }

    @Test
    public void theAuthorBansAReplierWithAWarning() throws Exception {
        logIn("2");
        ShowDetailActivity detail = openFromFeed(0);
        // For the author, delete on another user's reply opens a ban dialog holding a report
        // checkbox and a text field.
        row(detail, 2).findViewById(R.id.delete).performClick();
        // The dialog's root view holds both the checkbox and the text field.
        View body = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.cb_report).getRootView();
        ((android.widget.CheckBox) body.findViewById(R.id.cb_report)).setChecked(true);
        ((TextView) body.findViewById(R.id.et_report)).setText("Please keep it polite.");
        clickOk();
        // The banned reply leaves the list, so the header and Wang's reply remain.
        assertTrue(runUntil(() -> detail.listView.getCount() == 2));
        assertEquals("Wang", text(row(detail, 1), R.id.item_subtitle));
        // The ban stores the replier uid 3, reply 2002, tip 1 from the checked box, and the typed
        // text as desc.
        JSONObject ban = server.data.getJSONArray("bans").getJSONObject(0);
        assertEquals("3", ban.getString("uid"));
        assertEquals("2002", ban.getString("rid"));
        assertEquals(1, ban.getInt("tip"));
        assertEquals("Please keep it polite.", ban.getString("desc"));
    }

    @Test
    public void markAndUnmarkThePost() throws Exception {
        logIn("1");
        ShowDetailActivity detail = openFromFeed(0);
        // The profile page as the login's /userdetail answer binds it (that path is the user area's).
        java.lang.reflect.Method bind = ProfileFragment.class.getDeclaredMethod("updateProfile");
        bind.setAccessible(true);
        bind.invoke(ProfileFragment.getInstance());
        android.widget.ImageView mark = row(detail, 0).findViewById(R.id.action_mark);
        // Unmarked, the button shows ic_actionbar_start; marked, it shows ic_actionbar_star.
        assertEquals(R.drawable.ic_actionbar_start, shadowOf(mark.getDrawable()).getCreatedFromResId());
        mark.performClick();
        assertTrue(runUntil(() -> detail.item.marked));
        assertEquals(R.drawable.ic_actionbar_star, shadowOf(mark.getDrawable()).getCreatedFromResId());
        assertEquals(detail.getString(R.string.mark_added), latestToast());
        assertNotNull(stored("marks", "pid", "1001"));
        // Adding a mark also shows the mark badge on the profile page.
        assertEquals(View.VISIBLE, ProfileFragment.getInstance().markBadge.getVisibility());

        runFor(1900);
        mark.performClick();
        assertTrue(runUntil(() -> !detail.item.marked));
        assertEquals(R.drawable.ic_actionbar_start, shadowOf(mark.getDrawable()).getCreatedFromResId());
        assertEquals(detail.getString(R.string.mark_removed), latestToast());
        assertNull(stored("marks", "pid", "1001"));

        // A session the server no longer knows: its message is shown and the post stays unmarked.
        server.data.put("sessions", new JSONObject());
        runFor(1900);
        mark.performClick();
        assertTrue(runUntil(() -> detail.getString(R.string.err_not_login).equals(latestToast())));
        assertFalse(detail.item.marked);
        assertNull(stored("marks", "pid", "1001"));
    }

    @Test
    public void tappingTheAuthorOpensTheAuthorPopup() throws Exception {
        ShowDetailActivity detail = openFromFeed(0);
        // The author avatar sits in the top container, not in the list header.
        detail.findViewById(R.id.top_container).findViewById(R.id.iv_avatar).performClick();
        android.app.Dialog popup = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertNotNull(popup.findViewById(R.id.popup_avatar));
    }

    @Test
    public void theMenuDeletesTheOwnersPostAndTheFeedDropsIt() throws Exception {
        // uid 2 owns post 1001, so the menu offers delete and hides ban.
        logIn("2");
        ShowDetailActivity detail = openFromFeed(0);
        View menu = openMenu(detail);
        assertEquals(View.GONE, menu.findViewById(R.id.ban).getVisibility());
        menu.findViewById(R.id.delete).performClick();
        clickOk();
        assertTrue(runUntil(detail::isFinishing));
        assertNull(stored("posts", "pid", "1001"));
        // Result code 4 reports a deleted post to the feed.
        assertEquals(4, shadowOf(detail).getResultCode());
        // Hands the result back to MainActivity under the intent that started the detail, and the
        // feed drops the post: five cards become four.
        shadowOf(main).receiveResult(started.intent, 4, shadowOf(detail).getResultIntent());
        runFor(500);
        assertEquals(4, ((HomeFragment) main.pages.get(1)).listView.items.size());
    }

    @Test
    public void theMenuBansAnotherUsersPostAndCopiesItsLink() throws Exception {
        // uid 1 does not own the post, so delete is hidden and ban is offered.
        logIn("1");
        ShowDetailActivity detail = openFromFeed(0);
        View menu = openMenu(detail);
        assertEquals(View.GONE, menu.findViewById(R.id.delete).getVisibility());
        menu.findViewById(R.id.share_link).performClick();
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                detail.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // The copied link ends in the post's pid, 1001.
        assertEquals("https://site.example/m/1001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        runFor(900);
        openMenu(detail).findViewById(R.id.ban).performClick();
        clickOk();
        assertTrue(runUntil(detail::isFinishing));
        // Result code 5 reports a banned post, and the server keeps its pid in bans.
        assertEquals(5, shadowOf(detail).getResultCode());
        assertEquals("1001", server.data.getJSONArray("bans").getJSONObject(0).getString("pid"));
        shadowOf(main).receiveResult(started.intent, 5, shadowOf(detail).getResultIntent());
        runFor(500);
        // The post passed as the "obj" extra must no longer be in the feed; contains compares with
        // AskDraft's equals.
        assertFalse(((HomeFragment) main.pages.get(1)).listView.items.contains((AskDraft) started.intent.getSerializableExtra("obj")));
    }

    @Test
    public void theMenuOffersTheOwnerAPinnedCommentWhenThereIsNone() throws Exception {
        logIn("2");
        // Feed child 1 opens post 1003, which has no pinned comment.
        ShowDetailActivity detail = openFromFeed(1);
        assertEquals("1003", detail.item.pid);
        // For the owner, the menu's report row opens CreateAtActivity with comment set to true,
        // under request code 6.
        openMenu(detail).findViewById(R.id.report).performClick();
        ShadowActivity.IntentForResult comment = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(CreateAtActivity.class.getName(), comment.intent.getComponent().getClassName());
        assertEquals("1003", comment.intent.getStringExtra("pid"));
        assertTrue(comment.intent.getBooleanExtra("comment", false));
        assertEquals(6, comment.requestCode);
    }

    @Test
    public void theHeaderImageOpensTheViewerAndBackClosesIt() throws Exception {
        ShowDetailActivity detail = openFromFeed(1);
        // Tapping the header image adds PhotoFragment under that tag and turns the activity's
        // swipe off.
        row(detail, 0).findViewById(R.id.item_image).performClick();
        runFor(200);
        assertNotNull(detail.getSupportFragmentManager().findFragmentByTag("PhotoFragment"));
        assertFalse(swipeEnabled(detail));
        // Back goes as a key down and a key up; the viewer takes it, so the fragment is removed
        // and the activity stays open.
        detail.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        detail.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        runFor(1000);
        assertNull(detail.getSupportFragmentManager().findFragmentByTag("PhotoFragment"));
        assertTrue(swipeEnabled(detail));
        assertFalse(detail.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aZoomedPhotoFlungPastItsCornerSettlesWithNoGap() throws Exception {
        // A blank 64 by 48 JPEG is put into the server's private files map as p1003.jpg, so the
        // header image of post 1003 can load.
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        java.lang.reflect.Field files = server.getClass().getDeclaredField("files");
        files.setAccessible(true);
        ((java.util.Map<String, byte[]>) files.get(server)).put("p1003.jpg", jpeg.toByteArray()); // the post's photo on the CDN
        ShowDetailActivity detail = openFromFeed(1);
        ImageView header = row(detail, 0).findViewById(R.id.item_image);
        assertTrue(runUntil(() -> header.getDrawable() != null));
        header.performClick();
        runFor(200);
        View viewer = detail.getSupportFragmentManager().findFragmentByTag("PhotoFragment").getView();
        ImageView photo = viewer.findViewById(R.id.photoview_imageview);
        // The viewer loads its own copy of the image; gestures wait until it is shown and 500 ms
        // more.
        assertTrue(runUntil(() -> photo.getDrawable() != null));
        runFor(500);
        long t = android.os.SystemClock.uptimeMillis();
        // A double tap zooms in; a fast swipe up and to the left flings the image past its bottom right corner.
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 200, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 160, 200, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 160, 200, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, 160, 200, 0));
        runFor(600);
        t = android.os.SystemClock.uptimeMillis();
        // The finger moves 50 pixels left and 50 up every 10 ms, 150 pixels each way in 30 ms,
        // fast enough to fling.
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 350, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 300, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 250, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 200, 0));
        runFor(600);
        // Maps the drawable bounds through the image matrix to get the photo's rectangle on
        // screen.
        android.graphics.RectF shown = new android.graphics.RectF(photo.getDrawable().getBounds());
        photo.getImageMatrix().mapRect(shown);
        // Larger than the view on both axes means it is still zoomed; right and bottom within 1
        // pixel of the view's size means the fling stopped flush with the corner.
        assertTrue(shown.width() > photo.getWidth() && shown.height() > photo.getHeight());
        assertEquals(photo.getWidth(), shown.right, 1);
        assertEquals(photo.getHeight(), shown.bottom, 1);
    }

    @Test
    public void theReplyEntryAsksForALoginThenOpensTheReplyScreen() throws Exception {
        // Feed child 2 opens post 1002.
        ShowDetailActivity detail = openFromFeed(2);
        assertEquals("1002", detail.item.pid);
        View add = detail.findViewById(R.id.add_layout);
        // While logged out, the reply entry starts the mobile login screen instead.
        add.performClick();
        assertEquals(cn.at.ma.app.user.MobileLoginActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        logIn("1");
        runFor(900);
        // After the login the same entry opens CreateAtActivity for 1002, with request code 6, the
        // code the pinned comment uses too.
        add.performClick();
        ShadowActivity.IntentForResult reply = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(CreateAtActivity.class.getName(), reply.intent.getComponent().getClassName());
        assertEquals("1002", reply.intent.getStringExtra("pid"));
        assertEquals(6, reply.requestCode);
    }
}
