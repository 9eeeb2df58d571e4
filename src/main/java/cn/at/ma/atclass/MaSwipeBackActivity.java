/*
 * Base activity that closes with a left-edge swipe and a slide animation. dispatchTouchEvent hides
 * the soft keyboard when a press lands outside the focused EditText, and the Back key and
 * closeActivity both leave through scrollToFinishActivity. Starting another activity plays the
 * push-left transition.
 */
package cn.at.ma.atclass;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.at.ma.AppConfig;
import cn.at.ma.R;
import cn.at.ma.app.MainActivity;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 侧边滑动返回
 */
public class MaSwipeBackActivity extends SwipeBackActivity {

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = false;
        switch (ev.getAction()) {
            // Only a press is checked against the input box; later events of the same gesture
            // leave the keyboard alone.
            case MotionEvent.ACTION_DOWN:
                View focused = getCurrentFocus();

                if (shouldHideInput(focused, ev)) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        // focused is non-null here, because shouldHideInput returns false for
                        // null.
                        imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
                    }
                }
                handled = super.dispatchTouchEvent(ev);
                break;
            default:
                // For other actions the event goes to the window's views and then to onTouchEvent
                // if no view handled it. This is the same route super.dispatchTouchEvent takes,
                // minus onUserInteraction.
                if (getWindow().superDispatchTouchEvent(ev)) {
                    handled = true;
                } else {
                    handled = onTouchEvent(ev);
                }
                break;
        }
        return handled;
    }

    /** 点击位置在输入框之外时需要隐藏软键盘 */
    private boolean shouldHideInput(View view, MotionEvent event) {
        if ((view != null) && (view instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            view.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            // The touch counts as outside when it is left of, right of, above or below the box's
            // bounds; a point exactly on an edge counts as inside.
            return event.getRawX() < left
                    || event.getRawX() > right
                    || event.getRawY() < top
                    || event.getRawY() > bottom;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back calls scrollToFinishActivity() and is consumed in every subclass except MainActivity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && !(this instanceof MainActivity)) {
            scrollToFinishActivity();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the left screen edge starts a swipe-back, and the size of that edge zone comes from
        // AppConfig.swipeEdgeSize.
        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        getSwipeBackLayout().setEdgeSize(AppConfig.swipeEdgeSize);
    }

    /** Closes the screen the way Back does. */
    public void closeActivity() {
        scrollToFinishActivity();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        // Calls to startActivity also reach this override, so new screens slide in with
        // push_left_in while this one slides out to the right.
        overridePendingTransition(R.anim.push_left_in, android.R.anim.slide_out_right);
    }
}
