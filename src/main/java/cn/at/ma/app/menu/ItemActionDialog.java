/*
 * Builds the action menu for one post described by an AskDraft, and every share target and
 * copy-link are always wired. The constructor first derives the share title, content, link, author
 * and type, so every share listener reuses them. Which moderation rows appear depends on the item:
 * an item with a non-null banInfo gets none. Otherwise, the user's own item gets delete, plus
 * report when it is unpinned, and another user's item gets ban when someone is logged in. Share
 * actions dismiss the menu and post the share call to a main-looper Handler. Successful delete or
 * ban requests end in abstract hooks that subclasses implement.
 */
package cn.at.ma.app.menu;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import cn.at.ma.AppConfig;
import cn.at.ma.R;
import cn.at.ma.app.CreateAtActivity;
import cn.at.ma.app.ShowDetailActivity;
import cn.at.ma.app.user.UserManager;
import cn.at.ma.model.AskDraft;
import cn.at.ma.response.CachedJsonHandler;
import cn.at.ma.share.QqShare;
import cn.at.ma.share.WeChatShare;
import cn.at.ma.share.WeiboShare;
import cn.at.ma.util.DialogUtils;
import cn.at.ma.util.HttpHelper;
import cn.at.ma.util.ToastUtils;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public abstract class ItemActionDialog extends BaseActionMenu {
    String itemId;
    AskDraft item;
    String banTitle, banMessage;
    String deleteMessage;
    Activity activity;

    Handler handler;
    String title, content;
    String shareUrl;
    String authorId;
    String itemType;

    public ItemActionDialog(Activity activity, final String itemId, AskDraft item) {
        super(activity);
        this.itemId = itemId;
        this.item = item;
        this.activity = activity;

        // The Handler is bound to the activity's main looper, so every share call runs on the main
        // thread as a separate message after the click handler returns.
        handler = new Handler(activity.getMainLooper());
        // Example: nickname "nick", title "Hi", location "Park", time "3m" gives "nick：Hi
        // [Park・3m]". It uses a full-width colon and a middle dot, and any null field appears as
        // "null".
        title = item.nickname + "：" + item.title + " [" + item.location + "・" + item.time + "]";
        content = item.content;
        // Computed once here for the share targets; the copy-link entry calls buildShareUrl again,
        // which gives the same string for the same itemId.
        shareUrl = buildShareUrl(itemId);
        authorId = item.authorId;
        itemType = item.itemType;

        // All three moderation rows start hidden and are only switched on below, so every path
        // that skips them leaves them gone.
        findView(R.id.delete).setVisibility(View.GONE);
        findView(R.id.ban).setVisibility(View.GONE);
        findView(R.id.report).setVisibility(View.GONE);
        // A non-null banInfo skips every moderation row, leaving only the share entries.
        if (item.banInfo == null) {
            if (item.mine) {
                findView(R.id.delete).setVisibility(View.VISIBLE);
                ((TextView) findView(R.id.delete_text)).setText(R.string.menu_action_delete_reply);

                findView(R.id.delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        ItemActionDialog.this.dismiss();
                        deleteMessage = activity.getString(R.string.dialog_delete_reply_message);
                        DialogUtils.showConfirmDialog(activity, deleteMessage
                                , new View.OnClickListener() {
                            @Override
                            public final void onClick(View v) {
                                // This delete request names the item with the pid parameter; for
                                // example, itemId "7" gives the query ?pid=7.
                                String query = "?pid=" + itemId;
                                String url = "https://backend.site.example/itemdelete" + query;
                                HttpHelper.asyncGet(url, null, new CachedJsonHandler() {
                                    @Override
                                    protected final void onJsonSuccess(JSONObject response) {
                                        // onDeleteSuccess runs only after a JSON success. On error
                                        // the message is shown and the hook is skipped.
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


                // Report is offered only on the user's own items that are not pinned.
                if (item.pinned == null) {
                    findView(R.id.report).setVisibility(View.VISIBLE);
                    findView(R.id.report).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ItemActionDialog.this.dismiss();

                            // The pid and comment=true extras are what CreateAtActivity receives
                            // for this report.
                            Intent intent = new Intent(
                                    activity, CreateAtActivity.class);
                            intent.putExtra("pid", itemId);
                            intent.putExtra("comment", true);
                            // Launched through the ShowDetailActivity instance rather than this
                            // dialog's activity, so that activity receives the result for request
                            // code 6.
                            ShowDetailActivity.getInstance().startActivityForResult(intent, 6);
                        }
                    });
                }
            } else if (UserManager.getInstance().isLoggedIn()) {
                findView(R.id.ban).setVisibility(View.VISIBLE);
                findView(R.id.ban).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        ItemActionDialog.this.dismiss();
                        banTitle = activity.getString(R.string.dialog_ban_reply_title);
                        banMessage = activity.getString(R.string.dialog_ban_message_2);

                        DialogUtils.showTipDialog(activity, null, banTitle, banMessage, "ban", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Read from DialogUtils' static fields at confirmation time, so
                                // they hold the state the tip dialog last set.
                                boolean submitBanTip = DialogUtils.tipChecked;
                                String tipText = DialogUtils.tipText;

                                RequestParams params = new RequestParams();
                                params.put("pid", itemId);

                                // A checked tip adds four fields: tip=1, the typed description,
                                // and the app's lang and area from AppConfig. Unchecked, only pid
                                // is posted.
                                if (submitBanTip) {
                                    params.put("tip", 1);
                                    params.put("desc", tipText);
                                    params.put("lang", AppConfig.lang);
                                    params.put("area", AppConfig.area);
                                }

                                HttpHelper.asyncPost("https://backend.site.example/itemban", params, new CachedJsonHandler() {
                                    @Override
                                    protected final void onJsonSuccess(JSONObject response) {
                                        ToastUtils.showErrorToast(response);
                                        // The ban hook runs only after a JSON success; errors just
                                        // show the message.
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

        // The share rows get no visibility change here, so they keep their layout visibility.
        // Moments passes 0 and session passes 1 as the last argument to WeChatShare.
        findView(R.id.share_wechat_moments).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ItemActionDialog.this.dismiss();
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        WeChatShare.getInstance(activity)
                                .share(title, content, shareUrl, authorId, 0);
                    }
                });
            }
        });

        findView(R.id.share_wechat_session).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ItemActionDialog.this.dismiss();
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        WeChatShare.getInstance(activity)
                                .share(title, content, shareUrl, authorId, 1);
                    }
                });
            }
        });

        // Weibo is given itemType in place of the numeric argument used by the other share
        // targets.
        findView(R.id.share_weibo).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ItemActionDialog.this.dismiss();
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        WeiboShare.getInstance(activity)
                                .shareWithImageUrl(title, content, shareUrl, authorId, itemType);
                    }
                });
            }
        });

        // Qzone passes 0 and the QQ entry below passes 1 to the same QqShare.share call.
        findView(R.id.share_qzone).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ItemActionDialog.this.dismiss();
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        QqShare.getInstance(activity)
                                .share(title, content, shareUrl, authorId, 0);
                    }
                });
            }
        });

        findView(R.id.share_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ItemActionDialog.this.dismiss();
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        QqShare.getInstance(activity)
                                .share(title, content, shareUrl, authorId, 1);
                    }
                });
            }
        });

        // Copy-link runs directly in the click handler rather than through the Handler, and
        // confirms with a toast.
        findView(R.id.share_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ItemActionDialog.this.dismiss();
                String url = buildShareUrl(itemId);

                ClipboardManager clipboard = (ClipboardManager)
                        activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip has a null label; only the plain-text URL is placed on the primary
                // clipboard.
                ClipData clip = ClipData.newPlainText(null, url);
                clipboard.setPrimaryClip(clip);

                ToastUtils.showToastWithIcon(R.string.action_share_link_copied, true);
            }
        });
    }

    /**
     * Static and stateless: it appends itemId to a fixed mobile-page prefix, so "42" yields a link
     * ending in /m/42. The id is not encoded.
     */
    static String buildShareUrl(String itemId) {
        return "https://site.example/m/" + itemId;
    }

    /**
     * Called only from the JSON-success callbacks of the delete and ban requests above.
     */
    protected abstract void onDeleteSuccess();

    protected abstract void onBanSuccess();
}
