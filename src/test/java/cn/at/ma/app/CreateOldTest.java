/*
 * Exercises CreateActivity, a create screen opened with no extras, under Robolectric against the
 * test base's in-process server. One case posts a question with a title, description, pay, camera
 * photo, type and place, and checks every stored field. Another refuses a gallery photo that has
 * no path and keeps a camera photo across recreation. A third makes the draft file unwritable and
 * checks that the screen keeps the text. Item types and the location fix are loaded before the
 * screen is built, and each child screen's result is returned by hand through receiveResult.
 */
package cn.at.ma.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import cn.at.ma.AppTestBase;
import cn.at.ma.R;
import cn.at.ma.app.widget.TypeChooseActivity;
import cn.at.ma.data.ItemTypeStore;
import cn.at.ma.settings.location.LocationHelper;
import cn.at.ma.util.ConfigUpdater;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CreateOldTest extends AppTestBase {

    /** The older create screen (no extras): title, text, pay, a camera photo, a type off the wheel and the fix's place are posted. */
    @Test
    public void questionIsPosted() throws Exception {
        // ItemTypeStore keeps a static instance; clearing it by reflection makes the wait below
        // see the types fetched in this test, not a list cached by an earlier one.
        java.lang.reflect.Field types = ItemTypeStore.class.getDeclaredField("instance");
        types.setAccessible(true);
        types.set(null, null);
        CreateAskTest.login(server);
        ConfigUpdater.fetchItemTypes();
        LocationHelper.requestLocation();
        // Both the three item types and a located address must be ready before the screen is
        // built, because the stored post takes its category and address from them.
        assertTrue(runUntil(() -> ItemTypeStore.getInstance().typeNames.length == 3
                && LocationHelper.currentLocation != null && LocationHelper.currentLocation.location.getAddress() != null));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateActivity.class);
        CreateActivity create = Robolectric.buildActivity(CreateActivity.class, intent).setup().get();

        ((EditText) create.findViewById(R.id.et_title)).setText("Who can fix my bike?");
        ((EditText) create.findViewById(R.id.et_description)).setText("The chain is off.");

        create.findViewById(R.id.view_append).performClick();
        AlertDialog pay = (AlertDialog) ShadowDialog.getLatestDialog();
        // The pay dialog's NumberPicker is found by walking its view tree; the value 3 set here is
        // what the stored post's pay field is checked against.
        findPicker(pay.getWindow().getDecorView()).setValue(3);
        pay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        create.findViewById(R.id.iv_image).performClick();
        // Item 0 is the camera; the test writes a 64x48 JPEG to the path given in EXTRA_OUTPUT and
        // returns RESULT_OK with no data.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(create).getNextStartedActivityForResult();
        File picture = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(create).receiveResult(camera.intent, Activity.RESULT_OK, null);

        create.findViewById(R.id.view_select_type).performClick();
        ShadowActivity.IntentForResult typeStart = shadowOf(create).getNextStartedActivityForResult();
        TypeChooseActivity type = Robolectric.buildActivity(TypeChooseActivity.class, typeStart.intent).setup().get();
        ((EditText) type.findViewById(R.id.reward)).setText("2");
        // The reward and wheel position entered here are the only input behind the stored category
        // "3|110".
        CreateAskTest.turn((cn.at.ma.atclass.WheelView) type.findViewById(R.id.publish_postdetail_forwheel_uppicklist), 2);
        type.findViewById(R.id.toolbar_action).performClick();
        assertTrue(type.isFinishing());
        // The type chooser must have finished before its result intent is passed back to the
        // create screen.
        shadowOf(create).receiveResult(typeStart.intent, Activity.RESULT_OK, shadowOf(type).getResultIntent());

        // Clicking container_edit submits, and the screen finishes once the post is stored as the
        // last entry in posts.
        create.findViewById(R.id.container_edit).performClick();
        assertTrue(runUntil(create::isFinishing));
        JSONArray posts = server.data.getJSONArray("posts");
        JSONObject post = posts.getJSONObject(posts.length() - 1);
        assertEquals("Who can fix my bike?", post.getString("title"));
        assertEquals("The chain is off.", post.getString("desc"));
        assertEquals("1", post.getString("uid"));
        assertEquals(3, post.getInt("pay"));
        assertEquals("3|110", post.getString("category"));
        // The uploaded image is recorded as "p" followed by the new post's pid.
        assertEquals("p" + post.getString("pid"), post.getString("imgu"));
        assertEquals(LocationHelper.currentLocation.location.getAddress(), post.getString("addr"));
    }

    /** As questionIsPosted opens it: a gallery photo with no file path is refused, a camera photo outlives a recreated screen. */
    @Test
    public void galleryPhotoWithoutAPathIsRefusedAndACameraPhotoOutlivesARecreatedScreen() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateActivity.class);
        ActivityController<CreateActivity> controller = Robolectric.buildActivity(CreateActivity.class, intent).setup();
        CreateActivity create = controller.get();

        // pathlessGalleryPhoto gives a URI that the test then returns as the gallery pick; it is
        // refused with a toast and draft.photo stays null.
        Uri picked = pathlessGalleryPhoto(create);
        assertEquals(View.VISIBLE, create.findViewById(R.id.iv_image).getVisibility());
        create.findViewById(R.id.iv_image).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult gallery = shadowOf(create).getNextStartedActivityForResult();
        shadowOf(create).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(create.getString(R.string.err_image_not_valid), ShadowToast.getTextOfLatestToast());
        assertNull(create.draft.photo);

        // The screen is made anew while the camera is open: the picture is the photo.
        create.findViewById(R.id.iv_image).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Uri written = shadowOf(create).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        controller.recreate();
        CreateActivity again = controller.get();
        // For this screen the camera result is delivered with request code 2 and no data after
        // recreation, so the new instance must take the path from its restored draft.
        shadowOf(again).callOnActivityResult(2, Activity.RESULT_OK, null);
        assertEquals(written.toString(), again.draft.photo);
    }

    /** A draft that can't be written (a folder stands where its file goes) is told, and the screen stays with the text. */
    @Test
    public void draftThatCannotBeSavedKeepsTheScreen() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateActivity.class);
        CreateActivity create = Robolectric.buildActivity(CreateActivity.class, intent).setup().get();
        // A directory named foo.ser in the files directory stands where the draft file would go,
        // so the draft cannot be written there.
        assertTrue(new File(create.getFilesDir(), "foo.ser").mkdirs());
        ((EditText) create.findViewById(R.id.et_title)).setText("Who can fix my bike?");
        // Back opens a dialog whose positive button asks for the draft to be saved; runFor(100)
        // gives the save time to fail.
        create.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runFor(100);
        // On the failed save the screen stays open, shows msg_draft_not_saved, and keeps the title
        // text.
        assertFalse(create.isFinishing());
        assertEquals(create.getString(R.string.msg_draft_not_saved), ShadowToast.getTextOfLatestToast());
        assertEquals("Who can fix my bike?", ((EditText) create.findViewById(R.id.et_title)).getText().toString());
    }

    /**
     * Depth-first search that returns the first NumberPicker in the tree, or null if there is
     * none; a null would fail the pay step with NullPointerException.
     */
    private static NumberPicker findPicker(android.view.View v) {
        if (v instanceof NumberPicker) return (NumberPicker) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                NumberPicker p = findPicker(((android.view.ViewGroup) v).getChildAt(i));
                if (p != null) return p;
            }
        }
        return null;
    }
}
