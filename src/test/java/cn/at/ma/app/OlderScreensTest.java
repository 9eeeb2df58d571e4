/*
 * Exercises older screens in Robolectric, each started as its caller starts it, and checks what
 * each shows and what it returns or writes to the test server. The box and share-picker tests
 * first reload the item types through loadItemTypes, since both render sub-type names, and then
 * sign in a user. Where a screen fills in later, the test waits through runUntil and asserts that
 * the wait succeeded. Afterwards it reads the server's JSON to confirm the writes.
 */
package cn.at.ma.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.at.ma.AppTestBase;
import cn.at.ma.R;
import cn.at.ma.app.user.MobileBindActivity;
import cn.at.ma.app.user.MyShareActivity;
import cn.at.ma.app.user.SignedIn;
import cn.at.ma.model.ShareItem;
import cn.at.ma.util.AppPrefs;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The older screens that nothing live starts: the intro, the sub-type box, the share picker and the web page, each as its callers start it. */
public class OlderScreensTest extends AppTestBase {

    @Test
    public void introShowsTheWelcomeWithTheLogoRisingAndTheTextsFadingIn() {
        // A rotation recreates the guide: it shows its welcome again.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().recreate().get();
        assertTrue(intro.getSupportFragmentManager().findFragmentById(R.id.fg_intro) instanceof WelcomeFragment);
        assertTrue(intro.findViewById(R.id.iv_logo).getAnimation() instanceof TranslateAnimation);
        // The welcome_logo view stays invisible while iv_logo carries the rising translate
        // animation.
        assertEquals(View.INVISIBLE, intro.findViewById(R.id.welcome_logo).getVisibility());
        // Starting last at 0 means the first fade needs a positive offset, and each later fade a
        // larger offset than the one before.
        long last = 0;
        for (int id : new int[] {R.id.wt_a, R.id.wt_4, R.id.wt_5, R.id.wt_6, R.id.wt_7}) {
            AlphaAnimation fade = (AlphaAnimation) intro.findViewById(id).getAnimation();
            assertTrue(fade.getStartOffset() > last); // one after another
            last = fade.getStartOffset();
        }
    }

    @Test
    public void boxListsTheGroupsAndTogglesASubType() throws Exception {
        loadItemTypes();
        SignedIn.start(server, "3");
        MyBoxActivity box = Robolectric.buildActivity(MyBoxActivity.class).setup().get();
        View root = box.getWindow().getDecorView();
        // Sub-type views carry their ids as string tags, so the view tagged 104 appearing shows
        // that the groups have been built.
        assertTrue(runUntil(() -> root.findViewWithTag("104") != null));
        assertEquals(box.getString(R.string.my_box), ((TextView) box.findViewById(R.id.toolbar_title)).getText().toString());
        // The group layout has one child per row, not per sub-type: five sub-types at four a row
        // make a row of 4 and a row of 1.
        assertEquals(2, ((LinearLayout) box.findViewById(R.id.layout_shijian)).getChildCount()); // 5 sub-types, 4 a row
        // A single row means the benshi group has between one and four sub-types.
        assertEquals(1, ((LinearLayout) box.findViewById(R.id.layout_benshi)).getChildCount());
        // White text marks the sub-type the user starts with (201), and black text marks one they
        // do not have (104), as the server list at the end confirms.
        TextView held = (TextView) root.findViewWithTag("201"), other = (TextView) root.findViewWithTag("104");
        assertEquals(Color.WHITE, held.getCurrentTextColor());
        assertEquals(Color.BLACK, other.getCurrentTextColor());

        other.performClick();
        assertTrue(runUntil(() -> other.getCurrentTextColor() == Color.WHITE));
        held.performClick();
        assertTrue(runUntil(() -> held.getCurrentTextColor() == Color.BLACK));
        // After 104 is toggled on and 201 off, the server's list for user 3 holds only 104.
        assertEquals("[104]", server.data.getJSONObject("usertypes").getJSONArray("3").toString());
    }

    @Test
    public void sharePickerListsTheUsersSharesWithTheirSubTypesAndReturnsThePickedOne() throws Exception {
        loadItemTypes();
        SignedIn.start(server, "1");
        Intent start = new Intent().putExtra("tid", "12|1").putExtra("sid", "102").putExtra("reply_type", "pick");
        MyShareActivity picker = Robolectric.buildActivity(MyShareActivity.class, start).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.list);
        // Two rows mean user 1's shares have loaded, and the loading layout is then expected to be
        // gone.
        assertTrue(runUntil(() -> list.getAdapter().getCount() == 2));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Picked up the parcel at the north gate", ((TextView) row.findViewById(R.id.item_title)).getText().toString());
        // The subtitle puts the sub-type's name and its description inside brackets, joined by " |
        // ".
        assertEquals("[Errand | Fetch or deliver something for you]", ((TextView) row.findViewById(R.id.item_subtitle)).getText().toString());
        assertEquals(View.GONE, picker.findViewById(R.id.loading_layout).getVisibility());

        // A pull while the session has ended fails: the spinner stops, and the list stays.
        server.data.getJSONObject("sessions").remove("t1");
        android.support.v4.widget.SwipeRefreshLayout refresh = picker.findViewById(R.id.swipe_container);
        // SwipeRefreshLayout keeps its listener in the private mListener field, and reading it by
        // reflection lets the test call the screen's own refresh handler without a touch gesture.
        java.lang.reflect.Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Refreshing is set first so that the wait below can see the screen turn it off when the
        // load fails.
        refresh.setRefreshing(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        assertTrue(runUntil(() -> !refresh.isRefreshing()));
        assertEquals(2, list.getAdapter().getCount());

        // Clicking position 1 picks the second share, id 5002. The picker sets RESULT_OK with that
        // share and finishes.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("5002", ((ShareItem) shadowOf(picker).getResultIntent().getSerializableExtra("obj")).id);
        assertTrue(picker.isFinishing());
    }

    @Test
    public void bindScreensTermsOpenInTheWebPage() {
        MobileBindActivity bind = Robolectric.buildActivity(MobileBindActivity.class).setup().get();
        // The intent that the permit view starts goes straight to WebviewActivity, so the page is
        // checked with exactly the extras the bind screen set.
        bind.findViewById(R.id.permit).performClick();
        Intent started = shadowOf(bind).getNextStartedActivity();
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, started).setup().get();
        assertEquals("Terms of use", ((TextView) page.findViewById(R.id.toolbar_title)).getText().toString());
        WebView web = (WebView) page.findViewById(R.id.webview);
        assertEquals("https://provider.example/agree?lang=html", shadowOf(web).getLastLoadedUrl());
        assertFalse(web.getSettings().getJavaScriptEnabled());
    }

    /** The item types as ConfigUpdater keeps them, read afresh by ItemTypeStore. */
    private void loadItemTypes() throws Exception {
        // Wraps the server's itemtypes array in an object under INTERNAL_JSONARRAY and saves it to
        // the prefs as a string.
        AppPrefs.getInstance().setItemType(new JSONObject().put("INTERNAL_JSONARRAY", server.data.getJSONArray("itemtypes")).toString());
        java.lang.reflect.Field store = cn.at.ma.data.ItemTypeStore.class.getDeclaredField("instance");
        store.setAccessible(true);
        // Clearing the static singleton makes the next ItemTypeStore access build a new instance
        // from the prefs just written; the receiver is null because the field is static.
        store.set(null, null);
    }
}
