/*
 * Decelerating easing curve used by every scroller in FlingRunnable. It keeps the PhotoView only
 * as a field. If the inner interpolator is null, the input passes through unchanged, which is
 * linear timing.
 */
package cn.at.ma.app.widget;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

final class FlingInterpolator implements Interpolator {
    private Interpolator interpolator;

    final PhotoView photoView;

    FlingInterpolator(PhotoView photoView) {
        this.photoView = photoView;
        this.interpolator = new DecelerateInterpolator();
    }

    @Override
    public final float getInterpolation(float input) {
        return this.interpolator != null ? this.interpolator.getInterpolation(input) : input;
    }
}
