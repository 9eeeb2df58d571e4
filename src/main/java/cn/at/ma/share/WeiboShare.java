/*
 * Wraps the Weibo share SDK for one activity at a time, rebuilt and re-registered in getInstance
 * whenever the activity changes. shareWithImageUrl stops with a toast when the Weibo app is
 * missing. Otherwise it builds a multi-message of a text part and a web-page part and sends it
 * through the activity. A send that is rejected shows the failure toast.
 */
package cn.at.ma.share;

import android.app.Activity;

import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

import cn.at.ma.R;
import cn.at.ma.util.ToastUtils;

/**
 * Shares a post's page to Weibo as text plus a web-page card.
 */
public class WeiboShare {

    private static WeiboShare instance;

    private Activity activity;
    private IWeiboShareAPI api;

    private WeiboShare(Activity activity) {
        this.activity = activity;
        this.api = WeiboShareSDK.createWeiboAPI(activity.getApplicationContext(), "");
        this.api.registerApp();
    }

    public static WeiboShare getInstance(Activity activity) {
        if (instance == null || instance.activity != activity) {
            instance = new WeiboShare(activity);
        }
        return instance;
    }

    /**
     * authorId and itemType name the card's image on the server; where that image lies is not
     * known here, so the card goes without one.
     */
    public void shareWithImageUrl(String title, String content, String url, String authorId, String itemType) {
        if (!api.isWeiboAppInstalled()) {
            ToastUtils.showToast(R.string.msg_weibo_not_installed);
            return;
        }
        TextObject text = new TextObject();
        // The text part carries the title and the link together: the title "Lost cat" with url
        // ".../p/7" gives "Lost cat .../p/7".
        text.text = title + " " + url;
        WebpageObject page = new WebpageObject();
        // The identify and the transaction both come from the current time, so shares made at
        // different moments get distinct values.
        page.identify = "" + System.currentTimeMillis();
        page.title = title;
        page.description = content;
        page.actionUrl = url;
        page.defaultText = title;
        WeiboMultiMessage message = new WeiboMultiMessage();
        message.textObject = text;
        message.mediaObject = page;
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = message;
        if (!api.sendRequest(activity, request)) {
            ToastUtils.showToast(R.string.msg_share_failed);
        }
    }
}
