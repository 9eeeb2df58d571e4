package cn.at.ma.data;

/**
 * The WeChat account of the signed-in user, as the WeChat user-info answer gives it (kept by
 * UserPrefs).
 */
public final class UserInfo {
    public String nickname;    // "nickname"
    public String sex;         // "sex": "1" male, "2" female, "0" unknown
    public String province;    // "province"
    public String city;        // "city"
    public String country;     // "country"
    public String headImgUrl;  // "headimgurl"
    public String privilege;   // "privilege"
    public String unionId;     // "unionid"
    public String phone;       // not in the WeChat answer: null unless set by the app
}
