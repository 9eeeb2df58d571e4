// Stand-in for the Weibo SDK's com.sina.weibo.sdk.api.share.IWeiboShareAPI (Weibo SDK not
// available here).
package com.sina.weibo.sdk.api.share;

import android.app.Activity;

public interface IWeiboShareAPI {
    boolean isWeiboAppInstalled();

    boolean registerApp();

    boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);
}
