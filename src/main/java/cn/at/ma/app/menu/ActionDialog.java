/*
 * Builds an item's action menu in which only a delete entry and a ban entry can ever appear,
 * chosen by the constructor flags. All share rows and the report row are hidden. Each entry
 * dismisses the menu, then opens a confirmation or tip dialog through DialogUtils. Confirming
 * sends an HTTP request that names the item by its rid parameter. A JSON success reaches the
 * subclass through the abstract onDeleteSuccess or onBanSuccess hook, while an error only shows a
 * toast. All setup happens in the constructor, so each instance is configured once for one item.
 */
package cn.at.ma.app.menu;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.at.ma.R;
import cn.at.ma.response.CachedJsonHandler;
import cn.at.ma.util.DialogUtils;
import cn.at.ma.util.HttpHelper;
import cn.at.ma.util.ToastUtils;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * Subclasses decide what happens after a successful delete or ban; this class owns the request
 * building and the confirmation flow.
 */
public abstract class ActionDialog extends BaseActionMenu {
    /**
     * Filled only when an entry is clicked, not in the constructor, and then used at once for the
     * dialog text.
     */
    String banTitle, banMessage;
    String deleteMessage;
    boolean showBan, showDelete;
    boolean hideActions;
    String itemId;
    /**
     * Holds the activity passed in, so listeners created later can load strings and show dialogs
     * against it.
     */
    Context context;

    public ActionDialog(Activity activity, final String itemId, boolean showBan,
                        boolean showDelete, boolean hideActions) {
        super(activity);
        this.itemId = itemId;
        this.showBan = showBan;
        this.showDelete = showDelete;
        this.hideActions = hideActions;
        this.context = activity;
        // Both rows are hidden first, and the code below only ever turns them visible, so a false
        // flag or hideActions leaves the row gone.
        findView(R.id.ban).setVisibility(View.GONE);
        findView(R.id.delete).setVisibility(View.GONE);

        // hideActions wins over both flags: when it is true, neither row is shown even if showBan
        // or showDelete is set.
        if (!this.hideActions) {
            if (showDelete) {
                findView(R.id.delete).setVisibility(View.VISIBLE);
                ((TextView) findView(R.id.delete_text)).setText(R.string.menu_action_delete_atcn);

                findView(R.id.delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // The menu is dismissed before the confirmation dialog opens, so the
                        // confirmation is not stacked over it.
                        ActionDialog.this.dismiss();
                        deleteMessage = context.getString(R.string.dialog_delete_content_message);
                        DialogUtils.showConfirmDialog(context, deleteMessage
                                , new View.OnClickListener() {
                            @Override
                            public final void onClick(View v) {
                                // The id is concatenated as-is into the query; for example, itemId
                                // "42" gives the query ?rid=42.
                                String query = "?rid=" + itemId;
                                String url = "https://backend.site.example/itemdelete" + query;
                                HttpHelper.asyncGet(url, null, new CachedJsonHandler() {
                                    @Override
                                    protected final void onJsonSuccess(JSONObject response) {
                                        // The response is handed to showErrorToast before the hook
                                        // runs; onDeleteSuccess fires only on this JSON-success
                                        // path and never from onError.
                                        ToastUtils.showErrorToast(response);
                                        onDeleteSuccess();
                                    }

                                    @Override
                                    protected final void onError(int errorCode, String errorMessage) {
                                        ToastUtils.showResourceToast(errorMessage);
                                    }
                                });
                            }
                        }, null, true);
                    }
                });
            }

            if (showBan) {
                findView(R.id.ban).setVisibility(View.VISIBLE);
                findView(R.id.ban).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        ActionDialog.this.dismiss();
                        banTitle = context.getString(R.string.dialog_ban_title);
                        banMessage = context.getString(R.string.dialog_ban_message_2);
                        // The "ban" argument and the null title-side value go to showTipDialog
                        // unchanged; the listener below runs when the user confirms that dialog.
                        DialogUtils.showTipDialog(context, null, banTitle, banMessage, "ban", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // These static fields are read at the moment of confirmation, so
                                // they reflect whatever the tip dialog left in them then.
                                boolean submitBanTip = DialogUtils.tipChecked;
                                String tipText = DialogUtils.tipText;

                                RequestParams params = new RequestParams();
                                params.put("rid", itemId);
                                // When the tip box is unchecked, the POST carries only rid; tip
                                // and desc are added together only when it is checked.
                                if (submitBanTip) {
                                    params.put("tip", 1);
                                    params.put("desc", tipText);
                                }
                                HttpHelper.asyncPost("https://backend.site.example/itemban", params, new CachedJsonHandler() {
                                    @Override
                                    protected final void onJsonSuccess(JSONObject response) {
                                        ToastUtils.showErrorToast(response);
                                        onBanSuccess();
                                    }

                                    @Override
                                    protected final void onError(int errorCode, String errorMessage) {
                                        ToastUtils.showResourceToast(errorMessage);
                                    }
                                });
                            }
                        });
                    }
                });
            }
        }

        // These rows are hidden unconditionally, regardless of the flags, so this menu never
        // offers sharing or reporting.
        findView(R.id.share_wechat_moments).setVisibility(View.GONE);
        findView(R.id.share_wechat_session).setVisibility(View.GONE);
        findView(R.id.share_qzone).setVisibility(View.GONE);
        findView(R.id.share_qq).setVisibility(View.GONE);
        findView(R.id.share_weibo).setVisibility(View.GONE);
        findView(R.id.share_bar).setVisibility(View.GONE);
        findView(R.id.report).setVisibility(View.GONE);
    }

    protected abstract void onDeleteSuccess();

    protected abstract void onBanSuccess();
}
