// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelmsg.SendAuth (WeChat SDK not available
// here): the sign-in request and WeChat's answer (a one-time code on success).
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {
    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        public String code;
        public String state;
    }
}
