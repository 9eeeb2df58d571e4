/*
 * Checks the subscription screen, which lists item types as labels tagged with their type id; a
 * label reads white when selected. A @Before step seeds AppPrefs with the server's item types and
 * resets ItemTypeStore, so the screen builds from them. The test adds and removes types, checks
 * the server's usertypes list for the account, and long-presses a type to see its description.
 */
package cn.at.ma.app.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.at.ma.AppTestBase;
import cn.at.ma.R;
import cn.at.ma.app.MainActivity;
import cn.at.ma.app.ProfileFragment;
import cn.at.ma.util.AppPrefs;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MyChnTest extends AppTestBase {

    /** The item types as ConfigUpdater would have stored them from the server's /itemtype. */
    @Before
    public void storedItemTypes() throws Exception {
        // The array is wrapped under INTERNAL_JSONARRAY, the form stored in prefs. The static
        // instance is cleared afterwards, so a store built in an earlier test can't hide these
        // values.
        AppPrefs.getInstance().setItemType(new JSONObject().put("INTERNAL_JSONARRAY", server.data.getJSONArray("itemtypes")).toString());
        java.lang.reflect.Field instance = cn.at.ma.data.ItemTypeStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    static TextView type(View root, String tid) {
        return (TextView) root.findViewWithTag(tid);
    }

    static boolean checked(TextView view) {
        // Any text color other than white counts as unselected.
        return view.getCurrentTextColor() == Color.WHITE;
    }

    @Test
    public void subscriptionsInThreeColumnsAddRemoveAndDescribe() throws Exception {
        MainActivity main = SignedIn.start(server, "3");
        ProfileFragment.getInstance().getView().findViewById(R.id.view_subscribe).performClick();
        MyChnActivity chn = Robolectric.buildActivity(MyChnActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View root = chn.getWindow().getDecorView();
        // Labels appear only after loading, so the test waits for tag 104 before counting rows.
        assertTrue(runUntil(() -> type(root, "104") != null));
        assertEquals(2, ((LinearLayout) chn.findViewById(R.id.mybox_type_column1)).getChildCount()); // 5 types, 4 a row
        assertEquals(1, ((LinearLayout) chn.findViewById(R.id.mybox_type_column2)).getChildCount());
        assertEquals("Someone who knows how", ((TextView) chn.findViewById(R.id.mybox_summary2)).getText().toString());
        assertTrue(checked(type(root, "100"))); // preset
        assertTrue(checked(type(root, "201"))); // held
        assertFalse(checked(type(root, "104")));

        type(root, "104").performClick();
        assertTrue(runUntil(() -> checked(type(root, "104"))));
        type(root, "201").performClick();
        assertTrue(runUntil(() -> !checked(type(root, "201"))));
        // The server list for account "3" holds only 104, after adding 104 and dropping 201. The
        // preset 100 isn't stored there, and clicking it leaves the list unchanged after half a
        // second.
        assertEquals("[104]", server.data.getJSONObject("usertypes").getJSONArray("3").toString());
        type(root, "100").performClick(); // presets can't be dropped
        runFor(500);
        assertEquals("[104]", server.data.getJSONObject("usertypes").getJSONArray("3").toString());

        // A long press shows the type's description as a toast.
        type(root, "120").performLongClick();
        assertEquals("Buy it second hand", ShadowToast.getTextOfLatestToast());
    }
}
