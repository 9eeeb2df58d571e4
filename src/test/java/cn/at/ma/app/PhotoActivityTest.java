package cn.at.ma.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import cn.at.ma.AppTestBase;
import cn.at.ma.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PhotoActivityTest extends AppTestBase {

    private static String picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // Try-with-resources closes the stream before the URL is returned, so the file is fully
        // written when the activity reads it.
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return "file://" + file.getPath();
    }

    /** As the old detail screen opens it (img_url, img_index 0): the one image is shown, a tap on it closes. */
    @Test
    public void showsTheOneImageAndATapCloses() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoActivity.class)
                .putExtra("img_url", picture("cover.jpg")).putExtra("img_index", 0);
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
        ImageView image = photo.findViewById(R.id.iv_photo);
        assertTrue(runUntil(() -> image.getDrawable() != null));
        assertEquals(View.GONE, photo.progressBar.getVisibility());
        // In single-image mode the pager stays hidden.
        assertEquals(View.GONE, photo.findViewById(R.id.vp_photos).getVisibility());
        // Calls the attacher's tap listener directly at the centre of the image (0.5, 0.5) instead
        // of dispatching touch events.
        photo.attacher.getOnPhotoTapListener().onPhotoTap(image, 0.5f, 0.5f);
        assertTrue(photo.isFinishing());
    }

    /** Without img_url it pages through img_urls, opened at img_index. */
    @Test
    public void pagesThroughTheListAtTheIndex() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoActivity.class)
                .putStringArrayListExtra("img_urls", new ArrayList<>(Arrays.asList(picture("a.jpg"), picture("b.jpg"))))
                .putExtra("img_index", 1);
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
        ViewPager pager = photo.findViewById(R.id.vp_photos);
        // In list mode it is the single image view that is hidden.
        assertEquals(View.GONE, photo.findViewById(R.id.iv_photo).getVisibility());
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Child 0 is the first page view the pager added, not necessarily item 1; the test only
        // needs one page to finish loading.
        ImageView page = (ImageView) pager.getChildAt(0);
        assertTrue(runUntil(() -> page.getDrawable() != null));
        assertEquals(View.GONE, photo.progressBar.getVisibility());
    }
}
