package cn.at.ma.app.menu;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.at.ma.R;

/**
 * Popup menu of the detail and chat screens (layout menu_action: share row, report, ban,
 * delete). Subclasses pick which entries show and wire them; show(View) opens it under the
 * given view, a tap outside closes it.
 */
public abstract class BaseActionMenu {
    private Activity activity;
    private View contentView;
    private PopupWindow popupWindow;

    public BaseActionMenu(Activity activity) {
        this.activity = activity;
        contentView = LayoutInflater.from(activity).inflate(R.layout.menu_action, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
    }

    protected View findView(int id) {
        return contentView.findViewById(id);
    }

    public void show(View anchor) {
        popupWindow.showAsDropDown(anchor, 0, 0, Gravity.END);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
