package cn.at.ma.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * Software blur of a view's children: blur() draws them into a bitmap scaled down by the radius,
 * and draw(canvas) paints that bitmap back over the view, stretched and filtered, which blurs it.
 */
public final class BlurHelper {

    /** The helper can blur; the layout then steps the radius 5, 3, 1.5, 0.5. */
    public boolean enabled = true;

    private final View view;
    private float radius;
    private boolean attached;
    private Bitmap blurred;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public BlurHelper(View view) {
        this.view = view;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void attach() {
        attached = true;
    }

    /** Stops blurring and frees the bitmap. */
    public void detach() {
        attached = false;
        if (blurred != null) {
            blurred.recycle();
            blurred = null;
        }
    }

    public void blur() {
        int width = view.getWidth();
        int height = view.getHeight();
        if (!attached || radius <= 0f || width == 0 || height == 0 || !(view instanceof ViewGroup)) {
            return;
        }
        // Radius 5 draws the content at 1/10 of its size, radius 0.5 at 1/2.
        float scale = 1f / Math.max(2f, radius * 2f);
        int w = Math.max(1, (int) (width * scale));
        int h = Math.max(1, (int) (height * scale));
        if (blurred == null || blurred.getWidth() != w || blurred.getHeight() != h) {
            if (blurred != null) {
                blurred.recycle();
            }
            blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        blurred.eraseColor(0);
        Canvas canvas = new Canvas(blurred);
        canvas.scale(scale, scale);
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            int save = canvas.save();
            canvas.translate(child.getLeft(), child.getTop());
            child.draw(canvas);
            canvas.restoreToCount(save);
        }
    }

    public void draw(Canvas canvas) {
        if (attached && blurred != null && radius > 0f) {
            canvas.drawBitmap(blurred, null, new Rect(0, 0, view.getWidth(), view.getHeight()), paint);
        }
    }
}
