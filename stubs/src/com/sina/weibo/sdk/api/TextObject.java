// Stand-in for the Weibo SDK's com.sina.weibo.sdk.api.TextObject (Weibo SDK not available here).
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
