/*
 * Drives the replies list screen for signed-in user 3 against the test server, opened with
 * list_type "repo", and checks its single row and the row's three actions in turn. The same
 * inflated row at position 0 serves every step, so the actions run in order: open the detail, open
 * the chat, then remove the reply. The removal is checked both in the adapter and in the server's
 * data.
 */
package cn.at.ma.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.at.ma.AppTestBase;
import cn.at.ma.R;
import cn.at.ma.app.chat.ChatActivity;
import cn.at.ma.app.user.SignedIn;
import cn.at.ma.model.AskDraft;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MyListOldTest extends AppTestBase {

    @Test
    public void myRepliesShowOpenDetailAndChatAndDelete() throws Exception {
        SignedIn.start(server, "3");
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MyListActivity.class).putExtra("list_type", "repo");
        MyListActivity list = Robolectric.buildActivity(MyListActivity.class, intent).setup().get();
        // Waiting for pendingState before reading the adapter keeps the count check from racing
        // the list's load.
        assertTrue(runUntil(() -> list.pendingState != null));
        assertEquals(1, list.adapter.getCount());
        View row = list.adapter.getView(0, null, list.listView);
        assertEquals("There is a shop on the east side, open till nine.", ((TextView) row.findViewById(R.id.item_content)).getText().toString());

        list.listView.performItemClick(row, 0, 0);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the row's AskDraft, whose pid is 1001.
        assertEquals("1001", ((AskDraft) detail.getSerializableExtra("obj")).pid);

        // The item_delete view starts the chat for reply 2002 and removes nothing.
        row.findViewById(R.id.item_delete).performClick();
        Intent chat = shadowOf(list).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("2002", chat.getStringExtra("reply_id"));

        row.findViewById(R.id.item_action).performClick();
        assertTrue(runUntil(() -> list.adapter.getCount() == 0));
        JSONArray replies = server.data.getJSONArray("replies");
        // Every remaining reply in the server data must have an rid other than 2002.
        for (int i = 0; i < replies.length(); i++) assertTrue(!"2002".equals(replies.getJSONObject(i).optString("rid")));
    }
}
