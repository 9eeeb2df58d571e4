/*
 * Touch input and animations all end up as four values, scale, degrees, translateX and translateY,
 * which FlingRunnable turns into animMatrix; applyMatrix then sets baseMatrix followed by
 * animMatrix on the view and maps the drawable through both into imgRect, which the scroll checks
 * and drag clamping read back. initBase rebuilds the fitted baseMatrix and resets the four values
 * whenever the image, scale type or size changes. A zoom-from request is held in pendingFrom and
 * retried from onLayout and setImageDrawable until the view has a size and a drawable. When a
 * gesture ends, settle animates an out-of-range scale or angle back.
 */
package cn.at.ma.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Image view of the photo viewer: pinch, double-tap, drag, fling and two-finger rotation once
 * enable() is called, and the zoom-from / shrink-to animations between a thumbnail's on-screen
 * geometry (PhotoViewState) and this view. The image is first fitted by the scale type (baseRect);
 * scale, degrees and translateX/Y are applied on top of that (animMatrix, composed by
 * FlingRunnable, which also runs every animation frame).
 */
public class PhotoView extends ImageView implements OnRotateListener {

    /**
     * Upper end of the range settle brings the scale back to; a pinch can go past it until the
     * fingers lift.
     */
    static final float MAX_SCALE = 3.0F;
    /**
     * Scale a double tap zooms to when the scale is 1 or less.
     */
    static final float DOUBLE_TAP_SCALE = 2.5F;

    // Geometry read and written by FlingRunnable and the edge providers
    RectF imgRect = new RectF();
    /**
     * The drawable's rect after the scale-type fit, in view coordinates; empty while there is no
     * drawable, no intrinsic size or no view size, and then touches go to ImageView and
     * animateFrom waits.
     */
    RectF baseRect = new RectF();
    RectF widgetRect = new RectF();
    /**
     * When not null, onDraw clips drawing to this rect; resetState sets it back to null.
     */
    RectF clipRect;
    Matrix animMatrix = new Matrix();
    Matrix clipMatrix = new Matrix();
    /**
     * Centre of the view; animateFrom and animateTo set translateX/Y as an image centre's offset
     * from it.
     */
    PointF screenCenter = new PointF();
    PointF scaleCenter = new PointF();
    /**
     * Half the fitted width and height, set together with baseRect.
     */
    float baseOffsetX;
    float baseOffsetY;
    float degrees;
    float scale = 1.0F;
    /**
     * Whole pixels: every update truncates, so fractions of a drag or zoom shift are dropped.
     */
    int translateX;
    int translateY;
    /**
     * Length handed to the clip animation.
     */
    int animDuration = 340;
    /**
     * Set by applyMatrix: true when the image is more than half a pixel wider (or taller) than the
     * view, which gates dragging, flinging and the canScroll answers.
     */
    boolean horizontalScrollable;
    boolean verticalScrollable;
    /**
     * Given by animateTo for when the shrink ends; animateFrom sets it to null so it does not
     * carry over.
     */
    Runnable completeCallback;

    private Matrix baseMatrix = new Matrix();
    private Matrix synthMatrix = new Matrix();
    private RectF drawableRect = new RectF();
    /**
     * Scale type the caller asked for; ImageView itself stays in MATRIX mode and this one only
     * shapes baseMatrix.
     */
    private ScaleType fitType;
    private FlingRunnable flingRunnable;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private RotationGestureDetector rotationDetector;
    /**
     * Gesture switch set by enable and disable, separate from View's own enabled state.
     */
    private boolean enabled;
    /**
     * False until the first onLayout; animateTo and a pending zoom-from wait for it.
     */
    private boolean laidOut;
    /**
     * Zoom-from request still waiting for layout and a drawable.
     */
    private PhotoViewState pendingFrom;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A scale type applied through the override while the ImageView constructor ran is kept;
        // otherwise FIT_CENTER.
        if (fitType == null) {
            fitType = ScaleType.FIT_CENTER;
        }
        // ImageView honours setImageMatrix only in MATRIX mode, so the view always runs in it.
        super.setScaleType(ScaleType.MATRIX);
        // Created last: setScaleType and setImageDrawable skip initBase while this is null, as it
        // is when the ImageView constructor calls them before this class's field initializers have
        // run.
        flingRunnable = new FlingRunnable(this);
    }

    /**
     * Geometry of any image view as it is on screen (window coordinates), for the viewer's
     * zoom-from and shrink-to animations.
     */
    public static PhotoViewState captureState(ImageView imageView) {
        // A PhotoView reports its live state, including zoom and rotation.
        if (imageView instanceof PhotoView) {
            return ((PhotoView) imageView).getInfo();
        }
        // For any other ImageView the drawable bounds go through its image matrix and padding.
        // Example: a 100x100 centre-crop view showing a 200x100 image gives an image rect from -50
        // to 150 across, of which 100 is visible, so the clip ratio later comes to 0.5.
        int[] location = new int[2];
        imageView.getLocationInWindow(location);
        RectF viewRect = new RectF(location[0], location[1],
                location[0] + imageView.getWidth(), location[1] + imageView.getHeight());
        RectF imageRect = new RectF(0, 0, imageView.getWidth(), imageView.getHeight());
        Drawable drawable = imageView.getDrawable();
        if (drawable != null && !drawable.getBounds().isEmpty()) {
            imageRect.set(drawable.getBounds());
            imageView.getImageMatrix().mapRect(imageRect);
            imageRect.offset(imageView.getPaddingLeft(), imageView.getPaddingTop());
        }
        RectF displayRect = new RectF(imageRect);
        displayRect.offset(location[0], location[1]);
        RectF visibleRect = new RectF(displayRect);
        // With no overlap at all the whole view rect is used.
        if (!visibleRect.intersect(viewRect)) {
            visibleRect.set(viewRect);
        }
        PointF center = new PointF(viewRect.centerX(), viewRect.centerY());
        return new PhotoViewState(imageRect, visibleRect, displayRect, imageRect, viewRect, center,
                1.0F, 0, imageView.getScaleType());
    }

    /**
     * This view's geometry as it is now (window coordinates, like captureState).
     */
    public PhotoViewState getInfo() {
        int[] location = new int[2];
        getLocationInWindow(location);
        RectF viewRect = new RectF(location[0], location[1],
                location[0] + getWidth(), location[1] + getHeight());
        RectF displayRect = new RectF(imgRect);
        displayRect.offset(location[0], location[1]);
        RectF visibleRect = new RectF(displayRect);
        if (!visibleRect.intersect(viewRect)) {
            visibleRect.set(viewRect);
        }
        // Centre converted to window coordinates, like the rects.
        PointF center = new PointF(screenCenter.x + location[0], screenCenter.y + location[1]);
        return new PhotoViewState(baseRect, visibleRect, displayRect, imgRect, viewRect, center,
                scale, degrees, fitType);
    }

    /**
     * Turns on the touch gestures.
     */
    public void enable() {
        enabled = true;
        // Detectors are built once, on the first enable; disable only clears the flag.
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(getContext(), gestureListener);
            scaleDetector = new ScaleGestureDetector(getContext(), scaleListener);
            rotationDetector = new RotationGestureDetector(this);
        }
    }

    public void disable() {
        enabled = false;
    }

    /**
     * Grows the image from the given (thumbnail) geometry to its fitted place. Waits for layout
     * and an image when either is missing.
     */
    public void animateFrom(PhotoViewState info) {
        pendingFrom = info;
        runPendingAnimation();
    }

    private void runPendingAnimation() {
        // Runs only once all four conditions hold; onLayout and setImageDrawable call it again, so
        // the request may come before the image loads or before the view is laid out.
        if (pendingFrom == null || !laidOut || getDrawable() == null || baseRect.isEmpty()) {
            return;
        }
        PhotoViewState info = pendingFrom;
        // Cleared before starting so a later layout does not play it again.
        pendingFrom = null;
        int[] location = new int[2];
        getLocationInWindow(location);
        RectF from = new RectF(info.displayRect);
        // From window coordinates to this view's.
        from.offset(-location[0], -location[1]);

        flingRunnable.cancel();
        // Any earlier zoom, pan or clip is dropped, and the scale pivot returns to the centre.
        resetState();
        // Starting scale is thumbnail width over fitted width: a 100 px wide thumbnail and a 1000
        // px wide fitted image start at 0.1 and grow to 1.
        float fromScale = from.width() / baseRect.width();
        float fromScaleY = from.height() / baseRect.height();
        // A zero-width source rect gives 0; that and non-finite values fall back to 1.
        if (fromScale <= 0 || Float.isNaN(fromScale) || Float.isInfinite(fromScale)) {
            fromScale = 1.0F;
        }
        scale = fromScale;
        // Offsets that put the image centre on the thumbnail's centre; the fling below animates
        // them back to 0.
        translateX = (int) (from.centerX() - screenCenter.x);
        translateY = (int) (from.centerY() - screenCenter.y);
        degrees = info.rotation;
        // Applied before start so the first frame already sits on the thumbnail.
        flingRunnable.updateMatrix();

        flingRunnable.startZoom(fromScale, 1.0F);
        flingRunnable.startFling(-translateX, -translateY);
        flingRunnable.startRotation((int) info.rotation, 0);
        // The thumbnail showed only part of the image (e.g. centre-cropped): the clip opens from
        // that part to the whole image.
        float clipX = ratio(info.visibleRect.width(), info.displayRect.width());
        float clipY = ratio(info.visibleRect.height(), info.displayRect.height());
        // Width and height ratios that differ by over 0.01 mean the thumbnail had another aspect,
        // so the clip runs then as well.
        if (clipX < 1.0F || clipY < 1.0F || Math.abs(fromScale - fromScaleY) > 0.01F) {
            flingRunnable.startClipAnimation(clipX, clipY, 1.0F - clipX, 1.0F - clipY, animDuration,
                    edgeProvider(info));
        }
        completeCallback = null;
        flingRunnable.start();
    }

    /**
     * Shrinks the image to the given (thumbnail) geometry; callback runs when done.
     */
    public void animateTo(PhotoViewState info, Runnable callback) {
        // Without layout or a target the shrink is skipped and the callback runs at once.
        if (!laidOut || info == null) {
            if (callback != null) {
                callback.run();
            }
            return;
        }
        flingRunnable.cancel();
        int[] location = new int[2];
        getLocationInWindow(location);
        RectF to = new RectF(info.displayRect);
        to.offset(-location[0], -location[1]);

        // Scale about the screen centre from here on, keeping the image where it is.
        scaleCenter.set(screenCenter);
        translateX = (int) (imgRect.centerX() - screenCenter.x);
        translateY = (int) (imgRect.centerY() - screenCenter.y);
        flingRunnable.updateMatrix();

        // Target scale is thumbnail width over fitted width, or 1 when there is no fitted image.
        float toScale = baseRect.width() > 0 ? to.width() / baseRect.width() : 1.0F;
        flingRunnable.startZoom(scale, toScale);
        // Deltas from the current offsets to the target's centre.
        flingRunnable.startFling((int) (to.centerX() - screenCenter.x) - translateX,
                (int) (to.centerY() - screenCenter.y) - translateY);
        flingRunnable.startRotation((int) degrees, (int) info.rotation);
        float clipX = ratio(info.visibleRect.width(), info.displayRect.width());
        float clipY = ratio(info.visibleRect.height(), info.displayRect.height());
        // The clip narrows from the full image (1) down to the visible part, a delta of clipX - 1.
        if (clipX < 1.0F || clipY < 1.0F) {
            flingRunnable.startClipAnimation(1.0F, 1.0F, clipX - 1.0F, clipY - 1.0F, animDuration,
                    edgeProvider(info));
        }
        // Kept for when the animation ends.
        completeCallback = callback;
        flingRunnable.start();
    }

    /**
     * Share of the whole that is visible, at most 1; a whole of zero or less counts as fully
     * visible. Example: 50 of 200 gives 0.25.
     */
    private static float ratio(float part, float whole) {
        if (whole <= 0) {
            return 1.0F;
        }
        return Math.min(1.0F, part / whole);
    }

    /**
     * Chooses where the clip is anchored: the top when the thumbnail showed the image's top edge
     * (within half a pixel), else the bottom when it showed the bottom edge, else the middle.
     * Example: a view that cut off only the image's bottom gets TopEdgeProvider.
     */
    private EdgeProvider edgeProvider(PhotoViewState info) {
        if (info.visibleRect.top <= info.displayRect.top + 0.5F) {
            return new TopEdgeProvider(this);
        } else if (info.visibleRect.bottom >= info.displayRect.bottom - 0.5F) {
            return new BottomEdgeProvider(this);
        }
        return new MiddleEdgeProvider(this);
    }

    private void resetState() {
        scale = 1.0F;
        degrees = 0;
        translateX = 0;
        translateY = 0;
        clipRect = null;
        scaleCenter.set(screenCenter);
    }

    /**
     * Puts base and animation matrices together on the view and records where the image is.
     */
    void applyMatrix() {
        // Base fit first, then the animation transform on top of it.
        synthMatrix.set(baseMatrix);
        synthMatrix.postConcat(animMatrix);
        setImageMatrix(synthMatrix);
        // imgRect is the drawable's rect on screen now, the source for the scroll checks, drag
        // clamping and getInfo.
        synthMatrix.mapRect(imgRect, drawableRect);
        horizontalScrollable = imgRect.width() > widgetRect.width() + 0.5F;
        verticalScrollable = imgRect.height() > widgetRect.height() + 0.5F;
        invalidate();
    }

    private void initBase() {
        Drawable drawable = getDrawable();
        widgetRect.set(0, 0, getWidth(), getHeight());
        screenCenter.set(widgetRect.centerX(), widgetRect.centerY());
        // Drawables without an intrinsic size, such as a plain colour, and an unmeasured view
        // leave baseRect empty, which keeps gestures off and holds back animateFrom.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || widgetRect.isEmpty()) {
            baseRect.setEmpty();
            return;
        }
        drawableRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        baseMatrix.reset();
        switch (fitType) {
            case FIT_XY:
                baseMatrix.setRectToRect(drawableRect, widgetRect, Matrix.ScaleToFit.FILL);
                break;
            case FIT_START:
                baseMatrix.setRectToRect(drawableRect, widgetRect, Matrix.ScaleToFit.START);
                break;
            case FIT_END:
                baseMatrix.setRectToRect(drawableRect, widgetRect, Matrix.ScaleToFit.END);
                break;
            case CENTER:
                // CENTER draws at natural size, centred.
                baseMatrix.setTranslate(screenCenter.x - drawableRect.centerX(), screenCenter.y - drawableRect.centerY());
                break;
            case CENTER_CROP: {
                // The larger ratio makes the image cover the view. Example: a 500x500 image in a
                // 1000x2000 view gets s = 4, so 2000x2000, shifted by (-500, 0) to centre it.
                float s = Math.max(widgetRect.width() / drawableRect.width(), widgetRect.height() / drawableRect.height());
                baseMatrix.setScale(s, s);
                baseMatrix.postTranslate(screenCenter.x - drawableRect.width() * s / 2, screenCenter.y - drawableRect.height() * s / 2);
                break;
            }
            case CENTER_INSIDE:
                // CENTER_INSIDE never enlarges: a small image is only centred, a large one is
                // fitted like FIT_CENTER.
                if (drawableRect.width() <= widgetRect.width() && drawableRect.height() <= widgetRect.height()) {
                    baseMatrix.setTranslate(screenCenter.x - drawableRect.centerX(), screenCenter.y - drawableRect.centerY());
                } else {
                    baseMatrix.setRectToRect(drawableRect, widgetRect, Matrix.ScaleToFit.CENTER);
                }
                break;
            default:
                // FIT_CENTER and any type not listed above.
                baseMatrix.setRectToRect(drawableRect, widgetRect, Matrix.ScaleToFit.CENTER);
                break;
        }
        baseMatrix.mapRect(baseRect, drawableRect);
        baseOffsetX = baseRect.width() / 2.0F;
        baseOffsetY = baseRect.height() / 2.0F;
        // A new image, size or scale type drops any running animation and zoom.
        flingRunnable.cancel();
        resetState();
        flingRunnable.updateMatrix();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // MATRIX goes to ImageView itself; any other type only sets the fit, and the view stays in
        // MATRIX mode.
        if (scaleType == ScaleType.MATRIX) {
            super.setScaleType(scaleType);
            return;
        }
        fitType = scaleType;
        if (flingRunnable != null) {
            initBase();
        }
    }

    @Override
    public ScaleType getScaleType() {
        // Reports the fit type rather than the internal MATRIX mode.
        return fitType;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // flingRunnable is null during construction; afterwards the new image is fitted and a
        // waiting zoom-from can start.
        if (flingRunnable != null) {
            initBase();
            runPendingAnimation();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Fits again only on the first layout or a size change, but retries the pending animation
        // on every layout.
        if (!laidOut || changed) {
            laidOut = true;
            initBase();
        }
        runPendingAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (clipRect != null) {
            canvas.save();
            canvas.clipRect(clipRect);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // Tells a scrolling parent whether the image can still pan that way; a positive direction
        // asks about image beyond the right edge.
        if (!enabled || !horizontalScrollable) {
            return false;
        }
        return direction > 0 ? imgRect.right > widgetRect.right + 0.5F : imgRect.left < widgetRect.left - 0.5F;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        if (!enabled || !verticalScrollable) {
            return false;
        }
        return direction > 0 ? imgRect.bottom > widgetRect.bottom + 0.5F : imgRect.top < widgetRect.top - 0.5F;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // When disabled or without a fitted image, touches get ImageView's usual handling.
        if (!enabled || baseRect.isEmpty()) {
            return super.dispatchTouchEvent(event);
        }
        // With two or more fingers the parent is told not to take over, so a pinch is not read as
        // its scroll.
        if (event.getPointerCount() > 1) {
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A new touch stops any running animation where it is.
            flingRunnable.cancel();
        }
        // Every event reaches all three detectors.
        rotationDetector.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Each gesture ends with settle.
            settle();
        }
        // All events are consumed while gestures are on.
        return true;
    }

    /**
     * After a gesture: scale back into [1, MAX_SCALE], rotation to the nearest right angle, and
     * the image back to the centre when it fits the view again.
     */
    private void settle() {
        // Does nothing while an animation is running.
        if (flingRunnable.running) {
            return;
        }
        // Example: a scale of 0.6 settles to 1, and 3.4 to 3.
        float toScale = Math.max(1.0F, Math.min(MAX_SCALE, scale));
        // Nearest right angle: 50 goes to 90, 40 to 0, -50 to -90.
        int toDegrees = Math.round(degrees / 90.0F) * 90;
        // Nothing to do when scale and angle are already settled and the image is either zoomed in
        // or already centred.
        if (toScale == scale && toDegrees == degrees && (scale > 1.0F || (translateX == 0 && translateY == 0))) {
            return;
        }
        flingRunnable.startZoom(scale, toScale);
        flingRunnable.startRotation((int) degrees, toDegrees);
        // At scale 1 the image goes back to the centre; a zoomed-in image keeps its pan.
        if (toScale <= 1.0F) {
            flingRunnable.startFling(-translateX, -translateY);
        }
        flingRunnable.start();
    }

    private void scaleAround(float newScale, float focusX, float focusY) {
        // Keeps the image point under the focus where it is:
        // t' = t + (f - c - t) * (1 - s'/s), with scaling about the screen centre c.
        float factor = 1.0F - newScale / scale;
        // Example: at scale 1 with the centre at 500 and the focus at 700, going to scale 2 gives
        // a factor of -1, so translateX becomes -200 and the point 200 px right of centre stays at
        // 700 instead of moving to 900.
        scaleCenter.set(screenCenter);
        translateX = (int) (translateX + (focusX - screenCenter.x - translateX) * factor);
        translateY = (int) (translateY + (focusY - screenCenter.y - translateY) * factor);
        scale = newScale;
    }

    @Override
    public void onRotate(float angle, float focusX, float focusY) {
        // Angles add up freely during the gesture; settle snaps them when the fingers lift.
        degrees += angle;
        flingRunnable.updateMatrix();
    }

    private final ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float factor = detector.getScaleFactor();
            // A factor that is not finite is ignored; the scale is not bounded during the pinch.
            if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                return false;
            }
            scaleAround(scale * factor, detector.getFocusX(), detector.getFocusY());
            flingRunnable.updateMatrix();
            return true;
        }
    };

    private final GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // True so the detector keeps reporting the rest of the gesture.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Click listeners fire only once the tap is known not to be a double tap.
            performClick();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            performLongClick();
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // The target is found by changing the fields, which are then put back so the animation
            // starts from the current state.
            float from = scale;
            int fromX = translateX;
            int fromY = translateY;
            // Zoomed in: back to scale 1, centred. Otherwise zoom to 2.5 about the tap. Example:
            // centre 500, tap at 700, scale 1 gives translateX -300.
            if (scale > 1.0F) {
                scale = 1.0F;
                translateX = 0;
                translateY = 0;
            } else {
                scaleAround(DOUBLE_TAP_SCALE, e.getX(), e.getY());
            }
            int dx = translateX - fromX;
            int dy = translateY - fromY;
            float to = scale;
            scale = from;
            translateX = fromX;
            translateY = fromY;
            flingRunnable.startZoom(from, to);
            flingRunnable.startFling(dx, dy);
            flingRunnable.start();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Panning pauses while a pinch or a second finger is active.
            if (scaleDetector.isInProgress() || e2.getPointerCount() > 1) {
                return false;
            }
            // Only an axis where the image overflows pans. Example: with imgRect.left at -20, a 50
            // px drag to the right is cut to 20, so the left edge stops at the view's edge.
            if (horizontalScrollable) {
                float dx = -distanceX;
                // No gap at the left or right edge while dragging.
                if (imgRect.left + dx > widgetRect.left) {
                    dx = widgetRect.left - imgRect.left;
                } else if (imgRect.right + dx < widgetRect.right) {
                    dx = widgetRect.right - imgRect.right;
                }
                translateX += (int) dx;
            }
            // Same clamping vertically, against the top and bottom edges.
            if (verticalScrollable) {
                float dy = -distanceY;
                if (imgRect.top + dy > widgetRect.top) {
                    dy = widgetRect.top - imgRect.top;
                } else if (imgRect.bottom + dy < widgetRect.bottom) {
                    dy = widgetRect.bottom - imgRect.bottom;
                }
                translateY += (int) dy;
            }
            flingRunnable.updateMatrix();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // An image that fits both ways has nothing to fling.
            if (!horizontalScrollable && !verticalScrollable) {
                return false;
            }
            // The fling covers the distance the velocity gives in a fifth of a second; the runnable
            // pulls the edges back when it ends.
            int dx = horizontalScrollable ? (int) (velocityX / 5) : 0;
            // Example: a velocity of 2000 px/s moves the image 400 px.
            int dy = verticalScrollable ? (int) (velocityY / 5) : 0;
            // Scale stays as it is; only the offset moves.
            flingRunnable.startZoom(scale, scale);
            flingRunnable.startFling(dx, dy);
            flingRunnable.start();
            return true;
        }
    };
}
