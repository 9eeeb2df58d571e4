package cn.at.ma.app.user;

/**
 * The WeChat access token, as the WeChat OAuth token answer gives it (kept by UserPrefs).
 */
public final class WxToken {
    public String accessToken;   // "access_token"
    public int expiresIn;        // "expires_in"
    public String refreshToken;  // "refresh_token"
    public String openId;        // "openid"
    public String scope;         // "scope"
    public String unionId;       // "unionid"
    public long fetchTime;       // when the token was fetched, 0 when none is stored
}
