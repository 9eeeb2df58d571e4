/*
 * Tests for writing a question, run through the screens as a user would. The home page's create
 * bar starts CreateAskActivity. Each chooser it starts is built with Robolectric from the recorded
 * intent, filled in, and its result handed back through receiveResult. The posted question is then
 * checked in the server's data, the home feed, the detail screen and the photo viewer. Other tests
 * cover drafts kept, restored, discarded or failing to save; a gallery photo with no file path; a
 * camera result after the screen is recreated; and balance checks on the reward and coins. Logins
 * set both the session cookie and UserManager's user.
 */
package cn.at.ma.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.at.ma.AppConfig;
import cn.at.ma.AppTestBase;
import cn.at.ma.R;
import cn.at.ma.app.user.PayActivity;
import cn.at.ma.app.user.UserManager;
import cn.at.ma.app.widget.MarkChooseActivity;
import cn.at.ma.app.widget.PickChooseActivity;
import cn.at.ma.app.widget.TypeChooseActivity;
import cn.at.ma.atclass.WheelView;
import cn.at.ma.data.ItemTypeStore;
import cn.at.ma.model.AskDraft;
import cn.at.ma.model.PoiStore;
import cn.at.ma.model.UserInfo2;
import cn.at.ma.settings.location.LocationHelper;
import cn.at.ma.util.AppPrefs;
import cn.at.ma.util.ConfigUpdater;

import com.loopj.android.http.PersistentCookieStore;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CreateAskTest extends AppTestBase {

    @Before
    public void resetCreateStatics() throws Exception {
        java.lang.reflect.Field types = ItemTypeStore.class.getDeclaredField("instance");
        types.setAccessible(true);
        types.set(null, null);
        PoiStore.pois = new java.util.ArrayList<>();
    }

    /** Logs user 1 (Wang) in as the app keeps a login: the session cookie and the user. */
    static void login(stubserver.StubServer server) throws Exception {
        // Index 0 is the first seeded user, uid "1".
        login(server, 0);
    }

    /** Logs in the user at index of users.json (uid index + 1). */
    static void login(stubserver.StubServer server, int index) throws Exception {
        // The session token is "t" plus the user's uid, so for uid "1" the server maps "t1" to "1"
        // and the cookie sid=t1 makes requests count as that user. The same record goes to
        // UserManager so the app and server agree.
        JSONObject user = server.data.getJSONArray("users").getJSONObject(index);
        server.data.getJSONObject("sessions").put("t" + user.getString("uid"), user.getString("uid"));
        BasicClientCookie cookie = new BasicClientCookie("sid", "t" + user.getString("uid"));
        cookie.setDomain("127.0.0.1");
        cookie.setPath("/");
        new PersistentCookieStore(RuntimeEnvironment.getApplication()).addCookie(cookie);
        UserManager.getInstance().setUser(UserInfo2.fromJson(user));
    }

    /** Logs in, lets the home page find its place, and taps its create bar: the started screen. */
    private ShadowActivity.IntentForResult openCreate(MainActivity main) throws Exception {
        // Waits until the location helper has a place with an address before the bar is tapped,
        // since the create screen is opened only once the home page knows where it is.
        assertTrue(runUntil(() -> LocationHelper.currentLocation != null
                && LocationHelper.currentLocation.location.getAddress() != null));
        main.findViewById(R.id.bottom_bar).performClick();
        // Robolectric records the started intent and request code without running the screen, so
        // the caller builds the activity itself from this intent.
        return shadowOf(main).getNextStartedActivityForResult();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Turns a wheel to the item at index as a user's fling ends there. */
    static void turn(WheelView wheel, int index) throws InterruptedException {
        // Each row is taken as 40 dp, converted to pixels with rounding as dpToPx does. At density
        // 1.5 a row is 60 px, so index 2 scrolls to 120 px. The ACTION_UP ends the scroll as a
        // fling would, and 300 ms of app time lets the wheel settle on that row.
        wheel.scrollTo(0, index * (int) (40 * wheel.getResources().getDisplayMetrics().density + 0.5f));
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        runFor(300);
    }

    /** The result a finished screen hands back, delivered to the screen that started it. */
    private static Intent finishedWith(Activity child) {
        // Checks that the chooser closed with RESULT_OK and returns its result intent. Callers
        // pass it to receiveResult on the parent screen.
        assertTrue(child.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(child).getResultCode());
        return shadowOf(child).getResultIntent();
    }

    @Test
    public void questionWithPhotoTypeTimeAndPlaceIsPostedAndListed() throws Exception {
        login(server);
        // Requests the item types before the main screen starts; the wait below holds until the
        // store has all three types.
        ConfigUpdater.fetchItemTypes();
        MainActivity main = startMain();
        assertTrue(runUntil(() -> ItemTypeStore.getInstance().typeNames.length == 3));
        ShadowActivity.IntentForResult started = openCreate(main);
        assertEquals(CreateAskActivity.class.getName(), started.intent.getComponent().getClassName());
        // The create screen is started for a result with request code 2.
        assertEquals(2, started.requestCode);
        CreateAskActivity ask = Robolectric.buildActivity(CreateAskActivity.class, started.intent).setup().get();

        ((EditText) ask.findViewById(R.id.title_edit)).setText("Who can walk my dog at noon?");
        ((EditText) ask.findViewById(R.id.content_edit)).setText("A small one, half an hour.");

        // Photo: the camera writes its picture where the screen asked.
        ask.findViewById(R.id.photo_view).performClick();
        // Item 0 of the photo dialog starts the camera; the gallery test uses item 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(ask).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The test does the camera's part: it writes a 64×48 JPEG at the EXTRA_OUTPUT path before
        // the result is delivered. The parent folder is made first because it may not exist yet.
        File picture = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // No data intent, as a camera returns when it has written to the path it was given.
        shadowOf(ask).receiveResult(camera.intent, Activity.RESULT_OK, null);

        // Type: the second type's second subtype, a reward of 2.
        ask.findViewById(R.id.choose_type_view).performClick();
        ShadowActivity.IntentForResult typeStart = shadowOf(ask).getNextStartedActivityForResult();
        TypeChooseActivity type = Robolectric.buildActivity(TypeChooseActivity.class, typeStart.intent).setup().get();
        // Confirm stays disabled until a reward is typed.
        assertFalse(type.findViewById(R.id.toolbar_action).isEnabled());
        ((EditText) type.findViewById(R.id.reward)).setText("2");
        assertTrue(type.findViewById(R.id.toolbar_action).isEnabled());
        turn((WheelView) type.findViewById(R.id.publish_postdetail_forwheel_underpicklist), 1);
        // Extra app time lets the lower wheel and the views it updates settle before confirming.
        runFor(1000);
        type.findViewById(R.id.toolbar_action).performClick();
        shadowOf(ask).receiveResult(typeStart.intent, Activity.RESULT_OK, finishedWith(type));
        assertTrue(text(ask, R.id.choose_type_view), text(ask, R.id.choose_type_view).contains("Skill > Guide"));

        // Time: pick-up on, at a day and hour the wheels offer.
        ask.findViewById(R.id.date_view).performClick();
        ShadowActivity.IntentForResult pickStart = shadowOf(ask).getNextStartedActivityForResult();
        PickChooseActivity pick = Robolectric.buildActivity(PickChooseActivity.class, pickStart.intent).setup().get();
        // Row 1 of the year wheel is the year after the current one, so the returned date starts
        // with currentYear + 1 and a dash.
        turn((WheelView) pick.findViewById(R.id.yearWheelView), 1);
        pick.findViewById(R.id.toolbar_action).performClick();
        Intent time = finishedWith(pick);
        assertEquals("true", time.getStringExtra("pick"));
        assertTrue(time.getStringExtra("date"), time.getStringExtra("date").startsWith((cn.at.ma.data.TimeData.getInstance().currentYear + 1) + "-"));
        shadowOf(ask).receiveResult(pickStart.intent, Activity.RESULT_OK, time);

        // Place: a nearby place from the list (row 0 is "here").
        AppConfig.area = "cn";
        ask.findViewById(R.id.address_view).performClick();
        ShadowActivity.IntentForResult markStart = shadowOf(ask).getNextStartedActivityForResult();
        MarkChooseActivity mark = Robolectric.buildActivity(MarkChooseActivity.class, markStart.intent).setup().get();
        // Waits for more than two places, because row 0 is "here" and the place picked is at row
        // 2.
        assertTrue(runUntil(() -> PoiStore.pois.size() > 2));
        assertEquals(View.GONE, mark.findViewById(R.id.markchoose_loadingView).getVisibility());
        ListView places = mark.findViewById(R.id.markchoose_listView);
        // getView builds row 2 on its own, without the list being laid out.
        View row = places.getAdapter().getView(2, null, places);
        assertEquals("Tiananmen Square", ((TextView) row.findViewById(R.id.name)).getText().toString());
        row.performClick();
        shadowOf(ask).receiveResult(markStart.intent, Activity.RESULT_OK, finishedWith(mark));
        // The address field joins district, road and place with the katakana middle dot, U+30FB.
        assertEquals("Dongcheng\u30FBEast Chang'an Avenue\u30FBTiananmen Square", text(ask, R.id.address_view));

        assertTrue(ask.findViewById(R.id.toolbar_action).isEnabled());
        ask.findViewById(R.id.toolbar_action).performClick();
        assertTrue(runUntil(ask::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(ask).getResultCode());
        // Five posts are seeded, so the new question is at index 5. Its category joins type 2 and
        // subtype 202 with a bar.
        JSONObject post = server.data.getJSONArray("posts").getJSONObject(5);
        assertEquals("1", post.getString("uid"));
        assertEquals("2|202", post.getString("category"));
        assertEquals("Tiananmen Square", post.getString("place"));

        // Back on the home page the feed reloads with the new post nearest.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        HomeListView feed = ((HomeFragment) main.pages.get(1)).listView;
        assertTrue(runUntil(() -> feed.items.size() == 6));
        AskDraft first = feed.items.get(0);
        assertEquals("Who can walk my dog at noon?", first.title);
        // The new post's coins read 1 here, not the reward of 2 typed in the type chooser.
        assertEquals(1, first.coins);

        // Its photo comes back from the server: on the card, in the detail and in the viewer.
        feed.recyclerView.measure(0, 0);
        feed.recyclerView.layout(0, 0, 320, 2000);
        ImageView cover = feed.recyclerView.getChildAt(0).findViewById(R.id.item_cover);
        assertTrue(runUntil(() -> cover.getDrawable() != null));
        feed.recyclerView.getChildAt(0).performClick();
        ShowDetailActivity detail = Robolectric.buildActivity(ShowDetailActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        // Waits for the detail screen to finish loading before reading its first row.
        assertTrue(runUntil(() -> detail.loaded));
        ImageView header = ShowDetailTest.row(detail, 0).findViewById(R.id.item_image);
        assertTrue(runUntil(() -> header.getDrawable() != null));
        header.performClick();
        runFor(200);
        View viewer = detail.getSupportFragmentManager().findFragmentByTag("PhotoFragment").getView();
        // The viewer's image arrives from the server asynchronously, so the test waits until its
        // drawable is set.
        assertTrue(runUntil(() -> ((ImageView) viewer.findViewById(R.id.photoview_imageview)).getDrawable() != null));
    }

    /** The text of a view in the latest dialog (the app's own AlertDialogBuilder) is tapped. */
    private static void tapInDialog(String label) {
        // findViewsWithText matches any view whose text contains the label, ignoring case.
        // Asserting exactly one match keeps a longer text that includes the label from being
        // tapped.
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(label, 1, found.size());
        found.get(0).performClick();
    }

    @Test
    public void draftIsSavedOnBackAndRestoredOrDiscarded() throws Exception {
        login(server);
        MainActivity main = startMain();
        CreateAskActivity ask = Robolectric.buildActivity(CreateAskActivity.class, openCreate(main).intent).setup().get();
        ((EditText) ask.findViewById(R.id.title_edit)).setText("Half-written question");
        ((EditText) ask.findViewById(R.id.content_edit)).setText("To be finished later.");
        // Back is sent straight to onKeyDown; the positive button of the dialog it opens keeps the
        // draft.
        ask.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        runFor(100);
        assertTrue(ask.isFinishing());
        // A second of app time passes before the next create screen is opened.
        runFor(1000);

        CreateAskActivity again = Robolectric.buildActivity(CreateAskActivity.class, openCreate(main).intent).setup().get();
        // The new screen comes back with the kept title and content.
        assertEquals("Half-written question", text(again, R.id.title_edit));
        assertEquals("To be finished later.", text(again, R.id.content_edit));
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The negative button drops the draft, so the next screen opens empty.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        runFor(100);
        assertTrue(again.isFinishing());
        runFor(1000);

        CreateAskActivity fresh = Robolectric.buildActivity(CreateAskActivity.class, openCreate(main).intent).setup().get();
        assertEquals("", text(fresh, R.id.title_edit));

        // A draft that can't be written (a folder stands where its file goes) is told, and the screen stays
        // with the text and the place.
        assertTrue(new File(fresh.getFilesDir(), "foo.ser").mkdirs());
        double latitude = fresh.ask.latitude;
        // A non-zero latitude shows the place was filled in, so the check below can show it
        // survives the failed save.
        assertTrue(latitude != 0);
        ((EditText) fresh.findViewById(R.id.title_edit)).setText("Not to be lost");
        fresh.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        runFor(100);
        // A failed save keeps the screen open with a toast, and leaves the typed title and the
        // latitude exactly as they were.
        assertFalse(fresh.isFinishing());
        assertEquals(fresh.getString(R.string.msg_draft_not_saved), ShadowToast.getTextOfLatestToast());
        assertEquals("Not to be lost", text(fresh, R.id.title_edit));
        assertEquals(latitude, fresh.ask.latitude, 0);
    }

    @Test
    public void galleryPhotoWithoutAPathIsRefusedAndACameraPhotoOutlivesARecreatedScreen() throws Exception {
        login(server);
        // Built with no intent, not from the home page.
        ActivityController<CreateAskActivity> controller = Robolectric.buildActivity(CreateAskActivity.class).setup();
        CreateAskActivity ask = controller.get();

        // The content resolver answers this URI with one row whose file-path column is null.
        Uri picked = pathlessGalleryPhoto(ask);
        assertEquals(View.VISIBLE, ask.findViewById(R.id.photo_view).getVisibility());
        ask.findViewById(R.id.photo_view).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult gallery = shadowOf(ask).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // The gallery result hands back the URI with no file path behind it.
        shadowOf(ask).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(ask.getString(R.string.err_image_not_valid), ShadowToast.getTextOfLatestToast());
        // The refused photo is not kept in the question.
        assertNull(ask.ask.photo);

        // The screen is made anew while the camera is open: the picture goes where the camera wrote it.
        ask.findViewById(R.id.photo_view).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(ask).getNextStartedActivityForResult();
        Uri written = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // recreate destroys the screen and builds a new one from its saved state while the camera
        // is open, so the path the camera was given has to survive.
        controller.recreate();
        CreateAskActivity again = controller.get();
        // The result goes straight to the new instance's onActivityResult with request code 13 and
        // no data, as a camera gives after writing to its path.
        shadowOf(again).callOnActivityResult(13, Activity.RESULT_OK, null);
        // The photo is the same URI the camera was told to write to.
        assertEquals(written.toString(), again.ask.photo);
    }

    @Test
    public void typeChooserWithoutExtrasTurnsItsWheelsAndChecksTheBalanceOnConfirm() throws Exception {
        login(server); // a balance of 50
        // The item types are put straight into AppPrefs in the JSON wrapper the app reads, so no
        // fetch from the server is needed.
        AppPrefs.getInstance().setItemType(new JSONObject().put("INTERNAL_JSONARRAY", server.data.getJSONArray("itemtypes")).toString());
        TypeChooseActivity type = Robolectric.buildActivity(TypeChooseActivity.class).setup().get();
        turn((WheelView) type.findViewById(R.id.publish_postdetail_forwheel_uppicklist), 1);
        turn((WheelView) type.findViewById(R.id.publish_postdetail_forwheel_underpicklist), 1);
        assertEquals(View.VISIBLE, type.findViewById(R.id.subtypePicklist).getVisibility()); // Skill > Guide (202)

        // 60 typed and confirmed at once: the shortfall is asked, and no result goes back.
        ((EditText) type.findViewById(R.id.reward)).setText("60");
        View confirm = type.findViewById(R.id.toolbar_action);
        assertTrue(confirm.getVisibility() == View.VISIBLE && confirm.isEnabled());
        confirm.performClick();
        assertFalse(type.isFinishing());
        // The count of dialogs shown so far, compared below to show no second dialog opens.
        int shown = ShadowDialog.getShownDialogs().size();
        java.util.ArrayList<View> asked = new java.util.ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(asked,
                type.getString(R.string.not_enough_credits, 50, 10), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, asked.size());

        // The typing's own check, due 800 ms on, asks no second time.
        Thread.sleep(800); // the check looks at the wall clock: no key for 790 ms
        // The sleep lets the wall clock pass the check's quiet time, and 900 ms of app time runs
        // the check that was due 800 ms on.
        runFor(900);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void emptyTitleIsRefusedAndCoinsBeyondTheUsersOfferATopUp() throws Exception {
        // Set on the server and on UserManager's user, so the reloaded profile and the current
        // user both hold one coin.
        server.data.getJSONArray("users").getJSONObject(0).put("zan", 1); // the profile page reloads it (/userdetail)
        login(server);
        UserManager.getInstance().getUser().zan = 1;
        MainActivity main = startMain();
        CreateAskActivity ask = Robolectric.buildActivity(CreateAskActivity.class, openCreate(main).intent).setup().get();
        ((EditText) ask.findViewById(R.id.content_edit)).setText("No title yet.");
        // With no title, posting is refused with a toast, and the server's post count stays at
        // five.
        ask.findViewById(R.id.toolbar_action).performClick();
        assertEquals(ask.getString(R.string.no_title), ShadowToast.getTextOfLatestToast());
        runFor(1000);
        assertFalse(ask.isFinishing());
        assertEquals(5, server.data.getJSONArray("posts").length());

        // One coin is all the user has: a second asks to buy more; cancel goes back to one.
        ask.findViewById(R.id.coin_add_button).performClick();
        assertEquals(ask.getString(R.string.coin_number, 2), text(ask, R.id.coin_count_view));
        Thread.sleep(800); // the check looks at the wall clock: no tap for 790 ms
        runFor(900);
        // Cancel puts the count back to one.
        tapInDialog(ask.getString(android.R.string.cancel));
        assertEquals(ask.getString(R.string.coin_number, 1), text(ask, R.id.coin_count_view));
        ask.findViewById(R.id.coin_add_button).performClick();
        Thread.sleep(800);
        runFor(900);
        // OK starts PayActivity with action "buyzan" and a fee of 1.
        tapInDialog(ask.getString(android.R.string.ok));
        Intent pay = shadowOf(ask).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("buyzan", pay.getStringExtra("action"));
        assertEquals(1, pay.getIntExtra("fee", 0));
    }
}
