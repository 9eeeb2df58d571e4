package cn.at.ma.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import cn.at.ma.R;
import cn.at.ma.app.chat.Post;
import cn.at.ma.atclass.AlertDialogBuilder;
import cn.at.ma.response.CachedJsonHandler;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * One progress dialog and one question dialog at a time. What the user entered in a question
 * dialog is copied into the static fields below when OK is pressed, before the OK listener runs,
 * so the listener reads it from there.
 */
public final class DialogUtils {

    /** Kind "ban": the check box, and the text entered under it. */
    public static boolean tipChecked;
    public static String tipText;
    /** Kind "pwd": the current password, and the new one (when that field was shown). */
    public static String firstInput;
    public static String secondInput;
    /** Kinds "buy" and "zan": the chosen pay channel, "wx" or "alipay". */
    public static String selectedPayType = "wx";

    private static ProgressDialog progressDialog;
    private static AlertDialogBuilder questionDialog;
    /** The body of the question dialog shown last (null when it has none). */
    private static View questionDialogBody;

    public static void showProgress(Context context, int messageId) {
        showProgress(context, context.getString(messageId));
    }

    /** A progress dialog the user cannot cancel; it replaces one already shown. */
    public static void showProgress(Context context, String message) {
        dismissProgress();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void showProgressDialog(Context context, int messageId) {
        showProgress(context, messageId);
    }

    public static void showLoading(Context context, int messageId) {
        showProgress(context, messageId);
    }

    public static void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    public static void dismissProgressDialog() {
        dismissProgress();
    }

    public static void dismissLoading() {
        dismissProgress();
    }

    /** Closes the progress dialog and the question dialog. */
    public static void dismissAll() {
        dismissProgress();
        if (questionDialog != null && questionDialog.isShowing()) {
            questionDialog.dismiss();
        }
        questionDialog = null;
    }

    /** OK / Cancel question; cancel may be null. */
    public static void showConfirmDialog(Context context, String message, View.OnClickListener ok,
            View.OnClickListener cancel, boolean cancelable) {
        showDialog(context, null, message, null, "", ok, cancel, cancelable);
    }

    public static void showConfirm(Context context, String message, View.OnClickListener ok,
            View.OnClickListener cancel, boolean cancelable) {
        showConfirmDialog(context, message, ok, cancel, cancelable);
    }

    /**
     * OK / Cancel question whose body depends on kind: "ban" adds a check box labelled extra and a
     * text field (tipChecked, tipText); "buy" and "zan" add the pay channel choice
     * (selectedPayType); any other kind asks the message alone.
     */
    public static void showConfirmDialog(Context context, String title, String message, String extra,
            String kind, View.OnClickListener ok) {
        showDialog(context, title, message, extra, kind, ok, null, true);
    }

    public static void showConfirm(Context context, String title, String message, String extra,
            String kind, View.OnClickListener ok) {
        showConfirmDialog(context, title, message, extra, kind, ok);
    }

    public static void showTipDialog(Context context, String title, String message, String extra,
            String kind, View.OnClickListener ok) {
        showConfirmDialog(context, title, message, extra, kind, ok);
    }

    /**
     * Kind "pwd": asks the current password (prefilled with text) and, when hint is given, a new
     * one under that hint; the answers go to firstInput and secondInput.
     */
    public static void showInputDialog(Context context, String title, String hint, String text,
            String kind, View.OnClickListener ok) {
        showDialog(context, title, null, null, kind, ok, null, true);
        ((EditText) questionDialogBody.findViewById(R.id.et_pwd)).setText(text);
        EditText second = (EditText) questionDialogBody.findViewById(R.id.et_newpwd);
        if (hint != null) {
            second.setHint(hint);
            second.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks the message; on OK sends the meeting step type ("new" asks for a meeting, "agree"
     * accepts it) for the post's reply, then reports whether the server took it.
     */
    public static void showMeetingDialog(Activity activity, final Post post, String message,
            final String type, final ResultCallback callback) {
        showConfirmDialog(activity, message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestParams params = new RequestParams();
                params.put("rid", post.rid);
                params.put("type", type);
                HttpHelper.asyncPost("https://api.meetapp.example/meetnew", params, new CachedJsonHandler() {
                    @Override
                    protected void onJsonSuccess(JSONObject json) {
                        callback.onResult(true);
                    }

                    @Override
                    protected void onError(int errcode, String errmsg) {
                        ToastUtils.showResourceToast(errmsg);
                        callback.onResult(false);
                    }
                });
            }
        }, null, true);
    }

    private static void showDialog(Context context, String title, String message, String extra,
            final String kind, final View.OnClickListener ok, final View.OnClickListener cancel,
            boolean cancelable) {
        dismissAll();
        final AlertDialogBuilder dialog = new AlertDialogBuilder(context);
        int layout = 0;
        if ("ban".equals(kind)) {
            layout = R.layout.dialog_ban_report;
        } else if ("pwd".equals(kind)) {
            layout = R.layout.dialog_check_pwd;
        } else if ("buy".equals(kind) || "zan".equals(kind)) {
            layout = R.layout.dialog_pay_from;
        }
        final View body = layout == 0 ? null : LayoutInflater.from(context).inflate(layout, null);
        if (layout == R.layout.dialog_ban_report) {
            ((CheckBox) body.findViewById(R.id.cb_report)).setText(extra);
        }
        questionDialogBody = body;
        dialog.setTitle(title).setMessage(message);
        if (body != null) {
            dialog.setView(body);
        }
        dialog.setPositiveButton(android.R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readAnswers(kind, body);
                dialog.dismiss();
                if (ok != null) {
                    ok.onClick(v);
                }
            }
        });
        dialog.setNegativeButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (cancel != null) {
                    cancel.onClick(v);
                }
            }
        });
        dialog.setCancelable(cancelable);
        questionDialog = dialog;
        dialog.show();
    }

    private static void readAnswers(String kind, View body) {
        // A dialog without the report box answers "not ticked, no text".
        tipChecked = false;
        tipText = "";
        if ("ban".equals(kind)) {
            tipChecked = ((CheckBox) body.findViewById(R.id.cb_report)).isChecked();
            tipText = ((EditText) body.findViewById(R.id.et_report)).getText().toString();
        } else if ("pwd".equals(kind)) {
            firstInput = ((EditText) body.findViewById(R.id.et_pwd)).getText().toString();
            secondInput = ((EditText) body.findViewById(R.id.et_newpwd)).getText().toString();
        } else if ("buy".equals(kind) || "zan".equals(kind)) {
            int checked = ((RadioGroup) body.findViewById(R.id.pay_from)).getCheckedRadioButtonId();
            selectedPayType = checked == R.id.rb_alipay ? "alipay" : "wx";
        }
    }

    private DialogUtils() {
    }
}
