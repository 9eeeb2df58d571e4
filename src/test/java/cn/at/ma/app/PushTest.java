/*
 * Tests how pushed JSON payloads are routed. A chat push goes to the open chat thread, else to an
 * open post detail as a toast and an unread count, else to a system notification. Repo and post
 * pushes refresh an open detail or notify, meet pushes update the open thread's meeting panel, and
 * a feedback push lands in the open feedback list. Payloads go through push from ChatTestBase, and
 * notifications are read back from the shadow NotificationManager by their title and text extras.
 * Screens are opened and destroyed in sequence within a test, so the screen alive at a given
 * moment decides where the next push goes.
 */
package cn.at.ma.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.at.ma.R;
import cn.at.ma.app.chat.ChatMessage;
import cn.at.ma.app.preference.FeedbackActivity;
import cn.at.ma.app.receiver.PushDispatcher;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class PushTest extends ChatTestBase {

    /**
     * %d fills cid and %s fills the body. pid 1001 and rid r1 match the post and thread the tests
     * open.
     */
    private static final String CHAT = "{\"type\":\"item\",\"action\":\"chat\",\"pid\":\"1001\",\"rid\":\"r1\","
            + "\"chater\":\"Lin\",\"sex\":2,\"time\":1797390000000,\"isasker\":1,\"cid\":%d,\"body\":\"%s\"}";

    private static List<Notification> notifications() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    private static String title(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    private static String body(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /**
     * Opens post 1001's detail and runs half a second so it loads before any push. The controller
     * is returned so the test can destroy the screen later.
     */
    private static ActivityController<ShowDetailActivity> openDetail() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowDetailActivity.class).putExtra("pid", "1001");
        ActivityController<ShowDetailActivity> detail = Robolectric.buildActivity(ShowDetailActivity.class, intent).setup();
        runFor(500);
        return detail;
    }

    @Test
    public void aChatPushGoesToTheOpenThreadElseTheDetailElseANotificationWithItsCount() throws Exception {
        login("1");
        ActivityController<ShowChatActivity> thread = openThread("r1", false);
        ShowChatActivity activity = thread.get();
        push(String.format(CHAT, 3, "I am at the gate"));
        // Runs 100 ms so the pushed message reaches the thread's adapter.
        runFor(100);
        assertEquals("I am at the gate",
                ((ChatMessage) activity.adapter.getItem(activity.adapter.getCount() - 1)).getBody());
        // A message shown in the open thread is not counted as unread.
        assertFalse(PushDispatcher.hasChatCount("r1"));
        // With the thread destroyed, the next chat push falls through to the detail screen.
        thread.pause().stop().destroy();

        ActivityController<ShowDetailActivity> detail = openDetail();
        push(String.format(CHAT, 4, "Still there?"));
        assertEquals(string(R.string.read_meeting_label), lastToast());
        assertTrue(PushDispatcher.hasChatCount("r1"));
        // The open detail takes the push itself, so nothing is posted to the notification manager.
        assertTrue(notifications().isEmpty());
        detail.pause().stop().destroy();

        push(String.format(CHAT, 5, "Hello?"));
        // With no screen open the push becomes a notification, and its count includes the message
        // counted while the detail was open.
        assertEquals(1, notifications().size());
        Notification n = notifications().get(0);
        assertEquals("Lin" + string(R.string.chat_title), title(n));
        assertEquals("[2" + string(R.string.message_item) + "Hello?", body(n)); // the detail screen's one counted
        assertEquals("push", n.getChannelId());
    }

    @Test
    public void aRepoPushRefreshesTheOpenDetailElseNotifiesAsAPostPushDoes() throws Exception {
        String repo = "{\"type\":\"item\",\"action\":\"repo\",\"pid\":\"1001\",\"rid\":\"r2\","
                + "\"title\":\"Where can I fix a bike near the square?\",\"ater\":\"Zhou\",\"desc\":\"Try the mall.\"}";
        ActivityController<ShowDetailActivity> detail = openDetail();
        push(repo);
        // The open detail takes a repo push with its own toast and posts no notification.
        assertEquals(string(R.string.read_meeting_label2), lastToast());
        assertTrue(notifications().isEmpty());
        detail.pause().stop().destroy();

        push(repo);
        assertEquals(1, notifications().size());
        assertEquals(string(R.string.repo_commit) + "Where can I fix a bike near the square?]", title(notifications().get(0)));
        // The body joins the sender and the description with a full-width colon.
        assertEquals("Zhou：Try the mall.", body(notifications().get(0)));
        push("{\"type\":\"item\",\"action\":\"post\",\"pid\":\"1002\",\"title\":\"Anyone selling a used desk lamp?\","
                + "\"asker\":\"Zhou\",\"desc\":\"For a student room.\"}");
        // A post push for another pid adds a second notification instead of replacing the repo
        // one.
        assertEquals(2, notifications().size());
        // Titles are compared as a set, because the order of the notification list is not
        // asserted.
        java.util.Set<String> titles = new java.util.HashSet<>();
        for (Notification n : notifications()) titles.add(title(n));
        assertTrue(titles.contains(string(R.string.repo_post_push_title) + "Anyone selling a used desk lamp?]"));
    }

    @Test
    public void aMeetPushMovesTheOpenThreadElseNotifies() throws Exception {
        // The thread starts at meet 1 on the server, which keeps the meeting panel hidden for user
        // 2.
        reply("r1").put("meet", 1);
        login("2");
        ActivityController<ShowChatActivity> thread = openThread("r1", false);
        ShowChatActivity lin = thread.get();
        assertEquals(View.GONE, lin.findViewById(R.id.meet_pan).getVisibility());
        reply("r1").put("meet", 2); // Wang agreed
        push("{\"type\":\"meet\",\"action\":\"agree\",\"pid\":\"1001\",\"rid\":\"r1\"}");
        // The agree push makes the open thread take meet 2, and the panel appears.
        assertEquals(2, lin.itemInfo.meet);
        assertEquals(View.VISIBLE, lin.meetingPanel.getVisibility());
        // Waits for the panel to be ready before the audio push, which is added to the panel's
        // messages.
        assertTrue(runUntil(() -> lin.meetingPanel.isReady));
        push("{\"type\":\"meet\",\"action\":\"audio\",\"pid\":\"1001\",\"rid\":\"r1\",\"chater\":\"Wang\",\"sex\":1,"
                + "\"cid\":3,\"file\":\"audio/r1-3.amr\",\"length\":4,\"time\":1797390000000}");
        ChatMessage voice = lin.meetingPanel.messages.getLast();
        // The audio push becomes a panel message of type 2 that keeps the file path and length.
        assertEquals(2, (int) voice.getType());
        assertEquals("audio/r1-3.amr", voice.file);
        assertEquals(4, voice.length);
        assertTrue(notifications().isEmpty());
        thread.pause().stop().destroy();

        // With the thread destroyed, meet pushes become notifications.
        push("{\"type\":\"meet\",\"action\":\"place\",\"pid\":\"1001\",\"rid\":\"r1\"}");
        assertEquals(string(R.string.place_title), title(notifications().get(0)));
        assertEquals(string(R.string.meet_notification), body(notifications().get(0)));
        // The thread's one notification is replaced, with the count.
        push("{\"type\":\"meet\",\"action\":\"done\",\"pid\":\"1001\",\"rid\":\"r1\"}");
        assertEquals(1, notifications().size());
        assertEquals(string(R.string.conduct_title), title(notifications().get(0)));
        assertEquals("[2" + string(R.string.message_item) + string(R.string.meet_notification), body(notifications().get(0)));
    }

    @Test
    public void aFeedbackPushReachesTheOpenFeedbackScreen() throws Exception {
        login("1");
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        android.widget.ListView list = feedback.findViewById(R.id.discuss_chat_list);
        // Waits for the feedback list's adapter, so the push has a list to join.
        assertTrue(runUntil(() -> list.getAdapter() != null));
        push("{\"type\":\"info\",\"action\":\"fdbk\",\"body\":\"Thanks, we fixed it.\",\"time\":1797390000000}");
        ChatMessage reply = (ChatMessage) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
        assertEquals("Thanks, we fixed it.", reply.getBody());
        // A feedback reply is shown as sent by the system-notification name.
        assertEquals(string(R.string.system_notification), reply.getSender());
    }

    @Test
    public void tappingAChatNotificationOpensThePostAndTheThreadThroughMainActivity() throws Exception {
        push(String.format(CHAT, 3, "Are you coming?"));
        // With no screen open the push posts a notification, and the intent saved in its
        // PendingIntent is what a tap would send.
        Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        // The first-launch and guide flags are written to the ma preferences before MainActivity
        // starts, so its next started activity is the detail.
        RuntimeEnvironment.getApplication().getSharedPreferences("ma", Context.MODE_PRIVATE).edit()
                .putBoolean("first_launch", false).putBoolean("guide_dislpay_flag", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        Intent detailIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        assertEquals("1001", detailIntent.getStringExtra("pid"));
        ShowDetailActivity detail = Robolectric.buildActivity(ShowDetailActivity.class, detailIntent).setup().get();
        // The detail opened from the tap goes on to start the chat thread for r1.
        Intent chatIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShowChatActivity.class.getName(), chatIntent.getComponent().getClassName());
        ShowChatActivity chat = Robolectric.buildActivity(ShowChatActivity.class, chatIntent).setup().get();
        assertTrue(runUntil(() -> chat.itemInfo != null));
        assertEquals("r1", chat.itemInfo.rid);
    }

    @Test
    public void pushesForAThreadThatHasNotLoadedAreCountedAndNotified() throws Exception {
        setApiBase(server.base() + "/down"); // the thread's load fails, so the screen holds no post
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowChatActivity.class).putExtra("reply_id", "r1");
        ShowChatActivity activity = Robolectric.buildActivity(ShowChatActivity.class, intent).setup().get();
        runFor(500);
        push(String.format(CHAT, 3, "Early"));
        // The agree push arrives for a thread that has not loaded.
        push("{\"type\":\"meet\",\"action\":\"agree\",\"pid\":\"1001\",\"rid\":\"r1\"}");
        // The failed load leaves itemInfo null even after the agree push.
        assertTrue(activity.itemInfo == null);
        assertTrue(PushDispatcher.hasChatCount("r1"));
        // Both pushes are counted and notified as if no thread were open; the latest notification
        // is the meet one.
        assertEquals(string(R.string.conduct_title), title(notifications().get(0)));
    }
}
