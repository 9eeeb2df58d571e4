// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI (WeChat SDK not available here).
// See WXAPIFactory for what the stand-in answers.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean openWXApp();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
