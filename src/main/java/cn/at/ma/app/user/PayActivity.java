/*
 * Drives one wallet operation, chosen by the "action" extra: recharge, withdraw, buyzan or maizan.
 * onCreate relabels the shared layout for that action and attaches the amount listeners, which
 * check the count against the balances captured at construction and hand payment to WxPayManager.
 * When the screen returns to the front, onResume reads WxPayManager's done flags: a finished
 * recharge is verified with the server through PayCheckCallback, and a finished withdraw is closed
 * or refreshed. A refresh goes through fetchUserDetail and WalletRefreshCallback, which update the
 * stored user and then finish the screen, first opening the success screen when an intent was
 * given.
 */
package cn.at.ma.app.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.at.ma.R;
import cn.at.ma.app.ProfileFragment;
import cn.at.ma.atclass.MaToolbarActivity;
import cn.at.ma.pay.WxPayManager;
import cn.at.ma.util.DialogUtils;
import cn.at.ma.util.HttpHelper;

import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PayActivity extends MaToolbarActivity {

    /**
     * Assigned at the end of onCreate, so a screen whose onCreate returned early never becomes the
     * instance.
     */
    public static PayActivity instance = null;

    public static PayActivity getInstance() {
        return instance;
    }

    UserManager userManager = UserManager.getInstance();
    ProfileFragment profileFragment = ProfileFragment.getInstance();

    /**
     * Clears both done flags so a later onResume does not run the check or close again. It also
     * nulls feeText, so the success and close paths that test it stop asking for another refresh.
     * The intent may be null; it is passed on to WalletRefreshCallback, which opens it after the
     * refresh.
     */
    public final void fetchUserDetail(Intent intent) {
        WxPayManager.setRechargeDone(false);
        WxPayManager.setWithdrawDone(false);
        feeText = null;
        RequestParams params = new RequestParams();
        params.put("wallet", 1);
        HttpHelper.asyncGet("https://api.payapp.example/userdetail", params, new WalletRefreshCallback(this, intent));
    }

    /**
     * Field initializers run in declaration order, so userManager must stay declared above these.
     * The fee is cast to int, dropping any fraction (12.5 becomes 12), and all three values stay
     * fixed for the life of the screen.
     */
    final int balance = (int) userManager.getUser().fee;
    final int zanCount = userManager.getUser().zan;
    /**
     * How many units the balance covers at 10 each, the price shown for buyzan: a balance of 35
     * gives 3.
     */
    final int balanceTenth = balance / 10;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_pay;
    }

    @Override
    protected boolean usesScrollView() {
        return false;
    }

    EditText amountInput;
    Button confirmButton;

    /**
     * Text of the "fee" extra: "0" leaves the amount field empty and the button disabled, and
     * fetchUserDetail sets it to null.
     */
    String feeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.recharge);
        setToolbarTitle(R.string.wallet);

        Bundle bundle = getIntent().getExtras();
        if (bundle == null)
            return;

        final String action = bundle.getString("action");
        // getInt yields 0 when the extra is absent, so feeText becomes "0" and the button starts
        // disabled below.
        feeText = "" + bundle.getInt("fee");

        String fee = "￥" + balance;

        TextView payHint = (TextView) findViewById(R.id.tv_desc);
        TextView amountPrefix = (TextView) findViewById(R.id.tv_title);
        TextView balanceText = (TextView) findViewById(R.id.tv_balance);
        TextView linkText = (TextView) findViewById(R.id.tv_all);
        View unitText = findViewById(R.id.tv_ge);
        View divider = findViewById(R.id.buy_divider);
        View balanceRow = findViewById(R.id.v_cash);

        confirmButton = (Button) findViewById(R.id.btn_pay_confirm);
        amountInput = (EditText) findViewById(R.id.et_pay_fee);

        if (action == null)
            return;

        switch (action) {
            // Recharge keeps the layout's default texts.
            case "recharge":
                break;
            case "withdraw":

                setTitle(R.string.withdraw);

                payHint.setText(R.string.hint_wallet_aim);
                balanceText.setText(getString(R.string.wallet_draw_balance, fee));
                balanceRow.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
                linkText.setText(R.string.wallet_draw_alldraw);
                linkText.setOnClickListener(new WithdrawAllClickListener(this));
                amountInput.setHint(R.string.hint_wallet_draw);
                confirmButton.setText(R.string.wallet_draw_confirm);

                break;
            case "buyzan":
                setTitle(R.string.buy);
                payHint.setText(getString(R.string.hint_wallet_price, 10));
                amountPrefix.setText(R.string.wallet_buy_zan);
                amountPrefix.setTextSize(24);
                balanceText.setText(getString(R.string.wallet_buy_balance, fee));
                unitText.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
                balanceRow.setVisibility(View.VISIBLE);
                linkText.setOnClickListener(new BuyWithBalanceClickListener(this));
                amountInput.setHint(R.string.hint_wallet_fee);
                confirmButton.setText(R.string.wallet_buy_confirm);
                break;
            case "maizan":
                setTitle(R.string.sell);
                payHint.setText(getString(R.string.hint_wallet_sell));
                amountPrefix.setText(R.string.wallet_buy_zan);
                amountPrefix.setTextSize(24);
                balanceText.setText(getString(R.string.wallet_sell_balance, zanCount));
                unitText.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
                balanceRow.setVisibility(View.VISIBLE);
                linkText.setText(R.string.wallet_sell_allsell);
                linkText.setOnClickListener(new SellAllClickListener(this));
                amountInput.setHint(R.string.hint_wallet_cash);
                confirmButton.setText(R.string.wallet_sell_confirm);
                break;
            // An unknown action returns before any listener is attached.
            default:
                return;
        }

        confirmButton.setOnClickListener(new ConfirmClickListener(this, action));

        amountInput.setFocusable(true);
        amountInput.setFocusableInTouchMode(true);
        amountInput.requestFocus();
        // The keyboard toggle runs 200 ms after focus is requested.
        new Handler().postDelayed(new ToggleKeyboardRunnable(this), 200);
        amountInput.setOnEditorActionListener(new AmountDoneListener(this, action));
        // The watcher is attached before the preset amount is filled in below, so that text is
        // checked as well.
        amountInput.addTextChangedListener(amountWatcher);
        // 默认金额为0时禁用按钮，否则填入默认金额
        if (feeText.equals("0")) {
            confirmButton.setEnabled(false);
        } else {
            amountInput.setText(feeText);
            amountInput.setSelection(feeText.length());
            confirmButton.setEnabled(true);
        }

        instance = this;
    }

    /**
     * Created when the activity is constructed, so it already exists when onCreate attaches it.
     */
    private TextWatcher amountWatcher = new AmountWatcher(this);

    @Override
    protected void onResume() {
        super.onResume();

        // A finished recharge takes precedence over a finished withdraw; with neither flag set,
        // any leftover progress dialog is just dismissed.
        if (WxPayManager.isRechargeDone()) {
            checkPayment();
        } else if (WxPayManager.isWithdrawDone()) {
            closeOrRefresh();
        } else {
            DialogUtils.dismissProgress();
        }
    }

    /**
     * Sends the channel, trade id and URL-encoded result that WxPayManager recorded; if encoding
     * throws, the request goes out without the result field.
     */
    public final void checkPayment() {

        RequestParams params = new RequestParams();
        params.put("type", "check");
        params.put("from", WxPayManager.getPayChannel());
        params.put("tradeid", WxPayManager.getTradeId());
        try {
            String encodedResult = URLEncoder.encode(WxPayManager.getPayResult(), "utf-8");
            params.put("result", encodedResult);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HttpHelper.asyncPost("https://api.payapp.example/userpay", params, new PayCheckCallback(this));
    }

    /**
     * With a non-zero preset amount, the wallet is reloaded and WalletRefreshCallback finishes the
     * screen. With "0", or after fetchUserDetail has already nulled feeText, the screen closes
     * after 400 ms.
     */
    public final void closeOrRefresh() {
        DialogUtils.dismissProgress();

        if (feeText != null && !feeText.equals("0")) {
            fetchUserDetail(null);
        } else {
            new Handler().postDelayed(new CloseWithoutRefreshRunnable(this), 400);
        }
    }

    /**
     * Dismisses progress and finishes after 400 ms with no feeText test.
     */
    public final void closeAfterDelay() {
        DialogUtils.dismissProgress();
        new Handler().postDelayed(new CloseAfterDelayRunnable(this), 400);
    }
}
