/*
 * Drives PhotoView's animations one frame at a time. The start* methods only arm a scroller;
 * start() then posts this runnable on the animation timeline. Each run() reads the zoom, fling,
 * over-fling, rotation and clip scrollers, writes their values into PhotoView's scale,
 * translation, degrees and clipRect, rebuilds animMatrix and posts itself again. Float values
 * travel through the integer scrollers multiplied by 10000. Once zoom has finished and no fling,
 * over-fling or rotation step happened in a frame, run() stops, pulls the image back to the view
 * edges, invalidates and fires completeCallback once.
 */
package cn.at.ma.app.widget;

import android.content.Context;
import android.graphics.RectF;
import android.widget.OverScroller;
import android.widget.Scroller;

final class FlingRunnable implements Runnable {
    OverScroller flingScroller;
    OverScroller overFlingScroller;
    Scroller scaleScroller;
    Scroller zoomScroller;
    Scroller rotationScroller;
    /**
     * Previous fling position, so each frame applies only the step since the last one; startFling
     * resets both to 0.
     */
    int lastFlingX;
    int lastFlingY;
    /**
     * Previous over-fling position, used the same way as lastFlingX/Y.
     */
    int lastOverX;
    int lastOverY;
    /**
     * Cleared by cancel() and when an animation ends; postIfRunning posts again only while this is
     * set.
     */
    boolean running;
    /**
     * Supplies the clip pivot y; set by startClipAnimation and read on every clip frame.
     */
    EdgeProvider edgeProvider;
    FlingInterpolator interpolator;
    /**
     * Reused output of the clip mapping; after run() photoView.clipRect refers to this same
     * object, so it is overwritten each frame.
     */
    RectF tempRect;

    final PhotoView photoView;

    FlingRunnable(PhotoView photoView) {
        this.photoView = photoView;
        this.tempRect = new RectF();
        this.interpolator = new FlingInterpolator(photoView);
        Context context = photoView.getContext();
        this.flingScroller = new OverScroller(context, this.interpolator);
        this.zoomScroller = new Scroller(context, this.interpolator);
        this.overFlingScroller = new OverScroller(context, this.interpolator);
        this.scaleScroller = new Scroller(context, this.interpolator);
        this.rotationScroller = new Scroller(context, this.interpolator);
    }

    /**
     * Rebuilds animMatrix from scratch: baseRect's corner goes to the origin and then to the
     * screen center, the base offset is removed, the matrix rotates about the screen center,
     * scales about scaleCenter and finally applies the pan. Each post* call composes after the
     * previous ones, so reordering the steps changes the result.
     */
    void updateMatrix() {
        photoView.animMatrix.reset();
        photoView.animMatrix.postTranslate(-photoView.baseRect.left, -photoView.baseRect.top);
        photoView.animMatrix.postTranslate(photoView.screenCenter.x, photoView.screenCenter.y);
        photoView.animMatrix.postTranslate(-photoView.baseOffsetX, -photoView.baseOffsetY);
        photoView.animMatrix.postRotate(photoView.degrees, photoView.screenCenter.x, photoView.screenCenter.y);
        photoView.animMatrix.postScale(photoView.scale, photoView.scale, photoView.scaleCenter.x, photoView.scaleCenter.y);
        photoView.animMatrix.postTranslate(photoView.translateX, photoView.translateY);
        photoView.applyMatrix();
    }

    /**
     * start() and run() post only through this check, so the frame loop ends once running is
     * false.
     */
    private void postIfRunning() {
        if (running) {
            photoView.postOnAnimation(this);
        }
    }

    final void start() {
        this.running = true;
        postIfRunning();
    }

    // Float values are carried through the scrollers as fixed-point, scaled by 10000
    final void startZoom(float fromZoom, float toZoom) {
        // For example, fromZoom 1.5 to toZoom 2 starts x at 15000 with a delta of 5000 over
        // animDuration ms. run() divides the current x by 10000 to get scale, and y is unused.
        this.zoomScroller.startScroll((int) (fromZoom * 10000.0F), 0, (int) ((toZoom - fromZoom) * 10000.0F), 0, photoView.animDuration);
    }

    final void startClipAnimation(float fromScaleX, float fromScaleY, float deltaX, float deltaY, int duration, EdgeProvider edgeProvider) {
        // The third and fourth values are deltas, not end values. x ends at fromScaleX + deltaX, y
        // ends at fromScaleY + deltaY, and duration is the length in ms. For example, 0.5 plus 0.5 ends
        // at 10000, which is scale 1.
        this.scaleScroller.startScroll((int) (fromScaleX * 10000.0F), (int) (fromScaleY * 10000.0F), (int) (10000.0F * deltaX), (int) (deltaY * 10000.0F), duration);
        // Kept for run(), which calls getEdge() on every frame, so the pivot follows the image as
        // it moves.
        this.edgeProvider = edgeProvider;
    }

    final void startFling(int velocityX, int velocityY) {
        this.lastFlingX = 0;
        this.lastFlingY = 0;
        // The velocities are used as total distances, scrolled from 0 over animDuration ms,
        // matching the zeroed lastFling values.
        this.flingScroller.startScroll(0, 0, velocityX, velocityY, photoView.animDuration);
    }

    final void cancel() {
        photoView.removeCallbacks(this);
        this.flingScroller.abortAnimation();
        this.zoomScroller.abortAnimation();
        this.overFlingScroller.abortAnimation();
        this.rotationScroller.abortAnimation();
        this.running = false;
    }

    /**
     * Animates degrees from fromDegrees to toDegrees on the rotation scroller.
     */
    final void startRotation(int fromDegrees, int toDegrees) {
        // Degrees are carried as plain integers with no 10000 factor, because run() assigns
        // getCurrX() straight to degrees.
        this.rotationScroller.startScroll(fromDegrees, 0, toDegrees - fromDegrees, 0, photoView.animDuration);
    }

    @Override
    public final void run() {
        // changed means "finished". It starts true once zoom is done, and any fling, over-fling or
        // rotation step in this frame sets it back to false.
        boolean changed = false;
        if (this.zoomScroller.computeScrollOffset()) {
            photoView.scale = this.zoomScroller.getCurrX() / 10000.0F;
        } else {
            changed = true;
        }
        if (this.flingScroller.computeScrollOffset()) {
            // Only this frame's increment is added, so the fling adds to the existing translation
            // instead of replacing it.
            int offsetX = this.flingScroller.getCurrX() - this.lastFlingX;
            int offsetY = this.flingScroller.getCurrY() - this.lastFlingY;
            photoView.translateX = offsetX + photoView.translateX;
            photoView.translateY = offsetY + photoView.translateY;
            this.lastFlingX = this.flingScroller.getCurrX();
            this.lastFlingY = this.flingScroller.getCurrY();
            changed = false;
        }
        if (this.overFlingScroller.computeScrollOffset()) {
            int offsetX = this.overFlingScroller.getCurrX() - this.lastOverX;
            int offsetY = this.overFlingScroller.getCurrY() - this.lastOverY;
            this.lastOverX = this.overFlingScroller.getCurrX();
            this.lastOverY = this.overFlingScroller.getCurrY();
            photoView.translateX = offsetX + photoView.translateX;
            photoView.translateY = offsetY + photoView.translateY;
            changed = false;
        }
        if (this.rotationScroller.computeScrollOffset()) {
            photoView.degrees = this.rotationScroller.getCurrX();
            changed = false;
        }
        // The clip keeps being recomputed while a clip rect exists, even once its scroller has
        // finished. edgeProvider must be set by startClipAnimation before that point.
        if (this.scaleScroller.computeScrollOffset() || photoView.clipRect != null) {
            // Both axes undo the 10000 factor, and scaling pivots on the image's horizontal center
            // and the provider's y.
            float scaleX = this.scaleScroller.getCurrX() / 10000.0F;
            float posY = this.scaleScroller.getCurrY() / 10000.0F;
            photoView.clipMatrix.setScale(scaleX, posY, (photoView.imgRect.left + photoView.imgRect.right) / 2.0F, this.edgeProvider.getEdge());
            photoView.clipMatrix.mapRect(this.tempRect, photoView.imgRect);
            // At full scale on an axis, the clip spans the whole widget on that axis. For example,
            // scaleX exactly 1.0 takes left and right from widgetRect.
            if (scaleX == 1.0F) {
                this.tempRect.left = photoView.widgetRect.left;
                this.tempRect.right = photoView.widgetRect.right;
            }
            if (posY == 1.0F) {
                this.tempRect.top = photoView.widgetRect.top;
                this.tempRect.bottom = photoView.widgetRect.bottom;
            }
            photoView.clipRect = this.tempRect;
        }
        // Finished: stop the loop and make one last correction pass.
        if (changed) {
            this.running = false;
            boolean needsUpdate = false;
            // Pull the image back so that no gap shows at the view's edges
            if (photoView.horizontalScrollable) {
                // For example, imgRect.left 30 lowers translateX by 30 so the left edge sits at 0,
                // and imgRect.right 900 in a 1080-wide widget raises it by 180.
                if (photoView.imgRect.left > 0.0F) {
                    photoView.translateX = (int) (photoView.translateX - photoView.imgRect.left);
                } else if (photoView.imgRect.right < photoView.widgetRect.width()) {
                    photoView.translateX = photoView.translateX + (int) (photoView.widgetRect.width() - photoView.imgRect.right);
                }
                // Set for every scrollable axis, even when no shift was needed, so the matrix is
                // rebuilt.
                needsUpdate = true;
            }
            if (photoView.verticalScrollable) {
                if (photoView.imgRect.top > 0.0F) {
                    photoView.translateY = (int) (photoView.translateY - photoView.imgRect.top);
                } else if (photoView.imgRect.bottom < photoView.widgetRect.height()) {
                    photoView.translateY = photoView.translateY + (int) (photoView.widgetRect.height() - photoView.imgRect.bottom);
                }
                needsUpdate = true;
            }
            if (needsUpdate) {
                updateMatrix();
            }
            photoView.invalidate();
            // Run once and cleared, so a later animation's end does not repeat it.
            if (photoView.completeCallback != null) {
                photoView.completeCallback.run();
                photoView.completeCallback = null;
            }
            return;
        }
        // Still animating: apply this frame and schedule the next.
        updateMatrix();
        postIfRunning();
    }
}
