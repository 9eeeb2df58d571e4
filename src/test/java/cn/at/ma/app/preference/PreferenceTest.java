/*
 * Drives the preference screens end to end under Robolectric. open() signs in account "1" and
 * follows the profile's preference button, and openAbout() goes on to the about page, so each test
 * starts from a chain of started intents. Tests change settings through clicks and raw touches,
 * then check both the user held by UserManager and the JSON records in server.data that the
 * requests edit. Refusals are made by removing session "t1" from server.data after sign-in, so the
 * next request fails. Static helpers find dialog buttons and text, read private fields by
 * reflection and send touch events.
 */
package cn.at.ma.app.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.at.ma.AppTestBase;
import cn.at.ma.R;
import cn.at.ma.app.MainActivity;
import cn.at.ma.app.ProfileFragment;
import cn.at.ma.app.user.SignedIn;
import cn.at.ma.app.user.UserManager;
import cn.at.ma.atclass.MaToolbarActivity;
import cn.at.ma.atclass.SwitchButton;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PreferenceTest extends AppTestBase {

    /**
     * Set by open() and by the update test; getNextStartedActivity is read from it to find the
     * screen it launched.
     */
    MainActivity main;

    /**
     * Returns the first entry of server.data's users array. Tests edit it before opening a screen
     * (mcheck) and read it afterwards to see what a request stored, treating it as the signed-in
     * account's record.
     */
    JSONObject user() throws Exception {
        return server.data.getJSONArray("users").getJSONObject(0);
    }

    /** Wang opens the preferences from the profile page. */
    PreferenceActivity open() throws Exception {
        main = SignedIn.start(server, "1");
        // The click only queues an intent on MainActivity. The next line pops it with
        // getNextStartedActivity and runs setup, which creates, starts and resumes the activity;
        // if nothing had been started, the intent would be null.
        ProfileFragment.getInstance().getView().findViewById(R.id.button_pref).performClick();
        return Robolectric.buildActivity(PreferenceActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * Searches the dialog's whole view tree. findViewsWithText matches case-insensitively and by
     * containment, so the first Button whose label contains the text wins, for example "OK" or
     * "Update". Throws AssertionError when no Button matches, so the test fails at the lookup
     * rather than on a null click.
     */
    static Button dialogButton(Dialog dialog, String label) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) if (v instanceof Button) return (Button) v;
        throw new AssertionError("no button " + label);
    }

    /**
     * The field is looked up on MaToolbarActivity, where it is declared, so this works for any
     * subclass instance such as PreferenceActivity. setAccessible is needed because the field is
     * not public.
     */
    static boolean swipeEnabled(MaToolbarActivity activity) throws Exception {
        java.lang.reflect.Field f = MaToolbarActivity.class.getDeclaredField("swipeEnabled");
        f.setAccessible(true);
        return f.getBoolean(activity);
    }

    /**
     * Builds an event with equal down and event times at point (1, 1) with no meta state. It is
     * sent through dispatchTouchEvent, so the view's own touch handling runs; performClick would
     * skip that handling.
     */
    static void touch(View v, int action) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    /**
     * The distance options mark the chosen one by text color: #FF4D40 when selected, Color.BLACK
     * otherwise.
     */
    static int color(PreferenceActivity p, int id) {
        return ((TextView) p.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void switchesAndNotifyDistanceAreSaved() throws Exception {
        PreferenceActivity prefs = open();
        SwitchButton push = prefs.findViewById(R.id.push_switch);
        SwitchButton silent = prefs.findViewById(R.id.silent_switch);
        assertTrue(push.isChecked());
        assertFalse(silent.isChecked());
        assertEquals(Color.parseColor("#FF4D40"), color(prefs, R.id.dist3)); // 5 km

        // Raw touches are used instead of performClick so that the switch's ACTION_DOWN handling
        // runs; that handling turns off swipe-back on the activity. ACTION_UP both restores
        // swipe-back and toggles the switch.
        touch(push, MotionEvent.ACTION_DOWN);
        assertFalse(swipeEnabled(prefs)); // no swipe-back while a switch is held
        touch(push, MotionEvent.ACTION_UP); // a tap toggles
        assertTrue(swipeEnabled(prefs));
        // UserManager's copy changes only after the reply, hence runUntil instead of a direct
        // check. The server record stores the flags as the strings "0" and "1".
        assertTrue(runUntil(() -> !UserManager.getInstance().getUser().push));
        assertFalse(push.isChecked());
        silent.performClick();
        assertTrue(runUntil(() -> UserManager.getInstance().getUser().silent));
        assertEquals("0", user().getString("push"));
        assertEquals("1", user().getString("silent"));

        // Choosing dist4 sets distance to 10 and moves the highlight to dist4. dist3 goes back to
        // black and stays enabled, so the earlier option can be picked again.
        prefs.findViewById(R.id.dist4).performClick();
        assertTrue(runUntil(() -> UserManager.getInstance().getUser().distance == 10));
        assertEquals("10", user().getString("dist"));
        assertEquals(Color.parseColor("#FF4D40"), color(prefs, R.id.dist4));
        assertEquals(Color.BLACK, color(prefs, R.id.dist3));
        assertTrue(prefs.findViewById(R.id.dist3).isEnabled());
    }

    @Test
    public void logoutAfterConfirmEndsTheSession() throws Exception {
        PreferenceActivity prefs = open();
        // Done before logout so that the PushManager check at the end shows logout clearing a
        // value that was set.
        UserManager.getInstance().notifyMobileSignIn("13800000001", null); // the login binds the push alias
        prefs.findViewById(R.id.exit).performClick();
        // Logout waits for the confirmation dialog; only clicking its OK button sends the request,
        // after which the screen finishes.
        dialogButton(ShadowDialog.getLatestDialog(), "OK").performClick();
        assertTrue(runUntil(prefs::isFinishing));
        assertNull(UserManager.getInstance().getUser());
        // The server's sessions object is emptied. ProfileFragment goes back to the signed-out
        // layout, with the mobile login button shown.
        assertEquals(0, server.data.getJSONObject("sessions").length());
        assertEquals("Logged out", ShadowToast.getTextOfLatestToast());
        View profile = ProfileFragment.getInstance().getView();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.btn_mobilelogin).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.container_content).getVisibility());
        // PushManager keeps the alias in a private field, read here by reflection; null means
        // logout unbound it.
        java.lang.reflect.Field alias = com.igexin.sdk.PushManager.class.getDeclaredField("alias");
        alias.setAccessible(true);
        assertNull(alias.get(com.igexin.sdk.PushManager.getInstance()));
    }

    @Test
    public void contactDetailsCheckedAndSaved() throws Exception {
        // Setting mcheck on the record before open() makes the contact screen start with only the
        // mobile shown. That is why the mobile checkbox is disabled and the WeChat field is
        // locked.
        user().put("mcheck", 1);
        PreferenceActivity prefs = open();
        prefs.findViewById(R.id.contact).performClick();
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class, shadowOf(prefs).getNextStartedActivity()).setup().get();
        CheckBox mobileCheck = contact.findViewById(R.id.mcheck), wechatCheck = contact.findViewById(R.id.wcheck);
        EditText mobile = contact.findViewById(R.id.mobile_text), wechat = contact.findViewById(R.id.wechat_text);
        assertEquals("13800000001", mobile.getText().toString());
        assertFalse(mobileCheck.isEnabled()); // the only one shown can't be cleared
        assertFalse(wechat.isEnabled());

        // Checking WeChat is saved at once, without the save button. With two shown, either may be
        // cleared, so the mobile checkbox and the WeChat field become enabled.
        wechatCheck.performClick();
        assertTrue(runUntil(() -> UserManager.getInstance().getUser().wechatCheck));
        assertEquals("1", user().getString("wcheck"));
        assertTrue(mobileCheck.isEnabled());
        assertTrue(wechat.isEnabled());

        View save = contact.findViewById(R.id.action_right);
        // Each invalid value sets the field's error text. A five-digit mobile is refused, and
        // "9wang" is refused while "wang_2024" is accepted.
        mobile.setText("12345");
        save.performClick();
        assertEquals("Invalid mobile number", mobile.getError().toString());
        mobile.setText("13900000009");
        wechat.setText("9wang");
        // runFor lets 300 ms pass before each further save click.
        runFor(300);
        save.performClick();
        assertEquals("Invalid WeChat ID", wechat.getError().toString());
        wechat.setText("wang_2024");
        runFor(300);
        save.performClick();
        // Only a fully valid save goes through: the screen finishes after the reply, and both new
        // values reach the server record.
        assertTrue(runUntil(() -> "wang_2024".equals(UserManager.getInstance().getUser().wechat)));
        assertTrue(contact.isFinishing());
        assertEquals("13900000009", user().getString("mobile"));
        assertEquals("wang_2024", user().getString("wechat"));
    }

    @Test
    public void refusedSettingsGoBackToTheStoredValues() throws Exception {
        user().put("mcheck", 1);
        PreferenceActivity prefs = open();
        // Deleting the session after the screen is open makes later requests fail while the UI
        // still shows the loaded values.
        server.data.getJSONObject("sessions").remove("t1"); // the session ended on the server
        SwitchButton multi = prefs.findViewById(R.id.multi_switch);
        // The switch flips at once on click and is set back when the refusal arrives, together
        // with a toast.
        multi.performClick();
        assertFalse(multi.isChecked());
        assertTrue(runUntil(multi::isChecked));
        assertEquals("Please log in first", ShadowToast.getTextOfLatestToast());

        // After the refusal dist1 stays black and the highlight stays on dist3. Waiting for dist1
        // to be enabled is how the test knows the reply was handled.
        prefs.findViewById(R.id.dist1).performClick();
        assertTrue(runUntil(() -> prefs.findViewById(R.id.dist1).isEnabled()));
        assertEquals(Color.BLACK, color(prefs, R.id.dist1));
        assertEquals(Color.parseColor("#FF4D40"), color(prefs, R.id.dist3));

        prefs.findViewById(R.id.contact).performClick();
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class, shadowOf(prefs).getNextStartedActivity()).setup().get();
        EditText mobile = contact.findViewById(R.id.mobile_text);
        mobile.setText("13900000009");
        contact.findViewById(R.id.action_right).performClick();
        // On refusal the contact screen writes the stored mobile back into the field, and the
        // server record keeps it.
        assertTrue(runUntil(() -> mobile.getText().toString().equals("13800000001")));
        assertEquals("13800000001", user().getString("mobile"));
    }

    /**
     * Goes through open(), so every about test also starts signed in as account "1".
     */
    AboutActivity openAbout() throws Exception {
        PreferenceActivity prefs = open();
        prefs.findViewById(R.id.about).performClick();
        return Robolectric.buildActivity(AboutActivity.class, shadowOf(prefs).getNextStartedActivity()).setup().get();
    }

    @Test
    public void aboutShowsVersionTermsMarketAndFeedback() throws Exception {
        AboutActivity about = openAbout();
        // The expected text is built from the package's version name, so the check follows
        // whatever version the build has.
        assertEquals("Version " + cn.at.ma.util.DeviceUtils.getVersionName(about), ((TextView) about.findViewById(R.id.version)).getText().toString());
        assertEquals(View.GONE, about.findViewById(R.id.qq_group).getVisibility()); // English

        // The terms row passes the page address in the "url" extra; under the default English
        // locale it carries lang=en and coun=us. WebviewActivity built from that intent loads
        // exactly that address and shows "Terms of use" as its title.
        about.findViewById(R.id.terms).performClick();
        Intent terms = shadowOf(about).getNextStartedActivity();
        assertEquals("https://app.example/agree?format=html&lang=en&coun=us", terms.getStringExtra("url"));
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, terms).setup().get();
        assertEquals("Terms of use", ((TextView) page.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(terms.getStringExtra("url"), shadowOf((android.webkit.WebView) page.findViewById(R.id.mWebView)).getLastLoadedUrl());

        // Lets a second pass before the market click.
        runFor(1000);
        // Robolectric's package manager resolves implicit intents only when told how. So a handler
        // is registered for this exact market intent, and with it present the click starts an
        // intent whose data is the market URI.
        Intent market = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=cn.at.ma"));
        android.content.pm.ResolveInfo store = new android.content.pm.ResolveInfo();
        store.activityInfo = new android.content.pm.ActivityInfo();
        store.activityInfo.packageName = "market.app";
        store.activityInfo.name = "Store";
        shadowOf(about.getPackageManager()).addResolveInfoForIntent(market, store);
        about.findViewById(R.id.market_score).performClick();
        assertEquals(market.getData(), shadowOf(about).getNextStartedActivity().getData());

        // The feedback row starts FeedbackActivity by its class name.
        about.findViewById(R.id.feedback).performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "zh-rCN")
    public void qqGroupDialogForChinese() throws Exception {
        // Under the zh-rCN qualifier the group row is shown, unlike the English test above, so it
        // can be clicked.
        AboutActivity about = openAbout();
        about.findViewById(R.id.qq_group).performClick();
        Dialog groups = ShadowDialog.getLatestDialog();
        groups.findViewById(R.id.second_group).performClick();
        // The started intent's data is a URI whose encoded inner address ends with the activity's
        // secondQrToken, so the expected value reads the token from the activity.
        assertEquals("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
                + about.secondQrToken, shadowOf(about).getNextStartedActivity().getDataString());
        // The WeChat group row answers with the error_wechat_not_install toast.
        groups.findViewById(R.id.wechat_group).performClick();
        assertEquals(about.getString(R.string.error_wechat_not_install), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackThreadSendAndPushedReply() throws Exception {
        // Adds one message for uid "1". After the send below, the array reaches four entries with
        // the new one at index 3, so it holds three once this is added. The loaded thread still
        // shows only one.
        server.data.getJSONArray("feedback").put(new JSONObject().put("cid", 3).put("uid", "1").put("cmer", "Support")
                .put("body", "Welcome, Wang.").put("time", 1797300000000L).put("isself", 0));
        AboutActivity about = openAbout();
        about.findViewById(R.id.feedback).performClick();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
        // adapter stays null until the thread arrives, so the test waits before counting.
        assertTrue(runUntil(() -> feedback.adapter != null));
        assertEquals(1, feedback.adapter.getCount());

        feedback.inputField.setText("The map is slow.");
        // The send clears the field and appends the message to the list at once, before the server
        // stores it. The server copy appears later, as the fourth entry.
        feedback.inputField.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEND);
        assertEquals("", feedback.inputField.getText().toString());
        assertEquals(2, feedback.adapter.getCount());
        assertTrue(runUntil(() -> server.data.optJSONArray("feedback").length() == 4));
        JSONObject sent = server.data.getJSONArray("feedback").getJSONObject(3);
        assertEquals("The map is slow.", sent.getString("body"));
        assertEquals("1", sent.getString("uid"));

        // The broadcast goes straight to PushReceiver with action 10001 and a JSON payload of type
        // info and action fdbk. The open feedback screen appends its body as the third message.
        Intent push = new Intent().setClass(feedback, cn.at.ma.app.receiver.PushReceiver.class).putExtra("action", 10001)
                .putExtra("payload", "{\"type\":\"info\",\"action\":\"fdbk\",\"body\":\"We are on it.\",\"time\":1797400000000}".getBytes());
        feedback.sendBroadcast(push);
        assertTrue(runUntil(() -> feedback.adapter.getCount() == 3));
        assertEquals("We are on it.", ((cn.at.ma.app.chat.ChatMessage) feedback.adapter.getItem(2)).getBody());
    }

    @Test
    public void feedbackWhoseThreadDidNotLoadKeepsTheTextAndLeavesPushesToTheBadges() throws Exception {
        AboutActivity about = openAbout();
        // Removing the session after the about page opens makes the feedback thread request fail,
        // so adapter stays null.
        server.data.getJSONObject("sessions").remove("t1"); // the session has ended: the thread does not load
        about.findViewById(R.id.feedback).performClick();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
        runFor(1000);
        assertNull(feedback.adapter);

        feedback.inputField.setText("The map is slow.");
        // With no thread loaded, sending keeps the typed text instead of clearing it.
        feedback.inputField.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEND);
        assertEquals("The map is slow.", feedback.inputField.getText().toString());

        Intent push = new Intent().setClass(feedback, cn.at.ma.app.receiver.PushReceiver.class).putExtra("action", 10001)
                .putExtra("payload", "{\"type\":\"info\",\"action\":\"fdbk\",\"body\":\"We are on it.\",\"time\":1797400000000}".getBytes());
        // The same push as in the previous test reaches a screen with no list: it creates none,
        // and the activity stays open.
        feedback.sendBroadcast(push);
        runFor(1000);
        assertNull(feedback.adapter);
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void updatePromptNormalAndForcedAndItemTypeRefresh() throws Exception {
        main = startMain();
        // The boolean picks the mode. With false, the Update button starts a view of the download
        // URL and dismisses the dialog. With true, the longer message says the update is required,
        // and the dialog is showing.
        cn.at.ma.util.ConfigUpdater.showUpdateDialog(main, "https://service.example/v2.apk", false);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertTrue(hasText(prompt, "A new version is available."));
        dialogButton(prompt, "Update").performClick();
        assertEquals("https://service.example/v2.apk", shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(prompt.isShowing());

        cn.at.ma.util.ConfigUpdater.showUpdateDialog(main, "https://service.example/v2.apk", true);
        Dialog forced = ShadowDialog.getLatestDialog();
        assertTrue(hasText(forced, "A new version is available. You must update to keep using the app."));
        assertTrue(forced.isShowing());

        // fetchItemTypes stores the fetched list in AppPrefs. Clearing ItemTypeStore's static
        // instance makes getInstance build a new store, which must read the list back from prefs,
        // so its names match the server's itemtypes in order.
        cn.at.ma.util.ConfigUpdater.fetchItemTypes();
        assertTrue(runUntil(() -> cn.at.ma.util.AppPrefs.getItemType().length() > 0));
        java.lang.reflect.Field instance = cn.at.ma.data.ItemTypeStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null); // the next start reads them back
        cn.at.ma.data.ItemTypeStore types = cn.at.ma.data.ItemTypeStore.getInstance();
        assertEquals(server.data.getJSONArray("itemtypes").length(), types.typeNames.length);
        assertEquals(server.data.getJSONArray("itemtypes").getJSONObject(0).getString("name"), types.typeNames[0]);
    }

    /**
     * Unlike dialogButton, this needs the whole text to match exactly, because findViewsWithText
     * also returns views whose text only contains the search string.
     */
    static boolean hasText(Dialog dialog, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) if (((TextView) v).getText().toString().equals(text)) return true;
        return false;
    }
}
