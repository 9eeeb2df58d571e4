/*
 * Drives ShowChatActivity for the seeded reply r1 through openThread and checks both the screen
 * and the server's JSON records. The tests cover what the header and list show, sending and
 * resending a message, a cut message pulled in from a push, and a bystander who watches and
 * recommends. Two more cover the owner's delete and a thread the server refuses. Server data is
 * changed through data() during a test, so several steps wait with runUntil for the record the
 * screen's request should have written.
 */
package cn.at.ma.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;

import cn.at.ma.AppConfig;
import cn.at.ma.R;
import cn.at.ma.app.chat.ChatMessage;

import cn.at.ma.app.user.MobileLoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

public class ChatThreadTest extends ChatTestBase {

    /**
     * A down and an up at the same point 50 ms apart read as a tap, not a drag, and are dispatched
     * straight to the view.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
    }

    @Test
    public void openingAThreadShowsTheReplyItsMessagesAndTheViewersStatus() throws Exception {
        // The assertions compare English texts such as "1 recommendation", so the app's language
        // is set to "en" before the screen loads.
        AppConfig.lang = "en";
        ShowChatActivity activity = openThread("r1", false).get();

        assertEquals("There is a repair stall at the east gate, open till nine.", text(activity, R.id.text_name));
        assertEquals("Wang", text(activity, R.id.text_ater));
        assertEquals("East gate, Tiananmen Square", text(activity, R.id.text_place));
        assertEquals("1 recommendation", text(activity, R.id.text_count));
        assertEquals(string(R.string.status_connected_by_time), text(activity, R.id.header));
        // The seeded reply fills only the first two photo slots, so the second slot's container
        // shows and the third stays gone.
        assertEquals(View.VISIBLE, ((View) activity.findViewById(R.id.image2).getParent()).getVisibility());
        assertEquals(View.GONE, ((View) activity.findViewById(R.id.image3).getParent()).getVisibility());
        // The seeded thread has two messages; item 1 is the second.
        assertEquals(2, activity.adapter.getCount());
        assertEquals("Yes, until nine tonight.", ((ChatMessage) activity.adapter.getItem(1)).getBody());

        // A tap on the list slides the header away; another brings it back.
        tap(activity.listView);
        // Half a second of app time lets the slide finish before visibility is read.
        runFor(500);
        assertEquals(View.GONE, activity.slidingHeader.getVisibility());
        tap(activity.listView);
        runFor(500);
        assertEquals(View.VISIBLE, activity.slidingHeader.getVisibility());

        // An image opens the full-screen viewer.
        activity.findViewById(R.id.image1).performClick();
        runFor(300);
        // The full-screen viewer is found by its fragment tag after the click's transaction has
        // run.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("PhotoFragment"));
    }

    @Test
    public void aReplyWithFourPhotosShowsThreeInTheHeader() throws Exception {
        // Edited on the server before the screen opens, so the load returns four comma-joined
        // photo names; the header keeps three of them.
        reply("r1").put("imgu", "r1a,r1b,r1c,r1d");
        ShowChatActivity activity = openThread("r1", false).get();
        assertEquals(View.VISIBLE, ((View) activity.findViewById(R.id.image3).getParent()).getVisibility());
        assertEquals(3, activity.imageUrls.size());
        assertEquals(2, activity.adapter.getCount());
    }

    private static ChatMessage last(ShowChatActivity activity) {
        // Messages are appended at the end of the adapter, so the last item is the newest one.
        return (ChatMessage) activity.adapter.getItem(activity.adapter.getCount() - 1);
    }

    private static void send(ShowChatActivity activity, String text) {
        EditText input = activity.findViewById(R.id.input_edit);
        input.setText(text);
        // Sends as the keyboard's send key does, through the editor action on the input field.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    @Test
    public void aTypedMessageIsSentAFailedOneRetriedAndACutOneFetchedWhole() throws Exception {
        login("1");
        ShowChatActivity activity = openThread("r1", false).get();
        send(activity, "On my way");
        ChatMessage sent = last(activity);
        // In these assertions status 0 is a message just added, 1 one the server accepted and 2
        // one it refused.
        assertEquals(0, (int) sent.getStatus());
        assertTrue(runUntil(() -> sent.getStatus() == 1));
        // The thread held two lines, so the first new one is at index 2 and carries the logged-in
        // uid "1".
        assertEquals("On my way", lines("r1").getJSONObject(2).getString("body"));
        assertEquals("1", lines("r1").getJSONObject(2).getString("uid"));

        // The session has ended: the server refuses, the row shows the retry icon; a tap on it sends again.
        data().getJSONObject("sessions").remove("t1");
        // With the session removed, the server refuses this send.
        send(activity, "Are you there?");
        ChatMessage failed = last(activity);
        assertTrue(runUntil(() -> failed.getStatus() == 2));
        assertEquals(string(R.string.msg_send_fail), lastToast());
        // The session comes back before the retry, so the resend is accepted.
        data().getJSONObject("sessions").put("t1", "1");
        // getView with no recycled view builds a fresh row bound to the failed message, so its
        // retry icon can be checked and clicked.
        View row = activity.adapter.getView(activity.adapter.getCount() - 1, null, activity.listView);
        assertEquals(View.VISIBLE, row.findViewById(R.id.chat_item_status).getVisibility());
        row.findViewById(R.id.chat_item_status).performClick();
        assertTrue(runUntil(() -> failed.getStatus() == 1));
        // Index 3 holds the resent text, so the refused first try added no line.
        assertEquals("Are you there?", lines("r1").getJSONObject(3).getString("body"));

        // Lin's long line comes cut in its push: the screen fetches it whole, shows it and marks the thread read.
        String whole = "Great, I will wait by the east gate with the bike, it is the red one next to the bench.";
        // The whole line is stored under cid 5 before the push arrives, so the screen's fetch for
        // the push's cid finds it. The push body is shorter and "cut" is 1.
        lines("r1").put(new JSONObject().put("cid", 5).put("uid", "2").put("type", "text").put("body", whole)
                .put("time", System.currentTimeMillis()));
        push("{\"type\":\"item\",\"action\":\"chat\",\"pid\":\"1001\",\"rid\":\"r1\",\"chater\":\"Lin\","
                + "\"body\":\"Great, I will wait\",\"sex\":2,\"time\":1797390000000,\"isasker\":1,\"cid\":5,\"cut\":1}");
        assertTrue(runUntil(() -> whole.equals(last(activity).getBody())));
        assertTrue(runUntil(() -> reply("r1").optJSONObject("read") != null));
        // The read record is keyed by the viewer's uid "1" and holds cid 5, the newest message
        // seen.
        assertEquals(5, reply("r1").getJSONObject("read").getInt("1"));
    }

    @Test
    public void aBystanderIsPresentWhileViewingAndRecommendsTheReplyAfterLoggingIn() throws Exception {
        // No login, so this screen is a guest's view.
        ActivityController<ShowChatActivity> guestScreen = openThread("r1", false);
        ShowChatActivity guest = guestScreen.get();
        assertEquals(string(R.string.recommend), text(guest, R.id.text_reply));
        guest.findViewById(R.id.reply_button).performClick();
        assertEquals(MobileLoginActivity.class.getName(),
                shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
        // The guest's screen is taken through its whole lifecycle so only the logged-in screen
        // below is open.
        guestScreen.pause().stop().destroy();

        login("3");
        ActivityController<ShowChatActivity> controller = openThread("r1", false);
        ShowChatActivity activity = controller.get();
        // While user 3's screen is open, the server lists "3" as r1's only watcher.
        assertTrue(runUntil(() -> reply("r1").optJSONArray("watchers").toString().equals("[\"3\"]")));
        activity.findViewById(R.id.reply_button).performClick();
        assertTrue(runUntil(() -> activity.itemInfo.isTui));
        assertEquals("2 recommendations", text(activity, R.id.text_count));
        assertEquals(string(R.string.recommended), text(activity, R.id.text_reply));
        // User 2 was r1's one recommender, so after user 3's tap the list reads ["2","3"] and the
        // count reads 2.
        assertEquals("[\"2\",\"3\"]", reply("r1").getJSONArray("tuis").toString());

        controller.pause().stop().destroy();
        // Destroying the screen takes user 3 off the watcher list, leaving it empty.
        assertTrue(runUntil(() -> reply("r1").optJSONArray("watchers").toString().equals("[]")));
    }

    @Test
    public void theRepliesOwnerDeletesItFromTheMenuAndTheScreenCloses() throws Exception {
        // User 1, Wang, wrote r1, so the reply button opens the owner's menu.
        login("1");
        ShowChatActivity activity = openThread("r1", false).get();
        activity.findViewById(R.id.reply_button).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The ban entry is hidden in the owner's menu.
        assertEquals(View.GONE, menu.getContentView().findViewById(R.id.ban).getVisibility());
        menu.getContentView().findViewById(R.id.delete).performClick();
        confirm();
        assertTrue(runUntil(activity::isFinishing));
        // The reply is gone from the server's records, so reply() finds nothing.
        assertEquals(null, reply("r1"));
        assertEquals(string(R.string.suc_del_at), lastToast());
    }

    @Test
    public void aRefusedThreadIsToldByNameAndCloses() throws Exception {
        // No reply "r404" is seeded, so the load is refused and openThread's wait ends on
        // isFinishing.
        ShowChatActivity activity = openThread("r404", false).get();
        assertTrue(activity.isFinishing());
        assertEquals(string(R.string.msg_at_no_exist), lastToast());
    }
}
