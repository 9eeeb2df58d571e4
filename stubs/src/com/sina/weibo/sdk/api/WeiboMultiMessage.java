// Stand-in for the Weibo SDK's com.sina.weibo.sdk.api.WeiboMultiMessage (Weibo SDK not available
// here).
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public WebpageObject mediaObject;
}
