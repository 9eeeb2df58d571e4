// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelmsg.WXWebpageObject (WeChat SDK not
// available here).
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;

    public WXWebpageObject() {
    }

    public WXWebpageObject(String webpageUrl) {
        this.webpageUrl = webpageUrl;
    }
}
