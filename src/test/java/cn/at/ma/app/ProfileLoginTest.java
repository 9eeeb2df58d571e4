/*
 * Robolectric tests of signing in from the profile page: mobile login, WeChat login that leads to
 * the mobile binding screen, sign-up with an SMS code, refusal messages, the profile's counts,
 * icons and badges, its entry buttons, and the push alias across login and logout. Tests click
 * real views and read results from views, toasts, started intents, UserManager and the stub
 * server's private data object. The tests reach that object by reflection and also write to it to
 * set up WeChat codes, counts and unread messages. Robolectric only records started activities, so
 * each test takes the next started intent from a shadow and builds that activity itself; the order
 * of those calls matters. The helpers are public static, so other tests can call them.
 */
package cn.at.ma.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.at.ma.AppTestBase;
import cn.at.ma.R;
import cn.at.ma.app.user.MobileAuthActivity;
import cn.at.ma.app.user.MobileLoginActivity;
import cn.at.ma.app.user.UserManager;
import cn.at.ma.wxapi.WXEntryActivity;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileLoginTest extends AppTestBase {

    /**
     * testAuthCode is a static field, so it is cleared after every test. Otherwise a test that
     * sets no code, such as weChatRefusalIsTold, would receive the previous test's code.
     */
    @After
    public void noWeChatCode() {
        WXAPIFactory.testAuthCode = null;
    }

    /**
     * Relies on the profile fragment being the first of MainActivity.pages; the cast fails if that
     * order changes.
     */
    public static ProfileFragment profile(MainActivity activity) {
        return (ProfileFragment) activity.pages.get(0);
    }

    /** The stub server's state, as the user's SMS inbox and WeChat's records are read from it. */
    public static JSONObject state(stubserver.StubServer server) throws Exception {
        // data is private on StubServer, hence reflection. The object returned is the one the
        // server holds, so puts on it change what the server answers next.
        java.lang.reflect.Field data = stubserver.StubServer.class.getDeclaredField("data");
        data.setAccessible(true);
        return (JSONObject) data.get(server);
    }

    /** The user record with this uid in the server's state. */
    public static JSONObject user(stubserver.StubServer server, String uid) throws Exception {
        org.json.JSONArray users = state(server).getJSONArray("users");
        // Linear search comparing uid strings. It returns the first match, or null when no user
        // has that uid.
        for (int i = 0; i < users.length(); i++) if (uid.equals(users.getJSONObject(i).getString("uid"))) return users.getJSONObject(i);
        return null;
    }

    public static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens mobile login from the profile page and sends the number and password. */
    public static MobileLoginActivity mobileLogin(MainActivity activity, String mobile, String pass) {
        // Clicks the profile's mobile-login button, then builds MobileLoginActivity from the
        // intent that click started.
        profile(activity).rootView.findViewById(R.id.btn_mobilelogin).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        MobileLoginActivity login = Robolectric.buildActivity(MobileLoginActivity.class, started).setup().get();
        ((EditText) login.findViewById(R.id.mobile_input)).setText(mobile);
        ((EditText) login.findViewById(R.id.password_input)).setText(pass);
        // Returns right after the click. The login request completes later, so callers poll for
        // its outcome.
        login.findViewById(R.id.submit_btn).performClick();
        return login;
    }

    /** WeChat signs the user in with a code it issued for this account; the app goes on to /userlogin. */
    private Intent weChatLogin(MainActivity activity, int sex) throws Exception {
        // Registers code-7 in the server's wxcodes, so exchanging that code yields this openid,
        // nickname, sex and avatar. sex is a parameter so tests can cover both a given sex and sex
        // 0.
        state(server).put("wxcodes", new JSONObject().put("code-7", new JSONObject().put("openid", "oid-7")
                .put("nickname", "Mei").put("sex", sex).put("headimgurl", "http://wx.qlogo.cn/mmopen/mei/0")));
        // With testAuthCode set, the WeChat entry flow ends with this code. Without it the login
        // fails, as weChatRefusalIsTold shows.
        WXAPIFactory.testAuthCode = "code-7";
        profile(activity).rootView.findViewById(R.id.btn_wxlogin).performClick();
        Intent wx = shadowOf(activity).getNextStartedActivity();
        // The WeChat button starts the app's own WXEntryActivity. The test builds that activity so
        // the code exchange runs.
        assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
        Robolectric.buildActivity(WXEntryActivity.class, wx).setup();
        // MainActivity starts its next screen only after the server round trip, so the test polls
        // with peek (which does not consume the intent) before taking the intent with get.
        assertTrue(runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void mobileLoginShowsTheUserOnTheProfile() throws Exception {
        MainActivity activity = startMain();
        ProfileFragment profile = profile(activity);
        MobileLoginActivity login = mobileLogin(activity, "13800000001", "secret1");
        assertTrue(runUntil(() -> login.isFinishing()));
        // nicknameText is checked for null first, because it may not be bound yet when polling
        // begins.
        assertTrue(runUntil(() -> profile.nicknameText != null && "Wang".equals(profile.nicknameText.getText().toString())));
        assertEquals("13800000001", UserManager.getInstance().getUser().mobile);
    }

    @Test
    public void weChatLoginSignsUpAndAsksForTheMobile() throws Exception {
        MainActivity activity = startMain();
        ProfileFragment profile = profile(activity);
        // Passing sex 2 gives an account with a sex, so the auth screen gets the WeChat values.
        Intent auth = weChatLogin(activity, 2);
        assertEquals(MobileAuthActivity.class.getName(), auth.getComponent().getClassName());
        assertEquals("Mei", auth.getStringExtra("nickname"));
        // The sex reaches the auth screen as the string extra "2", not as an int.
        assertEquals("2", auth.getStringExtra("sex"));
        assertEquals("Mei", profile.nicknameText.getText().toString());
        assertEquals("http://wx.qlogo.cn/mmopen/mei/0", cn.at.ma.app.user.WxAuth.getSavedAvatarUrl());
        // Runs the app for a second before reading the latest toast, because the intent is taken
        // before the toast is asserted.
        runFor(1000);
        assertEquals(activity.getString(R.string.text_wx_signed_in, "Mei"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aProfileViewMadeAgainShowsTheUserAndAsksForTheMobileNoMore() throws Exception {
        MainActivity activity = startMain();
        ProfileFragment profile = profile(activity);
        assertEquals(MobileAuthActivity.class.getName(), weChatLogin(activity, 2).getComponent().getClassName());
        View first = profile.getView();
        // The page's view is made again, the fragment kept (as a pager does with a page out of reach).
        activity.getSupportFragmentManager().beginTransaction().detach(profile).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(profile).commitNow();
        View again = profile.getView();
        // Detaching and attaching inflates a new view while keeping the same fragment instance.
        assertTrue(again != first);
        // The new view must be bound to the signed-in user again, read from the new view rather
        // than from a field.
        assertTrue(runUntil(() -> "Mei".equals(((TextView) again.findViewById(R.id.nickname)).getText().toString())));
        runFor(1000);
        // The intent weChatLogin returned was already consumed. A null here means the recreated
        // view started no second binding screen.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theMobileLoginScreenOffersWeChatSignIn() throws Exception {
        MainActivity activity = startMain();
        ProfileFragment profile = profile(activity);
        // The same WeChat setup as weChatLogin, but this flow is entered from the mobile login
        // screen.
        state(server).put("wxcodes", new JSONObject().put("code-7", new JSONObject().put("openid", "oid-7")
                .put("nickname", "Mei").put("sex", 2).put("headimgurl", "http://wx.qlogo.cn/mmopen/mei/0")));
        WXAPIFactory.testAuthCode = "code-7";
        profile.rootView.findViewById(R.id.btn_mobilelogin).performClick();
        MobileLoginActivity login = Robolectric.buildActivity(MobileLoginActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        View other = login.findViewById(R.id.login_other_btn);
        assertTrue(other.isShown());
        other.performClick();
        // The other-login button finishes the login screen at once and starts WXEntryActivity from
        // it. For that reason the intent is read from the login's shadow, not MainActivity's.
        assertTrue(login.isFinishing());
        Intent wx = shadowOf(login).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
        Robolectric.buildActivity(WXEntryActivity.class, wx).setup();
        assertTrue(runUntil(() -> profile.nicknameText != null && "Mei".equals(profile.nicknameText.getText().toString())));
    }

    /** The sign-up screen opened with no one signed in and no WeChat account: the tabs choose the sex. */
    @Test
    public void signUpByMobileWithNoOneSignedIn() throws Exception {
        MainActivity activity = startMain();
        // Built with no intent, so there is neither a signed-in user nor WeChat data, and the sex
        // tabs are offered.
        MobileAuthActivity page = Robolectric.buildActivity(MobileAuthActivity.class).setup().get();
        assertTrue(page.findViewById(R.id.woman_tab).isShown());
        page.findViewById(R.id.woman_tab).performClick();
        JSONObject added = signUp(page, "13900000007", "secret7");
        // Mobile and sex are joined so that one assert checks both; the woman tab gave sex 2.
        assertEquals("13900000007 2", added.getString("mobile") + " " + added.getInt("sex"));
        // The profile page loads the new user.
        assertTrue(runUntil(() -> UserManager.getInstance().isLoggedIn()
                && "13900000007".equals(UserManager.getInstance().getUser().mobile)));
    }

    /** Signs up on the sign-up page with the mobile, the SMS code the server sent and the password; the user added. */
    private JSONObject signUp(MobileAuthActivity page, String mobile, String password) throws Exception {
        ((EditText) page.findViewById(R.id.mobile_input)).setText(mobile);
        // The get-code button opens a confirm dialog. Its send button makes the server store a
        // code for the mobile under sms in the state.
        page.findViewById(R.id.sms_code_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.send_btn).performClick();
        JSONObject state = state(server);
        // Polls until the code is stored, then types the code the server kept, as the user would
        // copy it from the SMS.
        assertTrue(runUntil(() -> state.optJSONObject("sms") != null && state.optJSONObject("sms").has(mobile)));
        ((EditText) page.findViewById(R.id.verify_input)).setText(state.getJSONObject("sms").getString(mobile));
        ((EditText) page.findViewById(R.id.password_input)).setText(password);
        page.findViewById(R.id.submit_btn).performClick();
        assertTrue(runUntil(() -> page.isFinishing()));
        // Assumes the new user was appended as the last entry of users.
        return state.getJSONArray("users").getJSONObject(state.getJSONArray("users").length() - 1);
    }

    @Test
    public void weChatRefusalIsTold() throws Exception {
        MainActivity activity = startMain();
        // No auth code is set here because the @After reset left it null, so the WeChat flow
        // cannot succeed.
        profile(activity).rootView.findViewById(R.id.btn_wxlogin).performClick();
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        runFor(500);
        // The toast is the login-failed text with -4 appended after it.
        assertEquals(activity.getString(R.string.error_login_failed) + "-4", ShadowToast.getTextOfLatestToast());
        assertFalse(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void mobileAuthAfterWeChatLoginSendsTheCodeAndBinds() throws Exception {
        MainActivity activity = startMain();
        // The intent from weChatLogin carries WeChat's nickname and sex into the binding screen.
        MobileAuthActivity page = Robolectric.buildActivity(MobileAuthActivity.class, weChatLogin(activity, 2)).setup().get();
        assertEquals("Mei Female", text(page, R.id.nickname_text));
        ((EditText) page.findViewById(R.id.mobile_input)).setText("13900000009");
        page.findViewById(R.id.sms_code_btn).performClick();
        // The confirm dialog shows the 11-digit mobile grouped 3-4-4 with dashes: 13900000009
        // becomes 139-0000-0009.
        assertEquals("139-0000-0009", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.phone_view)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.send_btn).performClick();
        Button codeButton = (Button) page.findViewById(R.id.sms_code_btn);
        // After sending, the button shows a countdown, digits then s, and stays disabled while it
        // runs.
        assertTrue(runUntil(() -> codeButton.getText().toString().matches("\\d+s")));
        assertFalse(codeButton.isEnabled());
        String code = state(server).getJSONObject("sms").getString("13900000009");

        ((EditText) page.findViewById(R.id.verify_input)).setText(code.equals("000000") ? "111111" : "000000");
        ((EditText) page.findViewById(R.id.password_input)).setText("secret9");
        page.findViewById(R.id.submit_btn).performClick();
        assertTrue(runUntil(() -> page.getString(R.string.err_vcode_error_or_timeout).equals(ShadowToast.getTextOfLatestToast())));

        ((EditText) page.findViewById(R.id.verify_input)).setText(code);
        page.findViewById(R.id.submit_btn).performClick();
        assertTrue(runUntil(() -> page.isFinishing()));
        assertTrue(runUntil(() -> "13900000009".equals(UserManager.getInstance().getUser().mobile)));
        // The sex given by WeChat is kept on the bound user.
        assertEquals(2, UserManager.getInstance().getUser().sex);
        // Sixty seconds of run time let the countdown end; the button is then enabled again and
        // shows its starting label.
        runFor(60000);
        assertTrue(codeButton.isEnabled());
        assertEquals(page.getString(R.string.action_get_identify_code), codeButton.getText().toString());
    }

    @Test
    public void withNoSexFromWeChatTheTabsChooseIt() throws Exception {
        MainActivity activity = startMain();
        MobileAuthActivity page = Robolectric.buildActivity(MobileAuthActivity.class, weChatLogin(activity, 0)).setup().get();
        // With sex 0 from WeChat the sex selector is shown.
        assertEquals(View.VISIBLE, page.findViewById(R.id.select_sex_view).getVisibility());
        page.findViewById(R.id.man_tab).performClick();
        JSONObject mei = signUp(page, "13900000008", "secret8");
        // The new user stores the WeChat openid with the mobile, and the man tab gave sex 1.
        assertEquals("oid-7 13900000008 1", mei.getString("wxoid") + " " + mei.getString("mobile") + " " + mei.getInt("sex"));
    }

    @Test
    public void refusedLoginIsToldByTheServersMessage() throws Exception {
        MainActivity activity = startMain();
        MobileLoginActivity login = mobileLogin(activity, "13800000001", "secret2");
        assertTrue(runUntil(() -> login.getString(R.string.err_password_error).equals(ShadowToast.getTextOfLatestToast())));
        // After a refusal the submit button is enabled again, so the user can retry.
        assertTrue(login.findViewById(R.id.submit_btn).isEnabled());
        // A second login screen is opened from the profile, which is still running, to check the
        // unknown-mobile message.
        MobileLoginActivity unknown = mobileLogin(activity, "13800000099", "secret1");
        assertTrue(runUntil(() -> unknown.getString(R.string.err_mobile_error).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(UserManager.getInstance().isLoggedIn());
    }

    private static int drawable(android.widget.ImageView view) {
        // Reads the resource id the drawable was created from, using the Robolectric shadow.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Badge visibility in a fixed order: post, repo, push, msg.
     */
    private static boolean[] badges(ProfileFragment p) {
        return new boolean[] {p.postBadge.getVisibility() == View.VISIBLE, p.repoBadge.getVisibility() == View.VISIBLE,
            p.pushBadge.getVisibility() == View.VISIBLE, p.msgBadge.getVisibility() == View.VISIBLE};
    }

    /**
     * Dispatches a single touch event at x 100 and the given y, with down time and event time both
     * now and no meta state.
     */
    private static void touch(View view, int action, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100, y, 0));
    }

    @Test
    public void profileShowsTheUserCountsIconsAndBadges() throws Exception {
        MainActivity activity = startMain();
        ProfileFragment profile = profile(activity);
        mobileLogin(activity, "13800000001", "secret1");
        assertTrue(runUntil(() -> profile.nicknameText != null && "Wang".equals(profile.nicknameText.getText().toString())));
        // The fix's address, from the stub's reverse lookup of its places.
        assertEquals("Beijing\u30FBEast Chang'an Avenue No. 1", profile.locationText.getText().toString());
        assertEquals(activity.getString(R.string.g_4), profile.rankText.getText().toString()); // hao 120
        // The four counters are joined with spaces so one assert checks them all: 0/0, 2/3, 120
        // and 8.
        assertEquals("0/0 2/3 120 8", profile.postsText.getText() + " " + profile.repoText.getText() + " "
                + profile.scoreText.getText() + " " + profile.zanText.getText());
        assertEquals(R.drawable.ic_verify_0, drawable(profile.wechatIcon));
        assertEquals(R.drawable.ic_vip, drawable(profile.mobileIcon));
        assertEquals(R.drawable.ic_expert_0, drawable(profile.idcIcon));
        // For the freshly loaded user every badge shows except repo.
        assertTrue(java.util.Arrays.equals(new boolean[] {true, false, true, true}, badges(profile)));

        // A system notice pushed: the badges follow the server's unread counts (check=1).
        JSONObject wang = user(server, "1");
        // repoed set to 1 should turn the repo badge on, and zeroing unread on this user's
        // messages should turn the msg badge off.
        wang.put("repoed", 1);
        org.json.JSONArray messages = state(server).getJSONArray("messages");
        for (int i = 0; i < messages.length(); i++) {
            if ("1".equals(messages.getJSONObject(i).getString("uid"))) messages.getJSONObject(i).put("unread", 0);
        }
        Intent push = new Intent().putExtra("action", 10001)
                .putExtra("payload", "{\"type\":\"info\",\"action\":\"notice\",\"body\":\"hi\"}".getBytes());
        // The receiver is called directly with the activity as context. The notice payload makes
        // the profile fetch its counts again.
        new cn.at.ma.app.receiver.PushReceiver().onReceive(activity, push);
        assertTrue(runUntil(() -> java.util.Arrays.equals(new boolean[] {true, true, true, false}, badges(profile))));

        // A post removed from the detail screen: the counts are fetched again (post=1).
        wang.put("ated", 3);
        // Request code 3 with result code 4 carries the removed draft. The refetch picks up ated
        // 3, so the repo counter reads 3/3.
        activity.onActivityResult(3, 4, new Intent().putExtra("obj", new cn.at.ma.model.AskDraft()));
        assertTrue(runUntil(() -> "3/3".equals(profile.repoText.getText().toString())));

        // Pulling the page down stretches the header; letting go puts it back.
        profile.rootView.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // Measures and lays out at 320x800 by hand, so the header has a real height before it is
        // stretched.
        profile.rootView.layout(0, 0, 320, 800);
        int height = profile.scrollHeader.getHeight();
        touch(profile.scrollView, MotionEvent.ACTION_DOWN, 50);
        // Moving from y 50 to 250 is a 200 px pull, and the header grows by 100, half of that
        // distance.
        touch(profile.scrollView, MotionEvent.ACTION_MOVE, 250);
        assertEquals(height + 100, profile.scrollHeader.getHeight());
        touch(profile.scrollView, MotionEvent.ACTION_UP, 250);
        assertEquals(height, profile.scrollHeader.getHeight());
    }

    @Test
    public void eachEntryOpensItsScreen() throws Exception {
        MainActivity activity = startMain();
        ProfileFragment profile = profile(activity);
        mobileLogin(activity, "13800000001", "secret1");
        assertTrue(runUntil(() -> UserManager.getInstance().isLoggedIn() && profile.nicknameText != null));
        // The loaded user shows the content in place of the spinner.
        assertEquals(View.VISIBLE, profile.rootView.findViewById(R.id.container_content).getVisibility());
        assertEquals(View.GONE, profile.rootView.findViewById(R.id.view_loading).getVisibility());
        // Each row holds the button id, the activity class it must start, and the list_type extra
        // expected, or null for screens that are not lists.
        Object[][] entries = {
            {R.id.button_avatar, cn.at.ma.app.user.MyDetailActivity.class, null},
            {R.id.button_post_list, cn.at.ma.app.user.MyListActivity.class, "post"},
            {R.id.button_repo_list, cn.at.ma.app.user.MyListActivity.class, "repo"},
            {R.id.button_mark_list, cn.at.ma.app.user.MyListActivity.class, "mark"},
            {R.id.button_push_list, cn.at.ma.app.user.MyListActivity.class, "push"},
            {R.id.view_subscribe, cn.at.ma.app.user.MyChnActivity.class, null},
            {R.id.button_msg, cn.at.ma.app.user.MyMsgActivity.class, null},
            {R.id.button_pref, cn.at.ma.app.preference.PreferenceActivity.class, null},
        };
        for (Object[] entry : entries) {
            assertTrue(profile.rootView.findViewById((Integer) entry[0]).isShown());
            profile.rootView.findViewById((Integer) entry[0]).performClick();
            // Taking the intent consumes it, so each row reads the intent its own click started.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(((Class<?>) entry[1]).getName(), started.getComponent().getClassName());
            // getStringExtra returns null when the extra is absent, which matches the null rows.
            assertEquals(entry[2], started.getStringExtra("list_type"));
        }
    }

    @Test
    public void loginBindsThePushAliasAndLogoutUnbindsIt() throws Exception {
        MainActivity activity = startMain();
        ProfileFragment profile = profile(activity);
        mobileLogin(activity, "13800000001", "secret1");
        assertTrue(runUntil(() -> UserManager.getInstance().isLoggedIn()));
        // The alias is read from a private PushManager field by reflection, because the test has
        // no other way to read what was bound.
        java.lang.reflect.Field alias = com.igexin.sdk.PushManager.class.getDeclaredField("alias");
        alias.setAccessible(true);
        assertEquals("13800000001", alias.get(com.igexin.sdk.PushManager.getInstance()));
        // The bound alias is also saved in AppPrefs under the user's mobile.
        assertEquals("13800000001", cn.at.ma.util.AppPrefs.getInstance().getBindAlias());

        profile.rootView.findViewById(R.id.button_pref).performClick();
        cn.at.ma.app.preference.PreferenceActivity prefs = Robolectric.buildActivity(
                cn.at.ma.app.preference.PreferenceActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        prefs.findViewById(R.id.exit).performClick();
        // The logout confirmation is an alert whose OK button has no id, so it is found by its
        // text.
        okButton(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performClick();
        assertTrue(runUntil(() -> prefs.isFinishing()));
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertEquals(null, alias.get(com.igexin.sdk.PushManager.getInstance()));
        // Logging out also ends the session on the server, leaving sessions empty.
        assertEquals(0, state(server).getJSONObject("sessions").length());

        // The next start shows no user.
        startMain();
        // A fresh MainActivity must not restore the user who logged out.
        assertFalse(UserManager.getInstance().isLoggedIn());
    }

    /**
     * Depth-first search of a view tree for the first Button whose text equals the platform OK
     * string; returns null when there is none. For a view that is not a ViewGroup the loop
     * condition fails at once.
     */
    public static View okButton(View view) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(view.getContext().getString(android.R.string.ok))) {
            return view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = okButton(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
