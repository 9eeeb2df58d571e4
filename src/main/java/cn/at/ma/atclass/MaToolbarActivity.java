/*
 * Base activity for screens with a toolbar. onCreate inflates the toolbar layout and puts the
 * subclass's content into either a ScrollView or a FrameLayout, as the subclass chooses.
 * dispatchTouchEvent watches each gesture and turns swipe-back on only while the finger moves
 * right mostly horizontally, so vertical or leftward drags reach the content. Subclasses supply
 * the content layout and the scroll choice and may turn swiping off.
 */
package cn.at.ma.atclass;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.at.ma.R;

/**
 * 标题栏activity
 */
public abstract class MaToolbarActivity extends MaSwipeBackActivity {
    /**
     * True between onPause and onResume, so subclasses can tell whether the screen is in the
     * foreground.
     */
    protected boolean paused = false;

    @Override
    public void setTitle(CharSequence title) {
        ((TextView) findViewById(R.id.toolbar_title)).setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        ((TextView) findViewById(R.id.toolbar_title)).setText(titleId);
    }

    /** 设置标题 */
    public final void setToolbarTitle(int resId)
    {
        ((TextView) findViewById(R.id.toolbar_back_title)).setText(resId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    /** 是否侧边滑动 */
    protected boolean swipeEnabled = true;

    /**
     * When false, dispatchTouchEvent keeps swipe-back disabled on every event.
     */
    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    /** 按下与移动的坐标及偏移量 */
    float downX;
    float moveX;
    float deltaX;
    float downY;
    float moveY;
    float deltaY;
    /** 上次调用 setSwipeBackEnable(...) 时传入的状态 */
    public boolean swipeBackEnabled = true;

    /** 触屏按下 */
    public boolean touchDown;

    /**
     * 是否水平方向移动
     */
    public boolean swipingHorizontally;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeEnabled) {
            switch (ev.getAction()) {
                //按下
                case MotionEvent.ACTION_DOWN:
                    touchDown = true;
                    downX = ev.getRawX();
                    downY = ev.getRawY();
                    break;
                //移动
                case MotionEvent.ACTION_MOVE:
                    moveX = ev.getRawX();
                    moveY = ev.getRawY();
                    deltaX = Math.abs(moveX - downX);
                    deltaY = Math.abs(moveY - downY);
                    // The drag must go right, at least twice as far horizontally as vertically,
                    // and with some vertical change. For example, a press at (100, 300) moved to
                    // (160, 310) gives deltaX 60 and deltaY 10, so it counts; a pure horizontal
                    // move with deltaY 0 does not.
                    swipingHorizontally = moveX > downX && deltaX > 2 * deltaY && deltaY > 0;

                    //水平方向移动
                    if (swipingHorizontally && touchDown) {
                        //touch事件重置
                        if (!swipeBackEnabled) {
                            // swipeBackEnabled caches the last state passed, so setSwipeBackEnable
                            // is called only when the state changes.
                            setSwipeBackEnable(true);
                        }
                        swipeBackEnabled = true;
                        break;
                    }

                    // Any move that fails the test disables swipe-back until the finger lifts or
                    // the gesture is cancelled.
                    if (swipeBackEnabled) {
                        setSwipeBackEnable(false);
                    }
                    swipeBackEnabled = false;
                    break;
                //抬起或者取消
                case MotionEvent.ACTION_UP:
                // Up and cancel always call setSwipeBackEnable(true), even when it was last called with true.
                case MotionEvent.ACTION_CANCEL:
                    setSwipeBackEnable(true);
                    swipeBackEnabled = true;
                    break;
                default:
                    // Other actions, such as secondary pointers, go only to onTouchEvent and never
                    // reach the window's views.
                    return onTouchEvent(ev);
            }
        } else {
            // With swipe disabled, setSwipeBackEnable(false) is called once and then not again until swipe is
            // enabled.
            if (swipeBackEnabled) {
                setSwipeBackEnable(false);
            }
            swipeBackEnabled = false;
        }
        // Down, move, up and cancel events, and every event while swiping is off, also pass
        // through the parent's dispatch, which hides the keyboard on a press.
        return super.dispatchTouchEvent(ev);
    }

    protected int getLayoutId() {
        return R.layout.base_layout_toolbar;
    }

    /** 获取内容布局文件 */
    protected abstract int getContentLayoutId();

    /** 是否使用滚动布局 */
    protected abstract boolean usesScrollView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams windowParams = getWindow().getAttributes();
        // Clearing the full-screen and no-limits flags keeps the toolbar below the status bar.
        windowParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(windowParams);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        setContentView(getLayoutId());
        ViewGroup container = null;
        // The layout holds both a ScrollView and a FrameLayout; the unused ScrollView is hidden
        // and the FrameLayout, which starts hidden, is shown.
        if (usesScrollView()) {
            container = (ScrollView) findViewById(R.id.toolbar_scroll_view);
        } else {
            findViewById(R.id.toolbar_scroll_view).setVisibility(View.GONE);
            container = (FrameLayout) findViewById(R.id.toolbar_frame_layout);
            container.setVisibility(View.VISIBLE);
        }
        // The content layout is inflated straight into the chosen container, with no separate
        // root.
        LayoutInflater.from(getApplication()).inflate(getContentLayoutId(), container);
        findViewById(R.id.toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's back button closes the screen with the same swipe-out animation as
                // Back.
                scrollToFinishActivity();
            }
        });
    }

    /**
     * 设置操作按钮是否可用
     */
    public final void setActionEnabled(boolean enabled) {
        // The action button is disabled and its label greyed with the divider colour, or enabled
        // with the normal toolbar text colour.
        View action = findViewById(R.id.toolbar_action);
        TextView title = (TextView) action.findViewById(R.id.toolbar_action_text);
        if (enabled) {
            action.setEnabled(enabled);
            title.setTextColor(ContextCompat.getColor(this,
                    R.color.toolbar_text_bg_color));
        } else {
            action.setEnabled(enabled);
            title.setTextColor(ContextCompat.getColor(this,
                    R.color.drawer_divider_color));
        }
    }
}
