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
import android.widget.ListView;
import android.widget.TextView;

import cn.at.ma.AppTestBase;
import cn.at.ma.R;
import cn.at.ma.app.widget.MarkChooseActivity;
import cn.at.ma.model.AskDraft;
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
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CreateAtTest extends AppTestBase {

    @Before
    public void resetPlaces() {
        PoiStore.pois = new java.util.ArrayList<>();
    }

    /** Opens post pid on the detail screen and takes its reply action: the composer it starts. */
    private ShadowActivity.IntentForResult reply(String pid) throws Exception {
        CreateAskTest.login(server);
        startMain();
        assertTrue(runUntil(() -> LocationHelper.currentLocation != null
                && LocationHelper.currentLocation.location.getAddress() != null));
        AskDraft post = new AskDraft();
        post.pid = pid;
        ShowDetailActivity detail = Robolectric.buildActivity(ShowDetailActivity.class,
                new Intent().putExtra("obj", post)).setup().get();
        detail.onClick(detail.findViewById(R.id.add_layout));
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(CreateAtActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(6, started.requestCode);
        return started;
    }

    /** Taps a photo slot and takes a picture with the camera; written says whether the camera saved it. */
    private static void takePhoto(CreateAtActivity at, int slot, boolean written) throws Exception {
        at.findViewById(slot).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(at).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        File picture = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        if (written) {
            picture.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(picture)) {
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        shadowOf(at).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    private static JSONObject post(JSONArray posts, String pid) throws Exception {
        for (int i = 0; i < posts.length(); i++) {
            if (posts.getJSONObject(i).getString("pid").equals(pid)) return posts.getJSONObject(i);
        }
        throw new AssertionError(pid);
    }

    /** The status toast's text (ToastUtils.showErrorToast shows it in its own view). */
    private static String statusToast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text_view)).getText().toString();
    }

    /** How many replies the server holds for post pid. */
    private int repliesOf(String pid) throws Exception {
        JSONArray replies = server.data.optJSONArray("replies");
        int n = 0;
        for (int i = 0; replies != null && i < replies.length(); i++) {
            if (replies.getJSONObject(i).getString("pid").equals(pid)) n++;
        }
        return n;
    }

    @Test
    public void replyWithTextPhotosAndPlaceIsAddedToThePost() throws Exception {
        ShadowActivity.IntentForResult started = reply("1001");
        CreateAtActivity at = Robolectric.buildActivity(CreateAtActivity.class, started.intent).setup().get();
        View submit = at.findViewById(R.id.toolbar_action);
        assertFalse(submit.isEnabled());

        // A camera photo, then one from the gallery: one empty slot stays beyond them.
        takePhoto(at, R.id.image1, true);
        assertEquals(View.VISIBLE, at.findViewById(R.id.image2).getVisibility());
        assertEquals(View.INVISIBLE, at.findViewById(R.id.image3).getVisibility());
        File galleryFile = new File(at.getCacheDir(), "gallery.jpg");
        try (FileOutputStream out = new FileOutputStream(galleryFile)) {
            Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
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
        assertEquals(View.VISIBLE, at.findViewById(R.id.image3).getVisibility());

        // A nearby place.
        at.findViewById(R.id.address).performClick();
        ShadowActivity.IntentForResult markStart = shadowOf(at).getNextStartedActivityForResult();
        MarkChooseActivity mark = Robolectric.buildActivity(MarkChooseActivity.class, markStart.intent).setup().get();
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

        JSONArray replies = server.data.getJSONArray("replies");
        JSONObject stored = replies.getJSONObject(replies.length() - 1);
        assertEquals("1001", stored.getString("pid"));
        assertEquals("1", stored.getString("uid"));
        assertEquals("Wang", stored.getString("ater"));
        assertEquals("There is a shop by the east gate.", stored.getString("desc"));
        assertEquals("Zhongshan Park", stored.getString("place"));
        assertEquals(2, stored.getJSONArray("imgs").length());
        assertEquals(2, post(server.data.getJSONArray("posts"), "1001").getInt("replies"));
    }

    @Test
    public void authorsCommentIsTextOnlyAndPinnedToThePost() throws Exception {
        server.data.getJSONArray("posts").getJSONObject(0).put("uid", "1"); // post 1001 is Wang's own
        ShadowActivity.IntentForResult started = reply("1001");
        int replies = repliesOf("1001");
        // ItemActionDialog's "report" starts the composer for the author's comment: the same pid, comment=true.
        CreateAtActivity at = Robolectric.buildActivity(CreateAtActivity.class,
                new Intent(started.intent).putExtra("comment", true)).setup().get();
        assertEquals(at.getString(R.string.comment), ((TextView) at.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, at.findViewById(R.id.slide_left).getVisibility());
        at.findViewById(R.id.image1).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);

        ((EditText) at.findViewById(R.id.edittext_message)).setText("Fixed now, thanks all.");
        at.findViewById(R.id.toolbar_action).performClick();
        assertTrue(runUntil(at::isFinishing));
        assertEquals(at.getString(R.string.msg_comment_done), statusToast());
        JSONObject post = post(server.data.getJSONArray("posts"), "1001");
        assertEquals("Fixed now, thanks all.", post.getJSONObject("pinned").getString("desc"));
        assertEquals(1, post.getInt("replies"));
        assertEquals(replies, repliesOf("1001"));
    }

    @Test
    public void missingPhotoFileIsToldAndTheSubmitComesBack() throws Exception {
        CreateAtActivity at = Robolectric.buildActivity(CreateAtActivity.class, reply("1002").intent).setup().get();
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
}
