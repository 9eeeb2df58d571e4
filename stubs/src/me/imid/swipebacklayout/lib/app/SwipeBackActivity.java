// Stand-in for SwipeBackActivity of the swipe-back library me.imid.swipebacklayout (not served
// here): a FragmentActivity holding a SwipeBackLayout stand-in. The swipe gesture itself is not
// drawn; scrollToFinishActivity finishes the activity, as the library does at the end of its
// slide-out.
package me.imid.swipebacklayout.lib.app;

import android.support.v4.app.FragmentActivity;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class SwipeBackActivity extends FragmentActivity {
    private final SwipeBackLayout swipeBackLayout = new SwipeBackLayout();

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }

    public void setSwipeBackEnable(boolean enable) {
        swipeBackLayout.setEnableGesture(enable);
    }

    public void scrollToFinishActivity() {
        finish();
    }
}
