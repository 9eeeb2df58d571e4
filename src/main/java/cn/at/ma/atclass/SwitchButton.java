/*
 * A two-state switch drawn from four bitmaps. The on and off slices slide under a frame and are
 * clipped by a mask. Tapping toggles it through onClick; dragging moves the slice with offset and
 * toggles on release if it passed half the travel. Either way the listener is told the new state,
 * and setChecked changes the state without telling the listener or redrawing.
 */
package cn.at.ma.atclass;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.at.ma.R;

/**
 * 开关
 */
@SuppressLint("ClickableViewAccessibility")
public class SwitchButton extends View implements View.OnClickListener {
    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnClickListener(this);

        // The listener returns false, so every touch still reaches onTouchEvent.
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // The bitmap fields below are initialised before this body runs, so their sizes are
        // already known here. maxOffset is how far the slice can slide: the on image's width minus
        // the frame's width.
        maxOffset = sideOn.getWidth() - frame.getWidth();
        baseRect = new Rect(0, 0, frame.getWidth(), frame.getHeight());
        srcRect = new Rect();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setAlpha(255);
        // DST_IN keeps the layer only where the mask is opaque, trimming the switch to the mask's
        // shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

    }

    /** 当前提示点 */
    private float currentX = 0;
    /**
     * A new switch starts checked.
     */
    private boolean checked = true;
    private float downX = 0;
    private Rect baseRect = null;
    private Rect srcRect = null;
    private int maxOffset;
    private int offset = 0;
    private Paint paint = null;
    private OnToggleListener listener = null;
    /** 是否拖动 */
    private boolean dragged = false;

    public final void setOnToggleListener(OnToggleListener listener) {
        this.listener = listener;
    }

    public final void setChecked(boolean checked) {
        this.checked = checked;
    }

    public final boolean isChecked() {
        return checked;
    }

    @Override
    public void onClick(View v) {
        // offset is set to the full travel in the direction of the change and cleared again after
        // invalidate, which only schedules a redraw; the draw that follows sees offset 0 and the
        // new checked state.
        if (checked) {
            offset = maxOffset;
        } else {
            offset = -maxOffset;
        }
        checked = !checked;
        if (null != listener) {
            listener.onToggle(this, checked);
        }
        invalidate();
        offset = 0;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The source window into the bitmaps is as wide as the frame. Checked at rest it starts at
        // maxOffset; unchecked at rest it starts at 0; a drag shifts it by offset.
        if (offset > 0 || (offset == 0 && checked)) {
            if (null != srcRect)
                srcRect.set(maxOffset - offset, 0, sideOn.getWidth() - offset, frame.getHeight());
        } else if (offset < 0 || (offset == 0 && !checked)) {
            if (null != srcRect)
                srcRect.set(-offset, 0, frame.getWidth() - offset, frame.getHeight());
        }

        // The bitmaps are drawn into an offscreen layer so the mask's DST_IN blend affects only
        // this switch and not what lies behind it.
        int saveCount = canvas.saveLayer(new RectF(baseRect), null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        canvas.drawBitmap(sideOn, srcRect, baseRect, null);
        canvas.drawBitmap(sideOff, srcRect, baseRect, null);
        canvas.drawBitmap(frame, 0, 0, null);
        canvas.drawBitmap(mask, 0, 0, paint);

        canvas.restoreToCount(saveCount);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view always takes the frame bitmap's size and ignores the parent's measure specs.
        setMeasuredDimension(frame.getWidth(), frame.getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                dragged = false;
                invalidate();
                handled = super.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                currentX = event.getX();

                // offset follows the finger from the press point, positive to the right.
                offset = (int) (currentX - downX);
                // Dragging away from the direction the switch can move holds the slice at rest and
                // records that a drag happened, so the lift is not treated as a click.
                if ((checked && offset < 0) || (!checked && offset > 0)) {
                    dragged = true;
                    offset = 0;
                }

                // The slice cannot move beyond the full travel in either direction.
                if (Math.abs(offset) > maxOffset) {
                    offset = offset > 0 ? maxOffset : -maxOffset;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // With maxOffset 40, a release at offset 15 snaps back and one at 30 toggles. A
                // release at exactly 20 matches neither and falls to the last branch, as does a
                // release with no movement at all.
                if (Math.abs(offset) > 0 && Math.abs(offset) < (maxOffset / 2)) {
                    offset = 0;
                    invalidate();
                } else if (Math.abs(offset) > (maxOffset / 2) && Math.abs(offset) <= maxOffset) {
                    offset = offset > 0 ? maxOffset : -maxOffset;
                    checked = !checked;
                    if (null != listener) {
                        listener.onToggle(this, checked);
                    }
                    invalidate();
                    offset = 0;
                } else if (offset == 0 && dragged) {
                    offset = 0;
                    dragged = false;
                } else {
                    // A release with no movement goes to View.onTouchEvent, which can fire onClick
                    // and toggle the switch.
                    handled = super.onTouchEvent(event);
                }
                break;
            default:
                invalidate();
                handled = super.onTouchEvent(event);
                break;
        }
        return handled;
    }

    /**
     * Loaded as each switch is created; the on, off, frame and mask images must share a height
     * with the frame for the rectangles in onDraw to line up.
     */
    private Bitmap sideOn = BitmapFactory.decodeResource(getResources(), R.drawable.switch_button_on);
    private Bitmap sideOff = BitmapFactory.decodeResource(getResources(), R.drawable.switch_button_off);
    private Bitmap frame = BitmapFactory.decodeResource(getResources(), R.drawable.switch_button_frame);
    private Bitmap mask = BitmapFactory.decodeResource(getResources(), R.drawable.switch_button_mask);
}
