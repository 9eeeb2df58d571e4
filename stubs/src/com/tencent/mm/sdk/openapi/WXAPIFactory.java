// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory (WeChat SDK and app not
// available here). The WeChat app counts as installed (isWXAppInstalled; a test may set installed
// to false), but it cannot be opened (openWXApp answers false), and shares and payments are not
// sent (sendReq answers false). A sign-in request (SendAuth.Req)
// is answered the way WeChat answers it, by starting <package>.wxapi.WXEntryActivity, whose
// handleIntent delivers a SendAuth.Resp: a refusal (ERR_AUTH_DENIED) unless a test has set
// testAuthCode, which is then handed back as the sign-in code.
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public final class WXAPIFactory {

    /** Set by a test to let sign-in succeed with this code; null means WeChat refuses. */
    public static String testAuthCode;

    /** Set by a test to false to see the app without WeChat. */
    public static boolean installed = true;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandIn(context);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandIn(context);
    }

    private static final class StandIn implements IWXAPI {
        private static final String EXTRA_AUTH = "_wxapi_standin_auth";
        private final Context context;

        StandIn(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return installed;
        }

        @Override
        public boolean openWXApp() {
            return false;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!(req instanceof SendAuth.Req)) {
                return false;
            }
            String pkg = context.getPackageName();
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(pkg, pkg + ".wxapi.WXEntryActivity"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(EXTRA_AUTH, true);
            intent.putExtra("_wxapi_baseresp_transaction", req.transaction);
            intent.putExtra("_wxapi_sendauth_resp_state", ((SendAuth.Req) req).state);
            if (testAuthCode != null) {
                intent.putExtra("_wxapi_baseresp_errcode", BaseResp.ErrCode.ERR_OK);
                intent.putExtra("_wxapi_sendauth_resp_token", testAuthCode);
            } else {
                intent.putExtra("_wxapi_baseresp_errcode", BaseResp.ErrCode.ERR_AUTH_DENIED);
            }
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.getBooleanExtra(EXTRA_AUTH, false)) {
                return false;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", BaseResp.ErrCode.ERR_COMM);
            resp.transaction = intent.getStringExtra("_wxapi_baseresp_transaction");
            resp.state = intent.getStringExtra("_wxapi_sendauth_resp_state");
            resp.code = intent.getStringExtra("_wxapi_sendauth_resp_token");
            handler.onResp(resp);
            return true;
        }
    }
}
