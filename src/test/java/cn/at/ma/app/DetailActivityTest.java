package cn.at.ma.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.at.ma.R;
import cn.at.ma.model.AskDraft;
import cn.at.ma.model.AtDraft;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class DetailActivityTest extends ChatTestBase {

    /** Opens the older detail screen as the older list does (extra obj: the list's row of post pid) and waits for its load. */
    DetailActivity open(String pid) throws Exception {
        JSONObject row = stored(server.data.getJSONArray("posts"), "pid", pid);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("obj", AskDraft.fromJson(row, true));
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        assertTrue(runUntil(() -> detail.itemLoaded));
        return detail;
    }

    static JSONObject stored(JSONArray all, String key, String value) throws Exception {
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString(key).equals(value)) return all.getJSONObject(i);
        }
        return null;
    }

    boolean marked(String uid, String pid) throws Exception {
        JSONArray marks = server.data.getJSONArray("marks");
        for (int i = 0; i < marks.length(); i++) {
            if (marks.getJSONObject(i).optString("uid").equals(uid) && marks.getJSONObject(i).optString("pid").equals(pid)) return true;
        }
        return false;
    }

    static ListView list(DetailActivity detail) {
        ListView list = (ListView) detail.pullRefreshList.getRefreshableView();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /** The replies in the list, in order (header rows hold none). */
    static String replies(DetailActivity detail) {
        ListView list = list(detail);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof AtDraft) names.append(((AtDraft) list.getItemAtPosition(i)).nickname).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void postOpenedWithItsRowShowsTheDetailTheCommentAndTheRepliesAndOpensAChat() throws Exception {
        DetailActivity detail = open("1001");
        View head = detail.findViewById(R.id.detail_head_1);
        assertEquals("Where can I fix a bike near the square?", text(head, R.id.tv_title));
        assertEquals("Lin", text(head, R.id.tv_nickName));
        View header = detail.detailView;
        assertEquals("Lin", text(header.findViewById(R.id.detail_head_2), R.id.tv_nickName));
        assertEquals("Flat tyre, need a shop open now.", text(header, R.id.tv_description));
        assertEquals("[Tiananmen Square] ", text(header, R.id.tv_location));
        assertEquals(detail.getString(R.string.pay_label, 5), text(header, R.id.tv_pay));
        assertEquals("3 > 1", text(header, R.id.type_string));
        assertEquals(View.VISIBLE, header.findViewById(R.id.swipe_layout_comm).getVisibility());
        assertEquals("Author's note: the shop must fix tubeless tyres.", text(header, R.id.tv_comm_desc));
        assertEquals("Wang Zhou", replies(detail));
        // Not the author's and no reply of the viewer's yet: the reply bar shows.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.container_tools_bottom).getVisibility());

        ListView list = list(detail);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof AtDraft && "Zhou".equals(((AtDraft) list.getItemAtPosition(i)).nickname)) {
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
            }
        }
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(cn.at.ma.app.chat.ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("2002", chat.getStringExtra("reply_id"));
    }

    @Test
    public void markTapMarksAndUnmarksThePostOnTheServer() throws Exception {
        login("4");
        DetailActivity detail = open("1001");
        assertFalse(detail.draft.marked);
        detail.detailView.findViewById(R.id.iv_mark).performClick();
        assertTrue(runUntil(() -> detail.draft.marked));
        assertTrue(marked("4", "1001"));
        detail.detailView.findViewById(R.id.iv_mark).performClick();
        assertTrue(runUntil(() -> !detail.draft.marked));
        assertFalse(marked("4", "1001"));
    }

    /** The reply bar opens the reply screen with the pid; its OK result pulls the list again, which shows the reply. */
    @Test
    public void replyBarOpensTheReplyScreenAndItsResultReloadsTheList() throws Exception {
        login("4");
        DetailActivity detail = open("1001");
        detail.findViewById(R.id.container_tools_bottom).performClick();
        Intent reply = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(CreateReplyActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals("1001", reply.getStringExtra("pid"));
        // What the reply screen would have sent.
        server.data.getJSONArray("replies").put(new JSONObject().put("rid", "2100").put("pid", "1001").put("uid", "4")
                .put("desc", "Try the stall by the metro.").put("time", 1797390000000L));
        detail.itemLoaded = false;
        shadowOf(detail).receiveResult(reply, Activity.RESULT_OK, null);
        assertTrue(runUntil(() -> detail.itemLoaded));
        // The viewer's own reply comes first, and the reply bar goes.
        assertEquals("Qian Wang Zhou", replies(detail));
        assertEquals(View.GONE, detail.findViewById(R.id.container_tools_bottom).getVisibility());
    }

    /** The author swipes away the own comment: itemdelete with its rid, and it is gone here and on the server. */
    @Test
    public void authorDeletesTheComment() throws Exception {
        login("2");
        DetailActivity detail = open("1001");
        assertEquals(View.GONE, detail.findViewById(R.id.container_tools_bottom).getVisibility());
        detail.detailView.findViewById(R.id.delete).performClick();
        assertTrue(runUntil(() -> detail.draft.pinned == null));
        assertEquals(View.GONE, detail.detailView.findViewById(R.id.swipe_layout_comm).getVisibility());
        assertNull(stored(server.data.getJSONArray("replies"), "rid", "2003"));
    }

    /** As a notice opens it (pid and reply_id): the reply's chat opens on top, and a new-reply push for the post toasts,
     * before its load returns as after (PushDispatcher still posts its notice: only a ShowDetailActivity's answer holds it back). */
    @Test
    public void openedFromANoticeOpensTheChatAndANewReplyPushToasts() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("pid", "1001").putExtra("reply_id", "r1");
        String newReply = "{\"type\":\"item\",\"action\":\"repo\",\"pid\":\"1001\",\"rid\":\"r2\","
                + "\"title\":\"Where can I fix a bike near the square?\",\"ater\":\"Zhou\",\"desc\":\"Try the mall.\"}";
        DetailActivity detail;
        // The server holds its answers (its routes answer under its lock): the push comes before the post's load returns.
        synchronized (server) {
            detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
            assertNull(detail.draft);
            push(newReply);
            assertEquals(1, ShadowToast.shownToastCount());
        }
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(cn.at.ma.app.chat.ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("r1", chat.getStringExtra("reply_id"));
        assertTrue(runUntil(() -> detail.itemLoaded));
        assertEquals("Where can I fix a bike near the square?", text(detail.findViewById(R.id.detail_head_1), R.id.tv_title));

        push(newReply);
        assertEquals(2, ShadowToast.shownToastCount());
    }

    /** The author's edit menu deletes the post: it is gone from the server and the screen closes with result 4. */
    @Test
    public void authorDeletesThePostFromTheEditMenu() throws Exception {
        login("2");
        DetailActivity detail = open("1001");
        detail.findViewById(R.id.container_edit).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.delete).performClick();
        confirm();
        assertTrue(runUntil(detail::isFinishing));
        assertEquals(4, shadowOf(detail).getResultCode());
        assertEquals("1001", ((AskDraft) shadowOf(detail).getResultIntent().getSerializableExtra("obj")).pid);
        assertNull(stored(server.data.getJSONArray("posts"), "pid", "1001"));
    }

    /** The author's edit menu opens the comment screen for the post (request 2); the sent comment shows pinned. */
    @Test
    public void authorCommentsFromTheEditMenuAndSeesItPinned() throws Exception {
        login("2");
        DetailActivity detail = open("1003");
        detail.findViewById(R.id.container_edit).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.report).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(CreateReplyActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(2, started.requestCode);
        CreateReplyActivity comment = Robolectric.buildActivity(CreateReplyActivity.class, started.intent).setup().get();
        ((android.widget.EditText) comment.findViewById(R.id.et_description)).setText("Sockets at every table.");
        comment.findViewById(R.id.container_edit).performClick();
        assertTrue(runUntil(comment::isFinishing));
        shadowOf(detail).receiveResult(started.intent, shadowOf(comment).getResultCode(), null);
        assertTrue(runUntil(() -> detail.draft.pinned != null));
        assertEquals("Sockets at every table.", text(detail.detailView, R.id.tv_comm_desc));
    }

    /** A post with a cover: sized 16:9 to the screen's width, a tap opens the photo screen on its URL. */
    @Test
    public void coverTapOpensThePhotoScreen() throws Exception {
        DetailActivity detail = open("1003");
        View cover = detail.detailView.findViewById(R.id.iv_image);
        assertEquals(cover.getLayoutParams().width * 9 / 16, cover.getLayoutParams().height);
        cover.performClick();
        Intent photo = shadowOf(detail).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals(detail.draft.imageUrl, photo.getStringExtra("img_url"));
        assertTrue(photo.getStringExtra("img_url").endsWith("p1003.jpg"));
        assertEquals(0, photo.getIntExtra("img_index", -1));
    }
}
