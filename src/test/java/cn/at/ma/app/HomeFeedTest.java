/*
 * Tests the home feed on MainActivity's second page against the fake server. It covers
 * nearest-first ordering of posts, the address the fix gets from the server's reverse lookup,
 * paging as the list is scrolled, and a reload after the first-launch guide. It also covers the
 * error screen on a failed load and removing a card when the detail screen returns result 4. The
 * helpers reach the HomeListView through activity.pages, turn its pids into one comma list, and
 * lay the RecyclerView out by hand, since Robolectric draws no frames.
 */
package cn.at.ma.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.at.ma.AppConfig;
import cn.at.ma.AppTestBase;
import cn.at.ma.R;
import cn.at.ma.model.AskDraft;
import cn.at.ma.settings.location.LocationHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class HomeFeedTest extends AppTestBase {

    /**
     * Page 1 of the pager holds the HomeFragment and page 0 the profile, so this returns the
     * feed's list.
     */
    private static HomeListView feed(MainActivity activity) {
        return ((HomeFragment) activity.pages.get(1)).listView;
    }

    /**
     * Joins the feed's pids with commas in list order, so two items give 1001,1003. One assert
     * then checks both content and order.
     */
    private static String pids(HomeListView feed) {
        StringBuilder s = new StringBuilder();
        for (AskDraft d : feed.items) s.append(s.length() > 0 ? "," : "").append(d.pid);
        return s.toString();
    }

    /** A user's swipe up on a short list: the list is laid out 100 px high and scrolled by 50 px. */
    private static void scrollDown(HomeListView feed) throws InterruptedException {
        runFor(300); // the list takes scrolls 200 ms after a page is set
        // A RecyclerView needs a size before scrollBy can move it. So it is measured and laid out
        // by hand at 320 by 100 px, a window shorter than the loaded list.
        feed.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        feed.recyclerView.layout(0, 0, 320, 100);
        feed.recyclerView.scrollBy(0, 50);
    }

    @Test
    public void feedShowsNearbyPostsNearestFirst() throws Exception {
        MainActivity activity = startMain();
        HomeListView feed = feed(activity);
        // Five posts arrive, ordered by distance from the fix rather than by pid.
        assertTrue(runUntil(() -> feed.items.size() == 5));
        assertEquals("1001,1003,1002,1004,1005", pids(feed));
        // Unspecified specs followed by a 2000 px tall layout bind enough cards that the first
        // one's title can be read.
        feed.recyclerView.measure(0, 0);
        feed.recyclerView.layout(0, 0, 320, 2000);
        TextView title = feed.recyclerView.getChildAt(0).findViewById(R.id.txt_title);
        assertEquals("Where can I fix a bike near the square?", title.getText().toString());
        // The fix got its address from the server's reverse lookup before the feed was asked for.
        assertEquals("Beijing", LocationHelper.currentLocation.location.getCity());
        assertEquals("East Chang'an Avenue No. 1", LocationHelper.currentLocation.location.getPlaceName());
    }

    @Test
    public void aFixWhoseAddressHasNoDistrictGetsItsCityAndTheFeed() throws Exception {
        android.location.LocationManager lm = (android.location.LocationManager) org.robolectric.RuntimeEnvironment
                .getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        // Both providers get the same last-known fix, so the helper starts from this point
        // whichever provider it reads.
        for (String provider : new String[] {android.location.LocationManager.GPS_PROVIDER, android.location.LocationManager.NETWORK_PROVIDER}) {
            android.location.Location fix = new android.location.Location(provider);
            fix.setLatitude(18.2301); // by 8 Haiyun Road, Sanya, whose address names no district
            fix.setLongitude(109.5101);
            fix.setAccuracy(20);
            fix.setTime(System.currentTimeMillis());
            shadowOf(lm).setLastKnownLocation(provider, fix);
        }
        MainActivity activity = startMain();
        HomeListView feed = feed(activity);
        assertTrue(runUntil(() -> feed.items.size() == 5));
        // With no district in the address, the country, province, city and place name are still
        // filled, and the feed still loads.
        assertEquals("China", LocationHelper.currentLocation.location.getCountry());
        assertEquals("Hainan", LocationHelper.currentLocation.location.getProvince());
        assertEquals("Sanya", LocationHelper.currentLocation.location.getCity());
        assertEquals("Haiyun Road No. 8", LocationHelper.currentLocation.location.getPlaceName());
    }

    @Test
    public void nextPageLoadsWhenScrolledNearTheEnd() throws Exception {
        // A page size of 2 splits the five posts into requests of 2, 2 and 1. pageSize is a shared
        // static, so the finally block puts back 20 for the other tests.
        AppConfig.pageSize = 2;
        try {
            MainActivity activity = startMain();
            HomeListView feed = feed(activity);
            assertTrue(runUntil(() -> feed.items.size() == 2));
            scrollDown(feed);
            // Each page laid out near the end asks for the next, until a short page ends the list.
            assertTrue(runUntil(() -> feed.loadState == 2));
            assertEquals("1001,1003,1002,1004,1005", pids(feed));
        } finally {
            AppConfig.pageSize = 20;
        }
    }

    @Test
    public void leavingTheFirstLaunchGuideReloadsTheFeed() throws Exception {
        // No first_launch preference is written, so this run counts as the first launch and shows
        // the guide.
        MainActivity activity = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        runFor(5500); // the first launch's longer splash
        HomeListView feed = feed(activity);
        assertTrue(runUntil(() -> feed.items.size() == 5));
        // A post is added nearby while the guide is up; looking around shows it.
        JSONObject post = new JSONObject(server.data.getJSONArray("posts").getJSONObject(0).toString())
                .put("pid", "1006").put("title", "Who has a pump for a bike tyre?");
        // The copy takes the first post's fields and a new pid, so it lies as near as that post.
        // It exists only on the server until the feed reloads.
        server.data.getJSONArray("posts").put(post);
        // dismiss closes the guide and shows the swipe hint. The swipe across the hint is what
        // triggers the reload.
        View dismiss = activity.findViewById(R.id.dismiss);
        assertTrue(dismiss.isShown());
        dismiss.performClick(); // shows the swipe hint
        View hint = activity.findViewById(R.id.overlay);
        assertTrue(hint.isShown());
        long now = android.os.SystemClock.uptimeMillis();
        // A down at x 20 and an up at x 300, 100 ms later and only 10 px lower, make a horizontal
        // swipe over the hint.
        hint.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 200, 0));
        hint.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 300, 210, 0));
        assertTrue(runUntil(() -> feed.items.size() == 6));
        assertTrue(pids(feed).contains("1006"));
    }

    @Test
    public void loadErrorOpensErrorScreenAndReloadLoadsTheFeed() throws Exception {
        // Pointing the API at the /down path makes the first feed request fail. MainActivity then
        // starts ErrorReloadActivity for result with request code 1.
        setApiBase(server.base() + "/down");
        MainActivity activity = startMain();
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(runUntil(() -> shadow.peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(ErrorReloadActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode);
        assertTrue(feed(activity).items.isEmpty());

        setApiBase(server.base());
        // An OK result from the error screen, with the API restored, loads the feed again.
        shadow.receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(runUntil(() -> feed(activity).items.size() == 5));
    }

    @Test
    public void tappingACardOpensThePostAndADeletedPostLeavesTheFeed() throws Exception {
        MainActivity activity = startMain();
        HomeListView feed = feed(activity);
        assertTrue(runUntil(() -> feed.items.size() == 5));
        feed.recyclerView.measure(0, 0);
        feed.recyclerView.layout(0, 0, 320, 2000);
        // Child 4 is the fifth card, post 1005. A tap opens ShowDetailActivity for result with
        // request code 3 and the post as obj.
        feed.recyclerView.getChildAt(4).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ShowDetailActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(3, started.requestCode);
        AskDraft post = (AskDraft) started.intent.getSerializableExtra("obj");
        assertEquals("1005", post.pid);

        // The last card leaves; the next frames lay out the rest of the cards and the one footer.
        shadowOf(activity).receiveResult(started.intent, 4, new Intent().putExtra("obj", post));
        // Each 50 ms step runs the posted work and the removal animation. A measure and layout
        // then stand in for a drawn frame, and ten steps give the list time to settle.
        for (int frame = 0; frame < 10; frame++) {
            runFor(50);
            feed.recyclerView.measure(0, 0);
            feed.recyclerView.layout(0, 0, 320, 2000);
        }
        assertFalse(feed.items.contains(post));
        assertEquals("1001,1003,1002,1004", pids(feed));
        // Four cards plus the one footer make five child views.
        assertEquals(5, feed.recyclerView.getChildCount());
    }
}
