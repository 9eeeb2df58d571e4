package cn.at.ma.app.user;

/**
 * Told by UserManager about sign-in results, mobile sign-ins and logout.
 */
public interface UserListener {

    /**
     * A WeChat sign-in result: 0 signed in, -2 cancelled, any other code failed (msg may be null).
     */
    void onResult(int code, String msg);

    /**
     * After a mobile login or bind: mobile is the mobile number (null when unchanged), avatarUrl the
     * avatar URL from the login answer (null when none).
     */
    void onMobileSignIn(String mobile, String avatarUrl);

    void onLogout();
}
