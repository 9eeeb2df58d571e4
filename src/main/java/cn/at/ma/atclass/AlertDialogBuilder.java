/*
 * Builds one title-less Dialog whose content is made in code: a vertical stack of title, message,
 * a custom-view container and a two-button row. Title, message, buttons and the row start hidden,
 * and each setter reveals its own part, so the dialog shows only what the caller configured.
 * Setters return the builder for chaining. The single Dialog is created in the constructor, and
 * show(), dismiss() and isShowing() all act on that same instance.
 */
package cn.at.ma.atclass;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A plain dialog: optional title, message, custom view and a button row. The buttons only call
 * their listeners; a listener that should close the dialog calls dismiss().
 */
public class AlertDialogBuilder {

    private final Dialog dialog;
    private final TextView titleView;
    private final TextView messageView;
    private final FrameLayout customView;
    private final LinearLayout buttonBar;
    private final Button negativeButton;
    private final Button positiveButton;

    public AlertDialogBuilder(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Converts 16 dp to pixels, truncating after adding 0.5; at density 2.625, 42 + 0.5 gives
        // 42.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density + 0.5f);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // Bottom padding is half the rest, so less space sits under the button row.
        root.setPadding(padding, padding, padding, padding / 2);

        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setVisibility(View.GONE);
        root.addView(titleView);

        messageView = new TextView(context);
        messageView.setPadding(0, padding / 2, 0, padding / 2);
        messageView.setVisibility(View.GONE);
        root.addView(messageView);

        customView = new FrameLayout(context);
        // The container stays visible and in the layout even when no custom view is set.
        root.addView(customView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        buttonBar = new LinearLayout(context);
        buttonBar.setVisibility(View.GONE);
        negativeButton = new Button(context);
        // The label is fixed to the system cancel string; setNegativeButton only attaches a
        // listener.
        negativeButton.setText(android.R.string.cancel);
        negativeButton.setVisibility(View.GONE);
        positiveButton = new Button(context);
        positiveButton.setVisibility(View.GONE);
        // Zero width with weight 1 splits the row equally between visible buttons; a GONE button
        // takes no space, so a lone button fills the row.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        buttonBar.addView(negativeButton, buttonParams);
        // The copy gives the positive button its own params object instead of sharing the negative
        // button's.
        buttonBar.addView(positiveButton, new LinearLayout.LayoutParams(buttonParams));
        root.addView(buttonBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog.setContentView(root);
    }

    public AlertDialogBuilder setTitle(String title) {
        titleView.setText(title);
        // Null hides the title, while an empty string leaves it visible but blank.
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        return this;
    }

    public AlertDialogBuilder setMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(message == null ? View.GONE : View.VISIBLE);
        return this;
    }

    public AlertDialogBuilder setView(View view) {
        // Clearing first means a repeated call replaces the earlier view instead of stacking below
        // it.
        customView.removeAllViews();
        customView.addView(view);
        return this;
    }

    public AlertDialogBuilder setPositiveButton(int textId, View.OnClickListener listener) {
        positiveButton.setText(textId);
        positiveButton.setOnClickListener(listener);
        positiveButton.setVisibility(View.VISIBLE);
        // Nothing hides the row again once either button has been set.
        buttonBar.setVisibility(View.VISIBLE);
        return this;
    }

    /** A "Cancel" button. */
    public AlertDialogBuilder setNegativeButton(View.OnClickListener listener) {
        negativeButton.setOnClickListener(listener);
        negativeButton.setVisibility(View.VISIBLE);
        buttonBar.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertDialogBuilder setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public AlertDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
        return this;
    }

    /**
     * Returning the builder lets callers keep it to call dismiss() later.
     */
    public AlertDialogBuilder show() {
        dialog.show();
        return this;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
