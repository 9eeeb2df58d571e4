/*
 * Robolectric tests for ChatActivity on the thread data and the login, reply and lines helpers
 * that ChatTestBase provides. The first enters the way DetailActivity forwards a notice with pid
 * and reply_id, checks the thread title, the replier's name and messages, then sends a line and
 * finds it stored on the server. The second gives reply r1 four photos and opens the chat directly
 * by reply_id.
 */
package cn.at.ma.app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.at.ma.R;
import cn.at.ma.app.ChatTestBase;
import cn.at.ma.app.DetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ChatActivityTest extends ChatTestBase {

    /** Opened as DetailActivity opens it from a notice (pid and reply_id): the replier sees the thread and sends a line. */
    @Test
    public void startedByTheOlderDetailItLoadsTheThreadAndSendsAMessage() throws Exception {
        login("1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("pid", "1001").putExtra("reply_id", "r1");
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        // DetailActivity forwards to the chat at once; the recorded intent is used to build it.
        Intent started = shadowOf(detail).getNextStartedActivity();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, started).setup().get();
        // The adapter exists only after the thread has loaded.
        assertTrue(runUntil(() -> chat.adapter != null));
        assertEquals("There is a repair stall at the east gate, open till nine.",
                ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Wang (" + chat.getString(R.string.me) + ")",
                ((TextView) chat.findViewById(R.id.tv_nickName)).getText().toString());
        assertEquals(2, chat.adapter.getCount());
        assertEquals("Yes, until nine tonight.", ((ChatMessage) chat.adapter.getItem(1)).getBody());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.view_send).getVisibility());

        EditText input = chat.findViewById(R.id.et_message);
        input.setText("On my way");
        // The IME send action sends the typed text, and the message is added to the adapter as
        // item 2 straight away.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        ChatMessage sent = (ChatMessage) chat.adapter.getItem(2);
        assertEquals("On my way", sent.getBody());
        // Status becomes 1 once the server has taken the message, which is stored as the thread's
        // third line under uid 1.
        assertTrue(runUntil(() -> sent.getStatus() == 1));
        assertEquals("On my way", lines("r1").getJSONObject(2).getString("body"));
        assertEquals("1", lines("r1").getJSONObject(2).getString("uid"));
    }

    @Test
    public void aReplyWithFourPhotosShowsThreeInTheHeader() throws Exception {
        // imgu lists the reply's photos separated by commas, four here.
        reply("r1").put("imgu", "r1a,r1b,r1c,r1d");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("reply_id", "r1");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        assertTrue(runUntil(() -> chat.adapter != null));
        // The third header image shows, and the photos do not change the two chat messages.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.iv_image3).getVisibility());
        assertEquals(2, chat.adapter.getCount());
    }
}
