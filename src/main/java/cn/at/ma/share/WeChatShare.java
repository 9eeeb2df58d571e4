/*
 * Wraps the WeChat SDK API for one activity at a time: getInstance keeps the singleton while the
 * activity is the same, and otherwise builds and registers a new API. share sends a web-page
 * message to the timeline or a chat session. openOfficialAccount only launches WeChat. Both show a
 * toast when WeChat is missing.
 */
package cn.at.ma.share;

import android.app.Activity;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import cn.at.ma.R;
import cn.at.ma.util.ToastUtils;

/**
 * Shares a post's page to WeChat moments (scene 0) or to a chat (scene 1), and opens WeChat for
 * the official account.
 */
public class WeChatShare {

    private static WeChatShare instance;

    private Activity activity;
    private IWXAPI api;

    private WeChatShare(Activity activity) {
        this.activity = activity;
        this.api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), "");
        this.api.registerApp("");
    }

    public static WeChatShare getInstance(Activity activity) {
        // The activity is compared by reference, so a different activity gets a fresh instance
        // instead of one built for the earlier activity.
        if (instance == null || instance.activity != activity) {
            instance = new WeChatShare(activity);
        }
        return instance;
    }

    /**
     * authorId is not part of a WeChat web-page message.
     */
    public void share(String title, String content, String url, String authorId, int scene) {
        if (!api.isWXAppInstalled()) {
            ToastUtils.showToast(R.string.error_wechat_not_install);
            return;
        }
        WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(url));
        message.title = title;
        message.description = content;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time keeps each transaction string distinct, for example "webpage" followed
        // by the millisecond count.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        // Any scene other than 0 goes to a chat session.
        req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        if (!api.sendReq(req)) {
            ToastUtils.showToast(R.string.msg_share_failed);
        }
    }

    public void openOfficialAccount() {
        // openWXApp is tried only when WeChat is installed; a launch that fails shows the same
        // not-installed toast.
        if (!api.isWXAppInstalled() || !api.openWXApp()) {
            ToastUtils.showToast(R.string.error_wechat_not_install);
        }
    }
}
