/*
 * Tests the reply screen against the app's test server. The first test logs in and waits for a
 * location fix with an address. It then builds the screen, takes a photo and sends text, and
 * checks the reply the server stored. The second test checks that a gallery photo with no file
 * path is refused, and that a camera result still fills its slot after the activity is recreated.
 * The camera is played by the test: it catches the capture intent, writes a JPEG to the URI that
 * intent names, and delivers the result.
 */
package cn.at.ma.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.at.ma.AppTestBase;
import cn.at.ma.R;
import cn.at.ma.settings.location.LocationHelper;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CreateReplyTest extends AppTestBase {

    /** As the old detail screen opens it (extra pid): text, a camera photo and the fix's place go to the post. */
    @Test
    public void replyWithTextPhotoAndPlaceIsAddedToThePost() throws Exception {
        // The reply stored below is expected to carry uid 1 for this login.
        CreateAskTest.login(server, 0);
        LocationHelper.requestLocation();
        // The screen shows the fix's district and street in tv_location when it is set up, so the
        // fix and its reverse-looked-up address must be in place before the activity is built.
        assertTrue(runUntil(() -> LocationHelper.currentLocation != null
                && LocationHelper.currentLocation.location.getAddress() != null));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateReplyActivity.class).putExtra("pid", "1004");
        CreateReplyActivity reply = Robolectric.buildActivity(CreateReplyActivity.class, intent).setup().get();
        String place = LocationHelper.currentLocation.location.getDistrict() + " "
                + LocationHelper.currentLocation.location.getStreet();
        assertEquals(place, ((TextView) reply.findViewById(R.id.tv_location)).getText().toString());

        // The first image slot opens a chooser dialog. Item 0 takes the camera path; item 1, used
        // in the second test, takes the gallery path.
        reply.findViewById(R.id.iv_image1).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(reply).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The capture intent names its output file in EXTRA_OUTPUT. The test plays the camera by
        // writing a 64x48 JPEG there, creating the folder first.
        File picture = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera result carries no data intent, so the screen has to use the file it asked
        // for. Filling slot one shows the second slot while the third stays invisible.
        shadowOf(reply).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, reply.findViewById(R.id.iv_image2).getVisibility());
        assertEquals(View.INVISIBLE, reply.findViewById(R.id.iv_image3).getVisibility());

        ((EditText) reply.findViewById(R.id.et_description)).setText("The umbrella is at the station desk.");
        // container_edit sends the reply. The screen finishes with RESULT_OK after the server has
        // stored it, so the last entry in replies is the new one.
        reply.findViewById(R.id.container_edit).performClick();
        assertTrue(runUntil(reply::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(reply).getResultCode());
        JSONArray replies = server.data.getJSONArray("replies");
        JSONObject added = replies.getJSONObject(replies.length() - 1);
        assertEquals("1004", added.getString("pid"));
        assertEquals("1", added.getString("uid"));
        assertEquals("The umbrella is at the station desk.", added.getString("desc"));
        // The stored image name wraps the new rid in an r prefix and an a suffix; a rid of 7 would
        // give r7a.
        assertEquals("r" + added.getString("rid") + "a", added.getString("imgu"));
        assertEquals(LocationHelper.currentLocation.location.getAddress(), added.getString("addr"));
    }

    /** A gallery photo with no file path is refused; a camera photo outlives a recreated screen. */
    @Test
    public void galleryPhotoWithoutAPathIsRefusedAndACameraPhotoOutlivesARecreatedScreen() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateReplyActivity.class).putExtra("pid", "1004");
        ActivityController<CreateReplyActivity> controller = Robolectric.buildActivity(CreateReplyActivity.class, intent).setup();
        CreateReplyActivity reply = controller.get();

        // The picked Uri has no file path behind it. The screen must toast err_image_not_valid and
        // leave the second slot hidden.
        Uri picked = pathlessGalleryPhoto(reply);
        assertEquals(View.VISIBLE, reply.findViewById(R.id.iv_image1).getVisibility());
        reply.findViewById(R.id.iv_image1).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult gallery = shadowOf(reply).getNextStartedActivityForResult();
        shadowOf(reply).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(reply.getString(R.string.err_image_not_valid), ShadowToast.getTextOfLatestToast());
        assertTrue(reply.findViewById(R.id.iv_image2).getVisibility() != View.VISIBLE);

        // The screen is made anew while the camera is open: the picture fills the slot.
        reply.findViewById(R.id.iv_image1).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // recreate() destroys and rebuilds the activity while the camera request is pending. The
        // new instance gets request 2 with no data, so the pending photo's path has to survive the
        // rebuild for slot two to show.
        controller.recreate();
        CreateReplyActivity again = controller.get();
        shadowOf(again).callOnActivityResult(2, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, again.findViewById(R.id.iv_image2).getVisibility());
    }
}
