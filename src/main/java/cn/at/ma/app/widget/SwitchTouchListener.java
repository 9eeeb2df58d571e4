/*
 * Turns off the activity's swipe while a finger is down on a switch and turns it back on at up or
 * cancel. Returning false leaves the event for the switch itself.
 */
package cn.at.ma.app.widget;

import android.view.MotionEvent;
import android.view.View;

final class SwitchTouchListener implements View.OnTouchListener {
    final TypeChooseActivity activity;

    SwitchTouchListener(TypeChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                activity.setSwipeEnabled(false);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activity.setSwipeEnabled(true);
                break;
        }
        return false;
    }
}
