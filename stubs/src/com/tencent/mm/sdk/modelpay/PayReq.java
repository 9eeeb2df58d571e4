// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelpay.PayReq (WeChat SDK not available here):
// the pay request WxPayManager fills from the server's prepay answer and hands to IWXAPI.sendReq.
// It only carries the fields; no payment is made by it.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
