/*
 * A ViewPager whose paging can be locked. When touchLocked is true it neither intercepts nor
 * handles touches, so swipes go to the page's own views.
 */
package cn.at.ma.atclass;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 锁定手指的滑动
 */
public class PhotoViewPager extends ViewPager {
    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 是否锁定滑动 */
    private boolean touchLocked = false;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!touchLocked) {
            // An IllegalArgumentException from the ViewPager's touch handling is logged and the
            // event is not intercepted, so the gesture carries on.
            try {
                return super.onInterceptTouchEvent(event);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchLocked) {
            return super.onTouchEvent(event);
        }
        return false;
    }
}
