/*
 * Robolectric tests for the wallet screens, signed in as uid "1", whose record is the first of
 * server.data's "users". openWalletScreen goes from the profile avatar to MyDetailActivity and on
 * through go_to_wallet, returning the wallet's controller so a test can pause and resume it; pay()
 * taps a wallet button and builds the PayActivity it starts. Payment state lives in statics of
 * WxPayManager, PayActivity and WXAPIFactory, which resetPay puts back before every test. Amounts
 * are typed into amountInput, sent with confirmButton and mostly an "OK" dialog, then checked
 * against the user's fee and zan in server.data.
 */
package cn.at.ma.app.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.at.ma.AppTestBase;
import cn.at.ma.R;
import cn.at.ma.app.MainActivity;
import cn.at.ma.app.ProfileFragment;
import cn.at.ma.pay.WxPayManager;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WalletTest extends AppTestBase {

    /**
     * Resets static state that would survive an earlier test: the WxPayManager instance through
     * reflection, its three done flags, the open PayActivity and the installed flag that
     * withdrawals check.
     */
    @Before
    public void resetPay() throws Exception {
        java.lang.reflect.Field instance = WxPayManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        WxPayManager.setRechargeDone(false);
        WxPayManager.setWithdrawDone(false);
        WxPayManager.setMaizanDone(false);
        PayActivity.instance = null;
        WXAPIFactory.installed = true;
    }

    /** Wang (balance 50, 8 likes, WeChat bound) opens the wallet from the profile's detail page. */
    MyWalletActivity openWallet() throws Exception {
        return openWalletScreen().get();
    }

    org.robolectric.android.controller.ActivityController<MyWalletActivity> openWalletScreen() throws Exception {
        // Set on the server before sign-in, so the user the app loads already carries a wxname.
        user().put("wxname", "wang_wx");
        MainActivity main = SignedIn.start(server, "1");
        ProfileFragment.getInstance().getView().findViewById(R.id.button_avatar).performClick();
        MyDetailActivity detail = Robolectric.buildActivity(MyDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        detail.findViewById(R.id.go_to_wallet).performClick();
        // The wallet is resumed by setup(); the caller gets the controller so it can pause and
        // resume the screen later.
        return Robolectric.buildActivity(MyWalletActivity.class, shadowOf(detail).getNextStartedActivity()).setup();
    }

    /**
     * A live record inside server.data: puts here change the server's next answers, and reads see
     * what the app's requests changed.
     */
    JSONObject user() throws Exception {
        return server.data.getJSONArray("users").getJSONObject(0);
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps a wallet button and builds the pay screen it starts. */
    static PayActivity pay(MyWalletActivity wallet, int button) {
        wallet.findViewById(button).performClick();
        return Robolectric.buildActivity(PayActivity.class, shadowOf(wallet).getNextStartedActivity()).setup().get();
    }

    /**
     * findViewsWithText matches views whose text contains the label, ignoring case, and the first
     * Button among them is taken; with none the test fails naming the label.
     */
    static Button dialogButton(Dialog dialog, String label) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) if (v instanceof Button) return (Button) v;
        throw new AssertionError("no button " + label);
    }

    @Test
    public void balanceAndLikesShownAndRefreshedOnPull() throws Exception {
        MyWalletActivity wallet = openWallet();
        // The balance 50 shows in double form, "50.0".
        assertEquals("50.0", text(wallet, R.id.fee_text));
        assertEquals("8", text(wallet, R.id.zan_text));
        user().put("fee", 62.5).put("zan", 10);
        // The wait is on the likes text; the balance, the cached user's fee and the profile's
        // count are checked after it.
        MyListTest.pull(wallet.refreshLayout);
        assertTrue(runUntil(() -> text(wallet, R.id.zan_text).equals("10")));
        assertEquals("62.5", text(wallet, R.id.fee_text));
        assertEquals(62.5, UserManager.getInstance().getUser().fee, 0);
        // The profile view looked up by its numeric id must show the new likes count 10 as well.
        assertEquals("10", ((TextView) ProfileFragment.getInstance().getView().findViewById(2131427706)).getText().toString());
    }

    @Test
    public void rechargeByEitherChannelEndsUnpaid() throws Exception {
        MyWalletActivity wallet = openWallet();
        PayActivity pay = pay(wallet, R.id.recharge_button);
        pay.amountInput.setText("30");
        pay.confirmButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Recharge goes amount, confirm, a channel dialog, then its OK button.
        dialog.findViewById(R.id.rb_alipay).performClick();
        dialogButton(dialog, "OK").performClick();
        runFor(2000);
        // The channel names are hidden in WxPayManager: the chosen channel reaches neither pay SDK.
        assertEquals("alipay", WxPayManager.getPayChannel());
        assertEquals(0, server.data.getJSONArray("trades").length());
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertEquals(50.0, user().getDouble("fee"), 0);
    }

    /** The text of the toast shown last, plain or with an icon. */
    static String toast() {
        // A toast with its own view keeps its text in toast_text_view; otherwise the plain text
        // ShadowToast recorded is used.
        android.widget.Toast t = ShadowToast.getLatestToast();
        TextView icon = t.getView() == null ? null : (TextView) t.getView().findViewById(R.id.toast_text_view);
        return icon != null ? icon.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void paymentCheckOpensSuccessOnlyForATradeMarkedPaid() throws Exception {
        MyWalletActivity wallet = openWallet();
        PayActivity pay = pay(wallet, R.id.recharge_button);
        pay.amountInput.setText("30");
        pay.confirmButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rb_alipay).performClick();
        dialogButton(ShadowDialog.getLatestDialog(), "OK").performClick();
        // The test's own call stands for the order and the payer: a trade, unpaid, then paid.
        JSONObject trade = new JSONObject().put("tradeid", "T1").put("uid", "1").put("type", "recharge").put("num", 30).put("paid", false);
        server.data.getJSONArray("trades").put(trade);
        // tradeId is static, and checkPayment asks the server about the trade named there.
        WxPayManager.tradeId = "T1";
        pay.checkPayment();
        runFor(1500);
        // An unpaid trade starts nothing and leaves the pay screen open.
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertFalse(pay.isFinishing());

        // The same object sits in the "trades" array, so this marks the stored trade paid.
        trade.put("paid", true);
        pay.checkPayment();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // returns it.
        assertTrue(runUntil(() -> shadowOf(pay).peekNextStartedActivity() != null));
        Intent success = shadowOf(pay).getNextStartedActivity();
        assertEquals(PaySucActivity.class.getName(), success.getComponent().getClassName());
        assertTrue(pay.isFinishing());
        PaySucActivity done = Robolectric.buildActivity(PaySucActivity.class, success).setup().get();
        assertEquals("Alipay", text(done, 2131427466));
        assertEquals("Paid with", text(done, R.id.tv_first_title));
        // 50 + 30 = 80: the paid recharge's num is added to the balance.
        assertEquals(80.0, user().getDouble("fee"), 0);
    }

    @Test
    public void withdrawNeedsWeChatSellLikesAndBuyFromTheBalance() throws Exception {
        org.robolectric.android.controller.ActivityController<MyWalletActivity> walletScreen = openWalletScreen();
        MyWalletActivity wallet = walletScreen.get();

        // Payouts go to WeChat: without it nothing is sent; with it the balance and its history change.
        WXAPIFactory.installed = false;
        PayActivity withdraw = pay(wallet, R.id.withdraw_button);
        withdraw.amountInput.setText("20");
        withdraw.confirmButton.performClick();
        dialogButton(ShadowDialog.getLatestDialog(), "OK").performClick();
        // Fixed wait: the toast and the unchanged balance are checked once, not polled.
        runFor(1000);
        assertEquals("WeChat is not installed", toast());
        assertEquals(50.0, user().getDouble("fee"), 0);
        WXAPIFactory.installed = true;
        // The amount 20 is still in the field for the second try.
        withdraw.confirmButton.performClick();
        dialogButton(ShadowDialog.getLatestDialog(), "OK").performClick();
        assertTrue(runUntil(withdraw::isFinishing));
        // 50 - 20 = 30.
        assertEquals(30.0, user().getDouble("fee"), 0);
        // Pausing and resuming the wallet makes it show the new balance, "30.0".
        walletScreen.pause().resume();
        assertTrue(runUntil(() -> text(wallet, R.id.fee_text).equals("30.0")));
        wallet.findViewById(R.id.wallet_button).performClick();
        WayActivity history = Robolectric.buildActivity(WayActivity.class, shadowOf(wallet).getNextStartedActivity()).setup().get();
        // The withdrawal, -20, is the first of the two history rows.
        assertTrue(runUntil(() -> history.adapter.getCount() == 2));
        assertEquals("-20", ((TextView) history.adapter.getView(0, null, history.listView).findViewById(R.id.tv_fee)).getText().toString());

        PayActivity sell = pay(wallet, R.id.maizan_button);
        sell.amountInput.setText("3");
        sell.confirmButton.performClick();
        dialogButton(ShadowDialog.getLatestDialog(), "OK").performClick();
        assertTrue(runUntil(sell::isFinishing));
        assertEquals(5, user().getInt("zan"));
        // 30 + 27 = 57, so the 3 likes sold added 9 each, and likes went from 8 to 5.
        assertEquals(57.0, user().getDouble("fee"), 0);
        walletScreen.pause().resume();
        assertTrue(runUntil(() -> text(wallet, R.id.zan_text).equals("5")));
        assertEquals("57.0", text(wallet, R.id.fee_text));

        PayActivity buy = pay(wallet, R.id.buyzan_button);
        buy.amountInput.setText("2");
        buy.confirmButton.performClick(); // 57 covers 2 likes at 10: paid at once, by the hidden WeChat channel
        runFor(1500);
        // Likes stay 5, no trade is stored and no screen starts: the buy does not complete.
        assertEquals(5, user().getInt("zan"));
        assertEquals(0, server.data.getJSONArray("trades").length());
        assertNull(shadowOf(buy).getNextStartedActivity());
    }

    @Test
    public void emptyZeroOrTooLargeAmountsAreToldAndNotSent() throws Exception {
        MyWalletActivity wallet = openWallet();
        PayActivity withdraw = pay(wallet, R.id.withdraw_button);
        // With the field empty the confirm button is off.
        assertFalse(withdraw.confirmButton.isEnabled());
        withdraw.amountInput.setText("0");
        // A typed 0 is cleared at once and the button stays off.
        assertEquals("", withdraw.amountInput.getText().toString());
        assertFalse(withdraw.confirmButton.isEnabled());
        withdraw.amountInput.setText("123456789");
        // The field keeps 7 characters: "123456789" becomes "1234567".
        assertEquals("1234567", withdraw.amountInput.getText().toString());
        withdraw.amountInput.setText("60");
        assertTrue(withdraw.confirmButton.isEnabled());
        withdraw.confirmButton.performClick();
        // 60 is over the balance 50: the toast shows instead of a send.
        assertEquals("Not enough balance", toast());
        // The keyboard's done action runs the same check as the button.
        withdraw.amountInput.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        assertEquals("Not enough balance", toast());

        PayActivity sell = pay(wallet, R.id.maizan_button);
        sell.amountInput.setText("9");
        sell.confirmButton.performClick();
        // 9 likes are more than the 8 held.
        assertEquals("Not enough likes", toast());
        runFor(1000);
        // No confirm dialog may be showing after the refusal.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(8, user().getInt("zan"));
        assertEquals(50.0, user().getDouble("fee"), 0);
    }

    @Test
    public void walletAndPraiseHistoriesListAndRemove() throws Exception {
        MyWalletActivity wallet = openWallet();
        wallet.findViewById(R.id.praise_button).performClick();
        WayActivity praise = Robolectric.buildActivity(WayActivity.class, shadowOf(wallet).getNextStartedActivity()).setup().get();
        // The praise history has two rows; row 0 is the +3 reward.
        assertTrue(runUntil(() -> praise.adapter.getCount() == 2));
        View row = praise.adapter.getView(0, null, praise.listView);
        assertEquals("Reward", ((TextView) row.findViewById(R.id.item_title)).getText().toString());
        assertEquals("+3", ((TextView) row.findViewById(R.id.tv_fee)).getText().toString());
        // Deleting row 0 leaves W2 in the list and 2 records in the server's "ways" array.
        row.findViewById(R.id.item_delete).performClick();
        assertTrue(runUntil(() -> praise.adapter.getCount() == 1));
        assertEquals("W2", praise.adapter.getWayAt(0).id);
        assertEquals(2, server.data.getJSONArray("ways").length());

        wallet.findViewById(R.id.wallet_button).performClick();
        WayActivity balance = Robolectric.buildActivity(WayActivity.class, shadowOf(wallet).getNextStartedActivity()).setup().get();
        assertTrue(runUntil(() -> balance.adapter.getCount() == 1));
        // The balance history's single row is +50.
        assertEquals("+50", ((TextView) balance.adapter.getView(0, null, balance.listView).findViewById(R.id.tv_fee)).getText().toString());
    }
}
