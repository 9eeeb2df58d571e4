/*
 * Drives the reply composer (CreateAtActivity) end to end under Robolectric against the in-process
 * server held by the test base. Most cases log a user in, open a post from the home feed with
 * openPost, and take the composer intent that the detail screen started. They then fill in photos,
 * a place and text, submit, and check the stored reply, the status toast and the detail screen
 * after it reloads. Activities never start on their own here, so each started intent is captured
 * from the shadow and built by hand. Each result is fed back with receiveResult, in the order the
 * real screens would return.
 */
package cn.at.ma.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.at.ma.AppTestBase;
import cn.at.ma.R;
import cn.at.ma.app.widget.MarkChooseActivity;
import cn.at.ma.model.PoiStore;
import cn.at.ma.settings.location.LocationHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CreateAtTest extends AppTestBase {

    @Before
    public void resetPlaces() {
        // PoiStore.pois is static and outlives a test; without this reset, places left by an
        // earlier test would satisfy the size > 3 wait below before the chooser has loaded its
        // own.
        PoiStore.pois = new java.util.ArrayList<>();
    }

    /** Logs the user at index in, opens post pid from the feed and waits for the detail screen's load. */
    private ShowDetailActivity openPost(int user, String pid) throws Exception {
        // Waits for a location fix with an address before reading the feed, then for exactly five
        // feed items; the pid must be among them or the search loop below runs off the list with
        // IndexOutOfBoundsException.
        CreateAskTest.login(server, user);
        MainActivity main = startMain();
        assertTrue(runUntil(() -> LocationHelper.currentLocation != null
                && LocationHelper.currentLocation.location.getAddress() != null));
        HomeListView feed = ((HomeFragment) main.pages.get(1)).listView;
        assertTrue(runUntil(() -> feed.items.size() == 5));
        // The RecyclerView has no child views until it is measured and laid out; the 2000 px
        // height leaves room for all five rows so getChildAt(index) finds the row at the same
        // position as feed.items.
        feed.recyclerView.measure(0, 0);
        feed.recyclerView.layout(0, 0, 320, 2000);
        int index = 0;
        while (!feed.items.get(index).pid.equals(pid)) index++;
        feed.recyclerView.getChildAt(index).performClick();
        // The click only records the started intent, so the detail activity is built from it and
        // set up by hand.
        ShowDetailActivity detail = Robolectric.buildActivity(ShowDetailActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        assertTrue(runUntil(() -> detail.loaded));
        return detail;
    }

    /** The composer the detail screen started (request 6). */
    private static ShadowActivity.IntentForResult composer(ShowDetailActivity detail) {
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(CreateAtActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(6, started.requestCode);
        return started;
    }

    /** Taps a photo slot and takes a picture with the camera; written says whether the camera saved it. */
    private static void takePhoto(CreateAtActivity at, int slot, boolean written) throws Exception {
        at.findViewById(slot).performClick();
        // Item 0 of the source dialog is the camera and item 1 the gallery, as the gallery case
        // below checks with ACTION_PICK.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(at).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The composer names the output file itself through EXTRA_OUTPUT; when written is true, a
        // 64x48 JPEG is saved there as the camera would, and otherwise the path is left with no
        // file.
        File picture = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        if (written) {
            picture.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(picture)) {
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        // The result carries no data intent, so the composer must take the picture from the URI it
        // put in EXTRA_OUTPUT.
        shadowOf(at).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    /**
     * Linear search by pid; a post that is not there fails the test with the pid as the message.
     */
    private static JSONObject post(JSONArray posts, String pid) throws Exception {
        for (int i = 0; i < posts.length(); i++) {
            if (posts.getJSONObject(i).getString("pid").equals(pid)) return posts.getJSONObject(i);
        }
        throw new AssertionError(pid);
    }

    /** The status toast's text (ToastUtils.showErrorToast shows it in its own view). */
    private static String statusToast() {
        // Fails with NullPointerException if no toast has been shown yet.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text_view)).getText().toString();
    }

    /** How many replies the server holds for post pid. */
    private int repliesOf(String pid) throws Exception {
        // optJSONArray yields null when the server has stored no replies yet; the loop guard turns
        // that into a count of 0.
        JSONArray replies = server.data.optJSONArray("replies");
        int n = 0;
        for (int i = 0; replies != null && i < replies.length(); i++) {
            if (replies.getJSONObject(i).getString("pid").equals(pid)) n++;
        }
        return n;
    }

    @Test
    public void replyWithTextPhotosAndPlaceIsAddedToThePost() throws Exception {
        ShowDetailActivity detail = openPost(0, "1003");
        detail.findViewById(R.id.add_layout).performClick();
        ShadowActivity.IntentForResult started = composer(detail);
        CreateAtActivity at = Robolectric.buildActivity(CreateAtActivity.class, started.intent).setup().get();
        View submit = at.findViewById(R.id.toolbar_action);
        // With an empty message the submit action stays disabled; it becomes enabled once text is
        // entered.
        assertFalse(submit.isEnabled());

        // A camera photo, then one from the gallery: one empty slot stays beyond them.
        takePhoto(at, R.id.image1, true);
        // Filling slot 1 reveals slot 2 and leaves slot 3 invisible, so only the next empty slot
        // can be tapped.
        assertEquals(View.VISIBLE, at.findViewById(R.id.image2).getVisibility());
        assertEquals(View.INVISIBLE, at.findViewById(R.id.image3).getVisibility());
        File galleryFile = new File(at.getCacheDir(), "gallery.jpg");
        try (FileOutputStream out = new FileOutputStream(galleryFile)) {
            Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The picked content URI is resolved through the content resolver, whose DATA column is
        // mocked with a RoboCursor to point at a real JPEG in the cache directory.
        Uri picked = Uri.parse("content://gallery.test/images/7");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
        cursor.setResults(new Object[][] {{galleryFile.getPath()}});
        shadowOf(at.getContentResolver()).setCursor(picked, cursor);
        at.findViewById(R.id.image2).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult gallery = shadowOf(at).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        shadowOf(at).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // With two photos in place, slot 3 becomes visible.
        assertEquals(View.VISIBLE, at.findViewById(R.id.image3).getVisibility());

        // A nearby place.
        at.findViewById(R.id.address).performClick();
        ShadowActivity.IntentForResult markStart = shadowOf(at).getNextStartedActivityForResult();
        MarkChooseActivity mark = Robolectric.buildActivity(MarkChooseActivity.class, markStart.intent).setup().get();
        // The place list fills asynchronously; row 3 is built through the adapter and clicked, and
        // the chooser's result intent is passed back to the composer.
        assertTrue(runUntil(() -> PoiStore.pois.size() > 3));
        ListView places = mark.findViewById(R.id.markchoose_listView);
        places.getAdapter().getView(3, null, places).performClick();
        shadowOf(at).receiveResult(markStart.intent, Activity.RESULT_OK, shadowOf(mark).getResultIntent());
        assertEquals("Dongcheng\u30FBEast Chang'an Avenue\u30FBZhongshan Park",
                ((TextView) at.findViewById(R.id.address)).getText().toString());

        ((EditText) at.findViewById(R.id.edittext_message)).setText("There is a shop by the east gate.");
        assertTrue(submit.isEnabled());
        submit.performClick();
        assertTrue(runUntil(at::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(at).getResultCode());
        assertEquals(at.getString(R.string.msg_post_done), statusToast());

        // The new reply is the last one in the server's list; user index 0 is stored with uid "1".
        JSONArray replies = server.data.getJSONArray("replies");
        JSONObject stored = replies.getJSONObject(replies.length() - 1);
        assertEquals("1003", stored.getString("pid"));
        assertEquals("1", stored.getString("uid"));
        assertEquals("Wang", stored.getString("ater"));
        assertEquals("There is a shop by the east gate.", stored.getString("desc"));
        assertEquals("Zhongshan Park", stored.getString("place"));
        // Posting a reply raises the post's reply count, here from 0 to 1.
        assertEquals(1, post(server.data.getJSONArray("posts"), "1003").getInt("replies"));

        // The detail screen reloads: the reply is the user's own, and the reply entry is gone.
        shadowOf(detail).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(runUntil(() -> detail.item.myReply != null));
        assertEquals("There is a shop by the east gate.", detail.item.myReply.content);
        assertEquals(View.GONE, detail.findViewById(R.id.add_layout).getVisibility());

        // Its two photos come back in its chat.
        ShowChatActivity chat = ChatTestBase.openThread(stored.getString("rid"), false).get();
        assertEquals(2, chat.itemInfo.imageCount);
        for (int id : new int[] {R.id.image1, R.id.image2}) {
            assertTrue(runUntil(() -> ((ImageView) chat.findViewById(id)).getDrawable() != null));
        }
    }

    @Test
    public void authorsCommentIsTextOnlyAndPinnedToThePost() throws Exception {
        // User index 1 owns post 1003; the reply count is read before commenting so that the rise
        // can be checked against it.
        ShowDetailActivity detail = openPost(1, "1003"); // Lin's own post
        int replies = repliesOf("1003");
        detail.findViewById(R.id.action_bar).performClick(); // the menu's "report" is the owner's comment
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.report).performClick();
        ShadowActivity.IntentForResult started = composer(detail);
        CreateAtActivity at = Robolectric.buildActivity(CreateAtActivity.class, started.intent).setup().get();
        // As the owner's comment, the composer has the comment title, hides slide_left, and opens
        // no photo dialog when a slot is tapped, so only text can be sent.
        assertEquals(at.getString(R.string.comment), ((TextView) at.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, at.findViewById(R.id.slide_left).getVisibility());
        at.findViewById(R.id.image1).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);

        ((EditText) at.findViewById(R.id.edittext_message)).setText("Fixed now, thanks all.");
        at.findViewById(R.id.toolbar_action).performClick();
        assertTrue(runUntil(at::isFinishing));
        assertEquals(at.getString(R.string.msg_comment_done), statusToast());
        // The owner's comment is stored among the replies, one more than before, yet the post's
        // own reply counter stays at 0.
        assertEquals(0, post(server.data.getJSONArray("posts"), "1003").getInt("replies"));
        assertEquals(replies + 1, repliesOf("1003"));

        // Back on the post, the comment is pinned above the replies.
        shadowOf(detail).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(runUntil(() -> detail.item.pinned != null));
        assertEquals("Fixed now, thanks all.", detail.item.pinned.content);
        // After the reload the comment appears only as the pinned item and the reply list is
        // empty.
        assertTrue(detail.item.replies.isEmpty());
    }

    @Test
    public void aPhotoFileThatIsNoPictureIsToldAndTheSubmitComesBack() throws Exception {
        // Post 1002 has no replies at the start, so any stored reply would make the final count
        // non-zero.
        ShowDetailActivity detail = openPost(0, "1002");
        detail.findViewById(R.id.add_layout).performClick();
        CreateAtActivity at = Robolectric.buildActivity(CreateAtActivity.class, composer(detail).intent).setup().get();
        takePhoto(at, R.id.image1, false);
        // The draft holds the output URI even though no file was saved; writing plain text there
        // leaves a file that exists but is not a picture.
        File broken = new File(Uri.parse(at.draft.photoPaths.get(0)).getPath()); // the camera left a broken file
        broken.getParentFile().mkdirs();
        java.nio.file.Files.write(broken.toPath(), "no picture".getBytes());
        ((EditText) at.findViewById(R.id.edittext_message)).setText("Try the market.");
        View submit = at.findViewById(R.id.toolbar_action);
        submit.performClick();
        // For an unreadable picture the expected toast is msg_file_not_found with the suffix -2;
        // in the case of a missing file the suffix is -1.
        String told = at.getString(R.string.msg_file_not_found) + "-2";
        assertTrue(runUntil(() -> told.equals(ShadowToast.getTextOfLatestToast())));
        // A failed upload re-enables submit, keeps the composer open and stores nothing on the
        // server.
        assertTrue(submit.isEnabled());
        assertFalse(at.isFinishing());
        assertEquals(0, repliesOf("1002"));
    }

    @Test
    public void missingPhotoFileIsToldAndTheSubmitComesBack() throws Exception {
        ShowDetailActivity detail = openPost(0, "1002");
        detail.findViewById(R.id.add_layout).performClick();
        CreateAtActivity at = Robolectric.buildActivity(CreateAtActivity.class, composer(detail).intent).setup().get();
        takePhoto(at, R.id.image1, false); // the camera was left without saving
        ((EditText) at.findViewById(R.id.edittext_message)).setText("Try the market.");
        View submit = at.findViewById(R.id.toolbar_action);
        submit.performClick();
        String told = at.getString(R.string.msg_file_not_found) + "-1";
        assertTrue(runUntil(() -> told.equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(submit.isEnabled());
        assertFalse(at.isFinishing());
        assertEquals(0, repliesOf("1002"));
    }

    @Test
    public void galleryPhotoWithoutAPathIsRefusedAndACameraPhotoOutlivesARecreatedScreen() throws Exception {
        // The composer is opened directly with a pid extra, without a detail screen or a login.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateAtActivity.class).putExtra("pid", "1003");
        ActivityController<CreateAtActivity> controller = Robolectric.buildActivity(CreateAtActivity.class, intent).setup();
        CreateAtActivity at = controller.get();

        Uri picked = pathlessGalleryPhoto(at);
        assertEquals(View.VISIBLE, at.findViewById(R.id.image1).getVisibility());
        at.findViewById(R.id.image1).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult gallery = shadowOf(at).getNextStartedActivityForResult();
        shadowOf(at).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // A gallery URI that resolves to no file path is refused with a toast and adds nothing to
        // the draft.
        assertEquals(at.getString(R.string.err_image_not_valid), ShadowToast.getTextOfLatestToast());
        assertTrue(at.draft.photoPaths.isEmpty());

        // The screen is made anew while the camera is open: the picture fills the slot.
        at.findViewById(R.id.image1).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Uri written = shadowOf(at).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The activity is recreated after the camera intent was sent, and the result is delivered
        // to the new instance with request code 13 and no data. Because of this, the path can only
        // come from state that the new instance kept.
        controller.recreate();
        CreateAtActivity again = controller.get();
        shadowOf(again).callOnActivityResult(13, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList(written.toString()), again.draft.photoPaths);
        // The restored photo fills slot 1, so slot 2 is revealed.
        assertEquals(View.VISIBLE, again.findViewById(R.id.image2).getVisibility());
    }
}
