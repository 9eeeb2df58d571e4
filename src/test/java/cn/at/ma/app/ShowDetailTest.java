package cn.at.ma.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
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

    MainActivity main;
    ShadowActivity.IntentForResult started;

    /** Logs uid in as the app holds a login: the server's session, its cookie, and the user in UserManager. */
    void logIn(String uid) throws Exception {
        server.data.getJSONObject("sessions").put("t" + uid, uid);
        BasicClientCookie cookie = new BasicClientCookie("sid", "t" + uid);
        cookie.setDomain("127.0.0.1");
        cookie.setPath("/");
        new PersistentCookieStore(RuntimeEnvironment.getApplication()).addCookie(cookie);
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
        HomeListView feed = ((HomeFragment) main.pages.get(1)).listView;
        assertTrue(runUntil(() -> feed.items.size() == 5));
        feed.recyclerView.measure(0, 0);
        feed.recyclerView.layout(0, 0, 320, 2000);
        feed.recyclerView.getChildAt(index).performClick();
        started = shadowOf(main).getNextStartedActivityForResult();
        ShowDetailActivity detail = Robolectric.buildActivity(ShowDetailActivity.class, started.intent).setup().get();
        assertTrue(runUntil(() -> detail.loaded));
        return detail;
    }

    /** The list row at position (0 is the header), laid out on a tall list. */
    static View row(ShowDetailActivity detail, int position) {
        ListView list = detail.listView;
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    JSONObject stored(String array, String key, String value) throws Exception {
        JSONArray all = server.data.getJSONArray(array);
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString(key).equals(value)) return all.getJSONObject(i);
        }
        return null;
    }

    @Test
    public void postOpenedFromTheFeedShowsHeaderPinnedCommentAndReplies() throws Exception {
        ShowDetailActivity detail = openFromFeed(0);
        View top = detail.findViewById(R.id.top_container);
        assertEquals("Where can I fix a bike near the square?", text(top, R.id.tv_title));
        assertEquals("Lin", text(top, R.id.time_text));
        View header = row(detail, 0);
        assertEquals("Flat tyre, need a shop open now.", text(header, R.id.tv_content));
        assertEquals("Tiananmen Square", text(header, R.id.top_text).replaceAll(".*\\]\\] ", ""));
        assertEquals("3 > 1", text(header, R.id.tv_category));
        assertTrue(text(header, R.id.tv_reply_count).contains("2"));
        assertTrue(text(header, R.id.action_keywords).contains("4"));
        // The author's pinned comment, 2 lines until tapped.
        TextView pinned = header.findViewById(R.id.text);
        assertEquals(View.VISIBLE, header.findViewById(R.id.end_layout).getVisibility());
        assertEquals("Author's note: the shop must fix tubeless tyres.", pinned.getText().toString());
        assertEquals(2, pinned.getMaxLines());
        pinned.performClick();
        assertEquals(100, pinned.getMaxLines());
        // Replies below the header, the unread one highlighted.
        assertEquals(3, detail.listView.getCount());
        assertEquals("Wang", text(row(detail, 1), R.id.item_subtitle));
        assertEquals("There is a shop on the east side, open till nine.", text(row(detail, 2), R.id.item_title));
        assertNotNull(row(detail, 2).findViewById(R.id.item_container).getBackground());
        // Someone else's post with no reply of mine: the reply entry shows.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.add_layout).getVisibility());
    }
}
