/*
 * Turns two-finger moves into rotation steps. On pointer down or up with exactly two pointers, it
 * records the slope between the first two pointers. On each move with more than one pointer, it
 * turns the old and new slopes into angles with atan and reports the difference in degrees with
 * the pointers' midpoint. The new slope then becomes the baseline.
 */
package cn.at.ma.app.widget;

import android.view.MotionEvent;

public final class RotationGestureDetector {
    private float currentSlope;
    private float previousSlope;
    private float x1;
    private float y1;
    private float x2;
    private float y2;
    private OnRotateListener listener;

    public RotationGestureDetector(OnRotateListener listener) {
        this.listener = listener;
    }

    private float computeSlope(MotionEvent event) {
        this.x1 = event.getX(0);
        this.y1 = event.getY(0);
        this.x2 = event.getX(1);
        this.y2 = event.getY(1);
        return (this.y2 - this.y1) / (this.x2 - this.x1);
    }

    public final void onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                if (event.getPointerCount() > 1) {
                    this.currentSlope = computeSlope(event);
                    double angle = Math.toDegrees(Math.atan(currentSlope))
                            - Math.toDegrees(Math.atan(previousSlope));
                    // atan only spans -90 to 90 degrees, so crossing vertical jumps the angle by
                    // nearly 180. For example, 89 to -89 gives -178, which is dropped rather than
                    // reported.
                    if (Math.abs(angle) <= 120) {
                        listener.onRotate((float) angle, (this.x2 + this.x1) / 2.0F, (this.y2 + this.y1) / 2.0F);
                    }
                    // Updated even when a step is dropped, so the next step starts from this
                    // slope.
                    this.previousSlope = currentSlope;
                }

                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP: {
                if (event.getPointerCount() == 2) {
                    this.previousSlope = computeSlope(event);
                }
                break;
            }
        }
    }
}
