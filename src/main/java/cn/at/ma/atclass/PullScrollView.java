/*
 * A ScrollView that enlarges a header view as the user pulls down at the top and springs it back
 * on release. onTouchEvent reads the header's size on the first press, lays out the header and the
 * first child by hand during a downward drag, and animates both back on lift. onScrollChanged
 * flags when the top is reached so a drag can restart its pull from there. setPullView must be
 * called before the first touch.
 */
package cn.at.ma.atclass;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

/**
 * 下拉时放大头部视图的ScrollView
 */
public class PullScrollView extends ScrollView {
    /**
     * A single interpolator is shared by every bounce animation in all instances.
     */
    private static final Interpolator decelerateInterpolator = new DecelerateInterpolator(1);

    public PullScrollView(Context context) {
        super(context);
        // Over-scroll glow is turned off in every constructor, because the stretched header takes
        // its place.
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public PullScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public PullScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /** 阻尼系数 */
    private float dampingFactor = 0.5f;
    /** 不能超过之前高度(原高度) 乘系数 */
    private float maxPullRatio = 3.0f;

    /** 是否反弹 */
    private boolean bounceBack = false;

    /** 最大高度 */
    private int maxPullDistance;
    /** 原高度 */
    private int originalHeight;
    /** 原宽度 */
    private int originalWidth;
    /** 是否下拉 */
    private boolean pulling = false;
    /** 是否移动到最顶 */
    private boolean reachedTop = false;
    /**
     * <pre>
     * 触碰状态
     * </pre>
     */
    private int pullState = PullState.NORMAL;

    /** 下拉高度 */
    private int pulledHeight;

    /** 按下坐标 */
    private float lastY;

    /** 内容 */
    private View contentView;

    /** 放大布局 */
    private View scaleView;

    /** 定点 */
    private PointF downPoint = new PointF();

    /**
     * Bounds of the content view before a pull starts; empty means no pull is in progress.
     */
    private Rect originalRect = new Rect();

    /**
     * 放大缩小子view
     */
    public final void setPullView(View scaleView) {
        this.scaleView = scaleView;
    }

    private ScrollListener scrollListener;

    /**
     * 设置滚动监听器
     */
    public final void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int childCount = getChildCount();
        if (childCount > 0) {
            // The first child is taken as the content that moves down during a pull.
            contentView = getChildAt(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // onTouchEvent always runs here, so pulling can start even while the ScrollView would not
        // intercept, and the event is intercepted only when both return true.
        return onTouchEvent(ev) && super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // 触顶
        if (getScrollY() == 0) {
            // reachedTop makes the next move event restart the pull measurement from the current
            // finger position.
            reachedTop = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (contentView != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastY = event.getY();
                    downPoint.set(event.getX(), event.getY());

                    // The header's original size is read once, on the first press after layout.
                    // With a height of 200 and a ratio of 3, maxPullDistance is 600.
                    if (originalWidth == 0) {
                        originalHeight = scaleView.getMeasuredHeight();
                        maxPullDistance = (int) (maxPullRatio * originalHeight);
                        originalWidth = scaleView.getMeasuredWidth();
                    }
                    return super.onTouchEvent(event);
                case MotionEvent.ACTION_UP:
                    // reset Position
                    if (!originalRect.isEmpty() && pulling) {
                        float width = scaleView.getRight() - scaleView.getLeft();
                        // bounce back
                        AnimationSet bounceAnimation = new AnimationSet(true);
                        bounceAnimation.setInterpolator(decelerateInterpolator);
                        // The scale goes from the current stretched size back to 1 in both
                        // directions over 400 ms, while the header is immediately laid out at its
                        // original size below the animation.
                        ScaleAnimation scaleAnimation = new ScaleAnimation(width / originalWidth, 1f, (pulledHeight
                                * 1.0f / originalHeight), 1);
                        scaleAnimation.setDuration(400);
                        TranslateAnimation translateAnimation = new TranslateAnimation(scaleView.getLeft(), 0, 0, 0);
                        translateAnimation.setDuration(400);
                        bounceAnimation.addAnimation(scaleAnimation);
                        bounceAnimation.addAnimation(translateAnimation);
                        scaleView.startAnimation(bounceAnimation);
                        scaleView.layout(0, 0, originalWidth, originalHeight);

                        TranslateAnimation contentAnimation = new TranslateAnimation(0, 0, contentView.getTop(),
                                originalRect.top);
                        contentAnimation.setDuration(400);
                        contentAnimation.setInterpolator(decelerateInterpolator);
                        contentView.startAnimation(contentAnimation);
                        contentView.layout(originalRect.left, originalRect.top, originalRect.right,
                                originalRect.bottom);

                        // Clearing originalRect marks the pull as finished, so the next pull
                        // records fresh bounds.
                        originalRect.setEmpty();
                    }
                    // pullState stays UP or DOWN after a lift unless the view is scrolled to the
                    // top.
                    if (getScrollY() == 0) {
                        pullState = PullState.NORMAL;
                    }
                    pulling = false;
                    bounceBack = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float absDistanceY = Math.abs(event.getY() - downPoint.y);
                    // Moves shorter than 10 pixels, or more horizontal than vertical, are ignored
                    // to keep taps and sideways drags from pulling.
                    if (absDistanceY < 10 || absDistanceY < Math.abs(event.getX() - downPoint.x)) {
                        break;
                    }
                    scaleView.clearAnimation();
                    contentView.clearAnimation();

                    if (getScrollY() == 0) {
                        pullState = PullState.NORMAL;
                        if (reachedTop) {
                            reachedTop = false;
                            lastY = event.getY();
                        }
                    }
                    // distance is measured from lastY, which is the press point or the point where
                    // the top was reached.
                    float distance = event.getY() - lastY;

                    // The direction is chosen once per gesture from NORMAL, so a drag that starts
                    // upward scrolls and never enlarges the header.
                    if (distance < 0 && pullState == PullState.NORMAL) {
                        pullState = PullState.UP;
                    } else if (distance > 0 && pullState == PullState.NORMAL) {
                        pullState = PullState.DOWN;
                    }
                    if (pullState == PullState.UP) {
                        if (!(distance < 0)) {
                            distance = 0;
                        }
                        pulling = false;
                        bounceBack = false;
                    } else if (pullState == PullState.DOWN) {
                        // A downward drag becomes a pull once it is longer than the current scroll
                        // offset, which means it has reached the top of the content.
                        if (getScrollY() <= distance) {
                            bounceBack = true;
                            pulling = true;
                        }
                        if (distance < 0) {
                            distance = 0;
                        } else {
                            // Negative distances are set to zero and the rest are capped at
                            // maxPullDistance before damping.
                            if (distance > maxPullDistance) {
                                distance = maxPullDistance;
                            }
                        }
                    }
                    if (pulling) {
                        // The content's bounds are captured once per pull, before the first layout
                        // moves it.
                        if (originalRect.isEmpty()) {
                            originalRect.set(contentView.getLeft(), contentView.getTop(), contentView.getRight(),
                                    contentView.getBottom());
                        }
                        // With a damping factor of 0.5, a finger move of 300 pixels adds 150 to
                        // the header height, so a header of 200 becomes 350.
                        distance *= dampingFactor;
                        pulledHeight = (int) (originalHeight + distance);
                        int top = (int) (originalRect.top + distance);
                        int bottom = (int) (originalRect.bottom + distance);
                        // Layouts stop once the stretched height would reach maxPullDistance, so
                        // the views stay at their last size.
                        if (pulledHeight < maxPullDistance) {
                            contentView.layout(originalRect.left, top, originalRect.right, bottom);
                            // Scale
                            int width = pulledHeight * originalWidth / originalHeight;
                            scaleView.layout((originalWidth - width) / 2, 0, (originalWidth + width) / 2, pulledHeight);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // While pulling, the event is consumed here and the ScrollView does not scroll; any
        // exception from its own handling is logged and swallowed.
        boolean handled = bounceBack;
        if (!bounceBack) {
            try {
                handled = super.onTouchEvent(event);
            } catch (Exception e) {
                Log.w("PullScaleScrollView", e);
            }
        }
        return handled;
    }
}
