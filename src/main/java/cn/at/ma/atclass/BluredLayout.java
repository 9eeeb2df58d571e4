/*
 * A FrameLayout that draws a blurred image through a BlurHelper while blurring is true, then steps
 * the blur radius down to zero. advanceBlur drives the sequence by reposting itself, onDraw
 * renders the blur on each frame, and dispatchDraw hides the children until blurring ends unless
 * showContent is true.
 */
package cn.at.ma.atclass;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.at.ma.util.BlurHelper;

/**
 * 模糊布局
 */
public class BluredLayout extends FrameLayout {

    public BluredLayout(Context context) {
        super(context);
    }

    public BluredLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private BlurHelper blurHelper = new BlurHelper(this);
    private Handler handler = new Handler();
    private int step = 0;

    /** 是否显示内容 */
    public boolean showContent = true;

    /** 是否模糊 */
    public boolean blurring = true;

    /** 逐级减小模糊半径，直到为0时结束模糊 */
    public final void advanceBlur() {
        // Each call uses the entry at step and then advances step. With blurHelper.enabled the
        // radii are 5, 3, 1.5 and 0.5, and the 0 ends the sequence; otherwise they are 4 and 2
        // before 0.
        float[] radii = {5f, 3f, 1.5f, 0.5f, 0f};
        float[] fallbackRadii = {4f, 2f, 0f};

        float r = blurHelper.enabled ? radii[step] : fallbackRadii[step];

        if (r > 0f) {
            blurHelper.setRadius(r);
            invalidate();
            step++;
            // The next step is queued on the handler rather than called directly, so each radius
            // is set and invalidated in its own pass.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    advanceBlur();
                }
            }, 0);
        } else {
            // The last step draws the children normally and detaches the helper.
            blurring = false;
            invalidate();
            blurHelper.detach();
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        if (showContent || !blurring) {
            super.dispatchDraw(canvas);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The helper is attached only if the blur has not already finished.
        if (blurring) {
            blurHelper.attach();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (blurring) {
            try {
                blurHelper.blur();
                blurHelper.draw(canvas);
            } catch (Exception e) {
                // Any failure while blurring turns blurring off for good, so later draws show only
                // the children.
                blurring = false;
            }
        }
    }
}
