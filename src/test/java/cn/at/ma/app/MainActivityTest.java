/*
 * Checks MainActivity's start-up: the slogan splash, and the two-page pager that lands on the home
 * page with the profile at index 0. It also checks that the first-launch guide appears only once.
 * The first test writes first_launch false into the ma preferences directly, so it skips the guide
 * and gets the normal splash.
 */
package cn.at.ma.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.at.ma.AppTestBase;
import cn.at.ma.R;
import cn.at.ma.util.AppPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends AppTestBase {

    @Test
    public void splashEndsOnHomePageWithProfileAtZero() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("ma", Context.MODE_PRIVATE).edit()
                .putBoolean("first_launch", false).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.slogan).getVisibility());
        // After 3.5 s the normal splash is over and the slogan is gone.
        runFor(3500);
        assertEquals(View.GONE, activity.findViewById(R.id.slogan).getVisibility());
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(activity.pages.get(0) instanceof ProfileFragment);
        assertTrue(activity.pages.get(1) instanceof HomeFragment);
    }

    @Test
    public void firstLaunchShowsGuideOnlyOnce() throws Exception {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        runFor(200);
        View guide = first.get().findViewById(R.id.guide);
        assertNotNull(guide.findViewById(R.id.panel));
        // After 6 s in all, the guide has run its course and the first-launch flag in AppPrefs is
        // cleared.
        runFor(6000);
        assertFalse(AppPrefs.isFirstLaunch());
        first.pause().stop().destroy();
        resetStatics(); // the next launch starts a new process

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        runFor(3000);
        // On the next launch the guide container stays empty: no panel is inflated into it.
        assertNull(second.findViewById(R.id.guide).findViewById(R.id.panel));
    }
}
