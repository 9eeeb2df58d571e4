/*
 * Robolectric tests for the message screen MyMsgActivity, which fills the static MsgStore.items
 * from the server. Each test signs in, taps the profile's message button and builds the screen
 * from the started intent, then checks the store's ids through mids() together with server.data's
 * "messages" array. The first row is a header for a feedback reply: opening it starts
 * FeedbackActivity and drops that message from the store, after which a second reply moves up into
 * the header. The empty banner clears the list, also after a first load that failed.
 */
package cn.at.ma.app.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.at.ma.AppTestBase;
import cn.at.ma.R;
import cn.at.ma.app.MainActivity;
import cn.at.ma.app.ProfileFragment;
import cn.at.ma.app.preference.FeedbackActivity;
import cn.at.ma.model.MsgStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MyMsgTest extends AppTestBase {

    /**
     * MsgStore.items is static and outlives each test's activities, so it is emptied first or the
     * counts below would include earlier messages.
     */
    @Before
    public void emptyStore() {
        MsgStore.items.clear();
    }

    /**
     * Same join as MyListTest.pids, over the store's message ids in store order.
     */
    static String mids() {
        StringBuilder s = new StringBuilder();
        for (cn.at.ma.model.MsgItem m : MsgStore.items) s.append(s.length() > 0 ? "," : "").append(m.id);
        return s.toString();
    }

    @Test
    public void messagesLoadAsReadDeleteClearAndOpenFeedback() throws Exception {
        MainActivity main = SignedIn.start(server, "3");
        // The badge is looked up by its numeric id and must be visible before the screen opens.
        View badge = ProfileFragment.getInstance().getView().findViewById(2131427703);
        assertEquals(View.VISIBLE, badge.getVisibility()); // two unread
        ProfileFragment.getInstance().getView().findViewById(R.id.button_msg).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        MyMsgActivity msgs = Robolectric.buildActivity(MyMsgActivity.class, started).setup().get();
        // The header's feedback reply 3001 comes first, then 3003 and 3002.
        assertTrue(runUntil(() -> MsgStore.items.size() == 3));
        assertEquals("3001,3003,3002", mids());
        assertEquals(View.INVISIBLE, badge.getVisibility());
        JSONArray stored = server.data.getJSONArray("messages");
        // Loading marks read only the signed-in user's messages: each message of uid 3 has unread
        // 0, each other user's still 1.
        for (int i = 0; i < stored.length(); i++) {
            assertEquals("3".equals(stored.getJSONObject(i).getString("uid")) ? 0 : 1, stored.getJSONObject(i).getInt("unread"));
        }

        View header = msgs.adapter.getView(0, null, msgs.listView);
        assertEquals("Reply to your feedback: Thanks, the map loads again.",
                ((TextView) header.findViewById(R.id.item_subtitle)).getText().toString());
        View row = msgs.adapter.getView(1, null, msgs.listView);
        assertEquals("[Reward]", ((TextView) row.findViewById(R.id.item_title)).getText().toString());
        // item_action on row 1 deletes 3003 from the store.
        row.findViewById(R.id.item_action).performClick();
        assertTrue(runUntil(() -> MsgStore.items.size() == 2));
        assertEquals("3001,3002", mids());
        assertEquals(3, stored.length()); // and Wang's one

        // The banner clear keeps only the header's reply 3001 in the store and leaves 2 messages
        // on the server.
        msgs.findViewById(R.id.empty_banner).performClick();
        assertTrue(runUntil(() -> MsgStore.items.size() == 1));
        assertEquals("3001", mids());
        assertEquals(2, stored.length());

        header.performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(msgs).getNextStartedActivity().getComponent().getClassName());
        // The store is checked once after a fixed wait, not polled, so the removal must finish
        // within it.
        runFor(1000);
        assertTrue(MsgStore.items.isEmpty());
    }

    /** Two replies to the user's feedback: once the first is opened, the list's header row shows the second. */
    @Test
    public void aSecondFeedbackReplyTakesTheHeaderRow() throws Exception {
        server.data.getJSONArray("messages").put(new JSONObject().put("mid", "3005").put("uid", "3").put("type", "feedback")
                .put("content", "It is in the next version.").put("time", 1797385000000L).put("unread", 1));
        MainActivity main = SignedIn.start(server, "3");
        ProfileFragment.getInstance().getView().findViewById(R.id.button_msg).performClick();
        MyMsgActivity msgs = Robolectric.buildActivity(MyMsgActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The header is read through listView.getChildAt(0), so the wait also needs the ListView
        // to have laid out a child.
        assertTrue(runUntil(() -> MsgStore.items.size() == 4 && msgs.listView.getChildCount() > 0));
        assertEquals("3001,3005,3003,3002", mids());
        View header = msgs.listView.getChildAt(0);
        assertTrue(header.isShown());
        header.performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(msgs).getNextStartedActivity().getComponent().getClassName());
        runFor(1000);
        assertEquals("3005,3003,3002", mids());

        // The child is read again: with 3001 gone, position 0 now shows 3005.
        View next = msgs.listView.getChildAt(0);
        assertEquals("Reply to your feedback: It is in the next version.",
                ((TextView) next.findViewById(R.id.item_subtitle)).getText().toString());
        assertTrue(next.isShown() && next.isEnabled());
        next.performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(msgs).getNextStartedActivity().getComponent().getClassName());
        runFor(1000);
        assertEquals("3003,3002", mids());
    }

    /** The first load fails (the session had ended); signed in again, the user clears the list from its banner. */
    @Test
    public void clearAfterAFailedLoad() throws Exception {
        MainActivity main = SignedIn.start(server, "3");
        // Ends the session SignedIn.start set up for the cookie sid=t3, so the screen's first load
        // fails.
        server.data.getJSONObject("sessions").remove("t3");
        ProfileFragment.getInstance().getView().findViewById(R.id.button_msg).performClick();
        MyMsgActivity msgs = Robolectric.buildActivity(MyMsgActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View banner = msgs.findViewById(R.id.empty_banner);
        // loadingView gone marks the end of the failed load; the banner must show even with
        // nothing loaded.
        assertTrue(runUntil(() -> msgs.loadingView.getVisibility() == View.GONE));
        assertTrue(MsgStore.items.isEmpty());
        assertTrue(banner.isShown());

        server.data.getJSONObject("sessions").put("t3", "3");
        // With the session back, the banner's clear reaches the server and leaves the reply 3001
        // at index 1.
        banner.performClick();
        assertTrue(runUntil(() -> banner.getVisibility() == View.INVISIBLE));
        assertEquals("3001", ((JSONObject) server.data.getJSONArray("messages").get(1)).getString("mid"));
        assertEquals(2, server.data.getJSONArray("messages").length()); // Wang's one and the feedback reply
    }
}
