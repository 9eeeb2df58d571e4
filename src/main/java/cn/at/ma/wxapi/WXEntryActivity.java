/*
 * Receives WeChat's callbacks for the sign-in request. onCreate and onNewIntent build or reuse the
 * SDK handle and pass the intent to handleIntent, which calls back onReq or onResp. An intent the
 * SDK does not take, a request and a response each end in finish(), so the screen does not stay
 * open.
 */
package cn.at.ma.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.at.ma.app.user.UserManager;
import cn.at.ma.app.user.WxAuth;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat answers the sign-in request here. A code goes to WxAuth.fetchToken; a refusal or a
 * cancel goes to UserManager's listeners as it is.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a field so onNewIntent reuses the same handle; the false argument turns off the
        // SDK's signature check.
        api = WXAPIFactory.createWXAPI(this, WxAuth.APP_ID, false);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so a later getIntent() returns this one, not the intent the
        // activity was first created with.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests started from WeChat get no handling; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only a successful auth response has a code worth exchanging; any other response type or
        // error code, such as a cancel or a refusal, reaches notifyResult with the SDK's errCode
        // and errStr unchanged.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            WxAuth.fetchToken(((SendAuth.Resp) resp).code);
        } else {
            UserManager.getInstance().notifyResult(resp.errCode, resp.errStr);
        }
        finish();
    }
}
