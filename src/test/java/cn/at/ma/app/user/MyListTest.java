/*
 * Robolectric tests for the profile's list screens, run against the shared server data. Each test
 * signs in, opens a list through open(), which taps a profile entry and builds MyListActivity from
 * the intent that tap started, then waits for the first load before reading the adapter's entries
 * through pids(). The tests change server.data directly, as another client would, and then check
 * which path makes the list reload: a pull through pull(), an activity result, or a push
 * broadcast. Rows are built straight from the adapter, never taken from the laid-out ListView, so
 * the taps rely on getView attaching each row's listeners.
 */
package cn.at.ma.app.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import cn.at.ma.AppTestBase;
import cn.at.ma.R;
import cn.at.ma.app.MainActivity;
import cn.at.ma.app.ProfileFragment;
import cn.at.ma.app.ShowChatActivity;
import cn.at.ma.app.ShowDetailActivity;
import cn.at.ma.model.AskDraft;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class MyListTest extends AppTestBase {

    /** Taps the profile page's entry and builds the list screen it starts. */
    static MyListActivity open(MainActivity main, int entry) {
        // The profile fragment's view must already hold its click listeners; SignedIn.start waits
        // for that before returning.
        ProfileFragment.getInstance().getView().findViewById(entry).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so each open() consumes
        // the start its own tap caused.
        Intent started = shadowOf(main).getNextStartedActivity();
        // setup() drives the new activity through create, start and resume; its load may still be
        // running, hence the runUntil waits after each call.
        return Robolectric.buildActivity(MyListActivity.class, started).setup().get();
    }

    /**
     * Joins the loaded entries' pids in list order, with a comma before every pid but the first;
     * entries 1004 then 1002 give "1004,1002", an empty list gives "".
     */
    static String pids(MyListActivity list) {
        StringBuilder s = new StringBuilder();
        for (AskDraft d : list.items.entries) s.append(s.length() > 0 ? "," : "").append(d.pid);
        return s.toString();
    }

    static void pull(SwipeRefreshLayout layout) throws Exception {
        // Reads the private field where SwipeRefreshLayout keeps the listener given to
        // setOnRefreshListener and calls onRefresh directly in place of a drag gesture; a screen
        // with no listener set fails here with a NullPointerException, and a library that renames
        // the field fails with NoSuchFieldException.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    @Test
    public void myPostsListPullToRefreshOpenAndReloadOnResult() throws Exception {
        MainActivity main = SignedIn.start(server, "3");
        MyListActivity list = open(main, R.id.button_post_list);
        // items stays null until the first load answers, so the pid check must wait for it; a
        // false result from runUntil fails the assertion.
        assertTrue(runUntil(() -> list.items != null));
        assertEquals("1004,1002", pids(list));
        // A null convertView makes the adapter inflate a fresh row for position 0.
        View row = list.adapter.getView(0, null, list.listView);
        assertEquals("Lost a blue umbrella at the metro exit", ((TextView) row.findViewById(R.id.item_title)).getText().toString());

        // A post of the user's added elsewhere shows after a pull.
        server.data.getJSONArray("posts").put(new JSONObject().put("pid", "1006").put("uid", "3").put("title", "Chess partner wanted")
                .put("time", 1797400000000L));
        pull(list.refreshLayout);
        assertTrue(runUntil(() -> list.items.entries.size() == 3));
        assertEquals("1006,1004,1002", pids(list));

        // Position 1 of the reloaded list is 1004 ("1006,1004,1002"), while the row passed is the
        // old position-0 view, so the asserted pid shows the screen picks the entry by position.
        list.listView.performItemClick(row, 1, 1);
        ShadowActivity.IntentForResult detail = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(ShowDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        // The detail screen is started for a result with request code 3; the reply below uses
        // result code 4, which the list answers with a reload.
        assertEquals(3, detail.requestCode);
        assertEquals("1004", ((AskDraft) detail.intent.getSerializableExtra("obj")).pid);
        assertEquals("post", detail.intent.getStringExtra("list_type"));
        // put appended 1006 at the end of the array, so the seeded posts keep their indexes and
        // index 3 is still 1004.
        server.data.getJSONArray("posts").remove(3); // the detail screen deleted 1004
        // receiveResult calls the list's onActivityResult as if the detail screen had finished
        // with result code 4 and no data.
        shadowOf(list).receiveResult(detail.intent, 4, null);
        assertTrue(runUntil(() -> list.items.entries.size() == 2));
        assertEquals("1006,1002", pids(list));
    }

    @Test
    public void myRepliesOpenTheirChat() throws Exception {
        MainActivity main = SignedIn.start(server, "3");
        MyListActivity list = open(main, R.id.button_repo_list);
        assertTrue(runUntil(() -> list.items != null));
        assertEquals("1001", pids(list));
        View row = list.adapter.getView(0, null, list.listView);
        assertEquals("There is a shop on the east side, open till nine.", ((TextView) row.findViewById(R.id.item_content)).getText().toString());
        // In the replies list this row view opens the reply's chat instead of deleting; the intent
        // carries the reply id 2002, not the row's post id 1001.
        row.findViewById(R.id.item_delete).performClick();
        Intent chat = shadowOf(list).getNextStartedActivity();
        assertEquals(ShowChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("2002", chat.getStringExtra("reply_id"));
    }

    /** Taps a row's swipe action (delete, or unmark in the mark list). */
    static void tapAction(MyListActivity list, int position) {
        // The row is built off-screen and never attached, so the click reaches whatever listener
        // getView set on item_action.
        list.adapter.getView(position, null, list.listView).findViewById(R.id.item_action).performClick();
    }

    /**
     * optString gives "" for an absent field, so records without the field never match a non-empty
     * value; for marks with uids 3, 1 and 3, count(marks, "uid", "3") is 2.
     */
    static int count(org.json.JSONArray all, String field, String value) throws Exception {
        int n = 0;
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).optString(field).equals(value)) n++;
        return n;
    }

    @Test
    public void deleteFromEachListClearPushesAndReloadOnPush() throws Exception {
        MainActivity main = SignedIn.start(server, "3");

        MyListActivity marks = open(main, R.id.button_mark_list);
        assertTrue(runUntil(() -> marks.items != null));
        assertEquals("1003", pids(marks));
        // Unmarking position 0, the only mark, must empty the list and remove every mark of uid 3
        // on the server.
        tapAction(marks, 0);
        assertTrue(runUntil(() -> marks.items.entries.isEmpty()));
        assertEquals(0, count(server.data.getJSONArray("marks"), "uid", "3"));

        MyListActivity repos = open(main, R.id.button_repo_list);
        // items is checked for null first so the size check does not throw while the load is
        // pending.
        assertTrue(runUntil(() -> repos.items != null && repos.items.entries.size() == 1));
        tapAction(repos, 0);
        assertTrue(runUntil(() -> repos.items.entries.isEmpty()));
        assertEquals(0, count(server.data.getJSONArray("replies"), "rid", "2002"));

        MyListActivity pushes = open(main, R.id.button_push_list);
        assertTrue(runUntil(() -> pushes.items != null));
        assertEquals("1005,1001", pids(pushes));
        // Position 1 is push 1001; deleting it leaves 1005 on screen and one push of uid 3 on the
        // server.
        tapAction(pushes, 1);
        assertTrue(runUntil(() -> pushes.items.entries.size() == 1));
        assertEquals(1, count(server.data.getJSONArray("pushes"), "uid", "3"));
        // The banner here clears all remaining pushes of the user and hides itself once the list
        // is empty.
        pushes.findViewById(R.id.empty_banner).performClick();
        assertTrue(runUntil(() -> pushes.items.entries.isEmpty()));
        assertEquals(0, count(server.data.getJSONArray("pushes"), "uid", "3"));
        assertEquals(View.INVISIBLE, pushes.findViewById(R.id.empty_banner).getVisibility());

        MyListActivity posts = open(main, R.id.button_post_list);
        assertTrue(runUntil(() -> posts.items != null && posts.items.entries.size() == 2));
        // Position 0 is post 1004.
        tapAction(posts, 0);
        assertTrue(runUntil(() -> posts.items.entries.size() == 1));
        assertEquals("1002", pids(posts));
        assertEquals(0, count(server.data.getJSONArray("posts"), "pid", "1004"));

        // A reply push reloads the open post list.
        server.data.getJSONArray("posts").put(new JSONObject().put("pid", "1006").put("uid", "3").put("title", "Chess partner wanted")
                .put("time", 1797400000000L));
        // The intent goes explicitly to PushReceiver with action extra 10001 and a JSON payload as
        // bytes; its action "repo" is what should reload the open post list.
        Intent push = new Intent().setClass(main, cn.at.ma.app.receiver.PushReceiver.class).putExtra("action", 10001)
                .putExtra("payload", "{\"type\":\"item\",\"action\":\"repo\",\"pid\":\"1002\",\"title\":\"x\"}".getBytes());
        main.sendBroadcast(push);
        // No pull follows the adding of 1006, so the push alone must have reloaded the list.
        assertTrue(runUntil(() -> posts.items.entries.size() == 2));
        assertEquals("1006,1002", pids(posts));
    }
}
