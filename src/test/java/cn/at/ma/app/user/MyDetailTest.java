/*
 * Covers the account detail screen and the screens it opens: sex, level, wallet, mobile and
 * password, WeChat and ID card. openDetail signs account "4" in by mobile through ProfileLoginTest
 * and follows the profile avatar, so each test starts from a started intent. Child screens started
 * for a result are built from the recorded intent and driven; their result code and intent go back
 * through receiveResult, and then the test checks that the calling screen updated. Each step is
 * checked on screen and in the server records read through ProfileLoginTest.user and state.
 */
package cn.at.ma.app.user;

import static cn.at.ma.app.ProfileLoginTest.state;
import static cn.at.ma.app.ProfileLoginTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import cn.at.ma.AppTestBase;
import cn.at.ma.R;
import cn.at.ma.app.MainActivity;
import cn.at.ma.app.ProfileLoginTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class MyDetailTest extends AppTestBase {

    /** Logs Qian (users: WeChat bound, no sex, no ID) in by mobile and opens my detail from the profile's avatar. */
    private MyDetailActivity openDetail() throws Exception {
        MainActivity main = startMain();
        ProfileLoginTest.mobileLogin(main, "13800000004", "secret4");
        // Login finishes asynchronously, so the test waits for it before tapping the avatar.
        assertTrue(runUntil(() -> UserManager.getInstance().isLoggedIn()));
        main.findViewById(R.id.button_avatar).performClick();
        return Robolectric.buildActivity(MyDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * Looks up the server record for the given uid through ProfileLoginTest.
     */
    private JSONObject user(String uid) throws Exception {
        return ProfileLoginTest.user(server, uid);
    }

    @Test
    public void detailShowsTheUsersData() throws Exception {
        MyDetailActivity detail = openDetail();
        assertEquals(detail.getString(R.string.g_2), text(detail, R.id.my_name_text)); // hao 20
        assertEquals(detail.getString(R.string.no_set), text(detail, R.id.my_sex_text));
        assertEquals("Qian", text(detail, R.id.level_text));
        // The mobile keeps its first three and last four digits: 13800000004 shows as 138****0004.
        assertEquals("138****0004", text(detail, R.id.my_mobile_text));
        assertEquals(detail.getString(R.string.no_set), text(detail, R.id.auth_type_text));
        detail.findViewById(R.id.go_to_wallet).performClick();
        assertEquals(MyWalletActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    /** Lin (mobile only) links WeChat from my detail: the server links it to her, and the wallet row opens the wallet. */
    @Test
    public void aMobileUserLinksWeChatAndTheWalletOpens() throws Exception {
        MainActivity main = startMain();
        ProfileLoginTest.mobileLogin(main, "13800000002", "secret2");
        assertTrue(runUntil(() -> UserManager.getInstance().isLoggedIn()));
        main.findViewById(R.id.button_avatar).performClick();
        // Keeps the controller, not only the activity, so the test can pause and resume the detail
        // screen around the WeChat step.
        org.robolectric.android.controller.ActivityController<MyDetailActivity> detailScreen =
                Robolectric.buildActivity(MyDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        MyDetailActivity detail = detailScreen.get();
        // Seeds server state with a profile for auth code "code-8", the code that testAuthCode
        // makes the WeChat SDK hand back.
        state(server).put("wxcodes", new JSONObject().put("code-8", new JSONObject().put("openid", "oid-8")
                .put("nickname", "Lin WX").put("sex", 2).put("headimgurl", "http://wx.qlogo.cn/mmopen/lin/0")));
        // testAuthCode is static, so the finally block clears it even when an assertion fails,
        // keeping later tests from getting this code.
        com.tencent.mm.sdk.openapi.WXAPIFactory.testAuthCode = "code-8";
        try {
            detail.findViewById(R.id.go_to_weixin).performClick();
            // The detail screen is paused while the WeChat step runs. WXEntryActivity is built
            // from the intent the click started, and the link counts as done once UserManager's
            // user reports WeChat as bound.
            detailScreen.pause();
            Robolectric.buildActivity(cn.at.ma.wxapi.WXEntryActivity.class, shadowOf(detail).getNextStartedActivity()).setup();
            assertTrue(runUntil(() -> UserManager.getInstance().getUser().isWeixinBound()));
        } finally {
            com.tencent.mm.sdk.openapi.WXAPIFactory.testAuthCode = null;
        }
        // The openid joins account "2"'s record and the user count stays at four, so the link
        // reuses the account instead of adding one. The account nickname stays unchanged.
        assertEquals("oid-8", user("2").getString("wxoid"));
        assertEquals(4, state(server).getJSONArray("users").length());
        assertEquals("Lin", UserManager.getInstance().getUser().nickname);
        // After resume, level_text shows the nickname from the WeChat profile.
        detailScreen.resume();
        assertEquals("Lin WX", text(detail, R.id.level_text));
        detail.findViewById(R.id.go_to_wallet).performClick();
        assertEquals(MyWalletActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void setSexSavesItAndTheRowLocks() throws Exception {
        MyDetailActivity detail = openDetail();
        detail.findViewById(R.id.my_sex_row).performClick();
        // The sex screen is started for a result with request code 12, and the chosen value comes
        // back through receiveResult below.
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(12, started.requestCode);
        UserSexActivity sex = Robolectric.buildActivity(UserSexActivity.class, started.intent).setup().get();
        // Submitting with nothing chosen shows err_sex_missing and keeps the screen open; runFor
        // spaces out the next clicks.
        sex.findViewById(R.id.container_send).performClick();
        assertEquals(sex.getString(R.string.err_sex_missing), ShadowToast.getTextOfLatestToast());
        runFor(300);
        sex.findViewById(R.id.female).performClick();
        runFor(300);
        sex.findViewById(R.id.container_send).performClick();
        assertTrue(runUntil(() -> sex.isFinishing()));
        // Female is stored as 2 in the server record.
        assertEquals(2, user("4").getInt("sex"));
        shadowOf(detail).receiveResult(started.intent, shadowOf(sex).getResultCode(), shadowOf(sex).getResultIntent());
        assertEquals(detail.getString(R.string.female), text(detail, R.id.my_sex_text));
        // Once sex is set, its row is disabled.
        assertFalse(detail.findViewById(R.id.my_sex_row).isEnabled());
    }

    @Test
    public void levelPageOpens() throws Exception {
        MyDetailActivity detail = openDetail();
        detail.findViewById(R.id.my_level_row).performClick();
        UserLevelActivity level = Robolectric.buildActivity(UserLevelActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        assertEquals(level.getString(R.string.user_level), text(level, R.id.toolbar_title));
    }

    @Test
    public void changePasswordThenMobileWithAnSmsCode() throws Exception {
        MyDetailActivity detail = openDetail();
        detail.findViewById(R.id.go_to_mobile).performClick();
        LinkMobileActivity link = Robolectric.buildActivity(LinkMobileActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // The link screen shows the full number, unlike the masked row on the detail screen.
        assertEquals("13800000004", text(link, R.id.mobile_text));

        // The password dialog takes the old and the new password; OK sends them, and the server
        // record's pass becomes the new one.
        link.findViewById(R.id.password_item).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_pwd)).setText("secret4");
        ((EditText) dialog.findViewById(R.id.et_newpwd)).setText("newpass4");
        ProfileLoginTest.okButton(dialog.getWindow().getDecorView()).performClick();
        JSONObject qian = user("4"), state = state(server);
        assertTrue(runUntil(() -> "newpass4".equals(qian.optString("pass"))));

        while (shadowOf(link).getNextStartedActivityForResult() != null) { } // plain starts are listed here too
        // Changing the mobile first asks for the current password, which is now newpass4. Only
        // after it is accepted is BindMobileActivity started for a result, with request code 11.
        link.findViewById(R.id.mobile_item).performClick();
        dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_pwd)).setText("newpass4");
        ProfileLoginTest.okButton(dialog.getWindow().getDecorView()).performClick();
        assertTrue(runUntil(() -> shadowOf(link).peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult started = shadowOf(link).getNextStartedActivityForResult();
        assertEquals(11, started.requestCode);
        BindMobileActivity bind = Robolectric.buildActivity(BindMobileActivity.class, started.intent).setup().get();
        ((EditText) bind.findViewById(R.id.mobile_input)).setText("13900000004");
        // The SMS button opens a dialog whose send button requests the code. The server stores the
        // code under sms, keyed by the number, and the test types it back in.
        bind.findViewById(R.id.sms_code_btn).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.send_btn).performClick();
        assertTrue(runUntil(() -> state.optJSONObject("sms") != null && state.optJSONObject("sms").has("13900000004")));
        ((EditText) bind.findViewById(R.id.verify_input)).setText(state.getJSONObject("sms").getString("13900000004"));
        bind.findViewById(R.id.submit_view).performClick();
        assertTrue(runUntil(() -> bind.isFinishing()));
        assertEquals("13900000004", qian.getString("mobile"));
        // Passing the result back updates the link screen's number, and the detail screen below
        // shows 139****0004.
        shadowOf(link).receiveResult(started.intent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        assertEquals("13900000004", text(link, R.id.mobile_text));
        assertEquals("139****0004", text(detail, R.id.my_mobile_text));
    }

    @Test
    public void wrongPasswordIsToldAndChangesNothing() throws Exception {
        MyDetailActivity detail = openDetail();
        detail.findViewById(R.id.go_to_mobile).performClick();
        LinkMobileActivity link = Robolectric.buildActivity(LinkMobileActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        while (shadowOf(link).getNextStartedActivityForResult() != null) { } // plain starts are listed here too
        link.findViewById(R.id.mobile_item).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_pwd)).setText("secret9");
        // secret9 is not this account's password: the toast shows err_password_error, and no
        // screen is started for a result.
        ProfileLoginTest.okButton(dialog.getWindow().getDecorView()).performClick();
        assertTrue(runUntil(() -> link.getString(R.string.err_password_error).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(null, shadowOf(link).peekNextStartedActivityForResult());
    }

    @Test
    public void weChatInfoShowsTheBoundAccount() throws Exception {
        MyDetailActivity detail = openDetail();
        detail.findViewById(R.id.go_to_weixin).performClick();
        LinkWeixinActivity weixin = Robolectric.buildActivity(LinkWeixinActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // The WeChat info screen shows the bound nickname, and WxAuth holds the avatar URL
        // expected for this account.
        assertEquals("Qian", text(weixin, R.id.nickname_text));
        assertEquals("http://wx.qlogo.cn/mmopen/qian/0", WxAuth.getSavedAvatarUrl());
    }

    /** The gallery: one picture, a PNG file, at content://media/external/images/media/7. */
    private static android.net.Uri galleryPicture() throws Exception {
        // Writes a 40 by 30 PNG to a temp file, so the picked image points at a readable file.
        java.io.File file = java.io.File.createTempFile("idc", ".png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // Registers a provider for the media authority. Every query returns one row whose only
        // value is the file path. MatrixCursor needs one value per column, so this works only when
        // the caller asks for a single column, which then reads as the path.
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal("media", new android.content.ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public android.database.Cursor query(android.net.Uri uri, String[] columns, String s, String[] a, String o) {
                android.database.MatrixCursor cursor = new android.database.MatrixCursor(columns);
                cursor.addRow(new Object[] {file.getAbsolutePath()});
                return cursor;
            }
            @Override public String getType(android.net.Uri uri) { return "image/png"; }
            @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) { return null; }
            @Override public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
            @Override public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
        });
        // The authority is media, so resolving this URI reaches the provider above, whose query
        // ignores the rest of the URI.
        return android.net.Uri.parse("content://media/external/images/media/7");
    }

    @Test
    public void bindIdCardRefusesABadNumberThenSendsItWithThePhoto() throws Exception {
        MyDetailActivity detail = openDetail();
        JSONObject qian = user("4");
        while (shadowOf(detail).getNextStartedActivityForResult() != null) { } // plain starts are listed here too
        detail.findViewById(R.id.go_to_idc).performClick();
        // ID card binding is started for a result with request code 10.
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(10, started.requestCode);
        BindIDCActivity bind = Robolectric.buildActivity(BindIDCActivity.class, started.intent).setup().get();
        ((EditText) bind.findViewById(R.id.et_idcname)).setText("Qian Li");
        EditText number = (EditText) bind.findViewById(R.id.et_idcno);
        // The two numbers differ only in the last character. This one gets idc_number_invalid on
        // the field, and the screen stays open.
        number.setText("110105199003071230");
        bind.findViewById(R.id.container_edit).performClick();
        assertEquals(bind.getString(R.string.idc_number_invalid), number.getError().toString());

        // The photo click starts ACTION_PICK, and the result handed back carries the URI from
        // galleryPicture.
        bind.findViewById(R.id.iv_idc).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(bind).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(bind).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(galleryPicture()));
        number.setText("110105199003071239");
        bind.findViewById(R.id.container_edit).performClick();
        assertTrue(runUntil(() -> bind.isFinishing()));
        // The server stores the number, the name and idcok 0. After the result is passed back, the
        // detail screen shows identy_staute_no.
        assertEquals("110105199003071239 Qian Li 0", qian.getString("idc") + " " + qian.getString("name") + " " + qian.getInt("idcok"));

        shadowOf(detail).receiveResult(started.intent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        assertEquals(detail.getString(R.string.identy_staute_no), text(detail, R.id.auth_type_text));
        // After the bind, go_to_idc starts LinkIDCActivity as a plain activity instead of a bind
        // screen for a result. That screen shows the stored number, the name and
        // proved_not_finished.
        runFor(1000);
        detail.findViewById(R.id.go_to_idc).performClick();
        LinkIDCActivity link = Robolectric.buildActivity(LinkIDCActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        assertEquals("110105199003071239 Qian Li", text(link, R.id.idc_text) + " " + text(link, R.id.real_name_text));
        assertEquals(link.getString(R.string.proved_not_finished), text(link, R.id.auth_type_text));
    }
}
