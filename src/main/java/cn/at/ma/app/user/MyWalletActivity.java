/*
 * Shows the user's balance (fee) and zan count in animated text views, starting from the
 * UserManager's cached values. loadWallet fetches both from userdetail with wallet=1 on
 * swipe-to-refresh, or 600 ms into a resume after a WxPayManager completion flag is set. It writes
 * back and animates only values that changed. Six buttons open PayActivity with an "action" extra
 * or WayActivity with a "way" extra, and each tapped button is disabled for 800 ms.
 */
package cn.at.ma.app.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;

import cn.at.ma.R;
import cn.at.ma.app.ProfileFragment;
import cn.at.ma.atclass.MaToolbarActivity;
import cn.at.ma.pay.WxPayManager;
import cn.at.ma.response.CachedJsonHandler;
import cn.at.ma.util.HttpHelper;

import com.hanks.htextview.HTextView;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class MyWalletActivity extends MaToolbarActivity implements View.OnClickListener {
    SwipeRefreshLayout refreshLayout;
    HTextView feeText, zanText;
    /**
     * fee and zan hold the last values shown; loadWallet compares the server's values against them
     * to decide what to update.
     */
    double fee;
    int zan;
    private LinearLayout walletButton, praiseButton;
    private LinearLayout rechargeButton, withdrawButton;
    private LinearLayout buyZanButton, maiZanButton;
    private static MyWalletActivity instance;
    private Handler handler;
    UserManager userManager = UserManager.getInstance();
    ProfileFragment profileFragment = ProfileFragment.getInstance();

    @Override
    protected final int getContentLayoutId() {
        return R.layout.activity_my_wallet;
    }

    @Override
    protected final boolean usesScrollView() {
        return false;
    }

    public final void loadWallet() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("wallet", 1);
        HttpHelper.asyncGet("https://api.service.example/userdetail", requestParams, new CachedJsonHandler() {
            @Override
            protected void onError(final int statusCode, String content) {
                refreshLayout.setRefreshing(false);
            }

            @Override
            protected void onJsonSuccess(JSONObject response) {
                double newFee = response.optDouble("fee");
                // optInt gives 0 when "zan" is missing, which counts as a change if the shown
                // count is not 0.
                int newZan = response.optInt("zan");
                // Staggers the two animations: if both values change, fee animates at 0 ms and zan
                // at 400 ms; if only zan changes, it animates at 0 ms.
                int delay = 0;

                // Only changed values are stored in userManager and passed to the text views.
                if (newFee != fee) {
                    fee = newFee;
                    final String feeValue = String.valueOf(fee);
                    userManager.updateField("fee", feeValue);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            feeText.animateText(feeValue);
                        }
                    }, delay);
                    // Set only after fee's runnable is posted, so fee always uses 0 and only a
                    // following zan update waits.
                    delay = 400;
                }

                if (newZan != zan) {
                    zan = newZan;
                    final String zanValue = String.valueOf(zan);
                    userManager.updateField("zan", zanValue);
                    // A new zan value also becomes the profile's zan text.
                    profileFragment.setZanText(zanValue);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            zanText.animateText(zanValue);
                        }
                    }, delay);
                }

                // Runs on success even when nothing changed, ending the swipe spinner.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.my_wallet);
        setToolbarTitle(R.string.app_name);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(new int[]{R.color.textPrimaryDark});
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadWallet();
            }
        });

        rechargeButton = (LinearLayout) refreshLayout.findViewById(R.id.recharge_button);
        withdrawButton = (LinearLayout) refreshLayout.findViewById(R.id.withdraw_button);
        walletButton = (LinearLayout) refreshLayout.findViewById(R.id.wallet_button);
        buyZanButton = (LinearLayout) refreshLayout.findViewById(R.id.buyzan_button);
        maiZanButton = (LinearLayout) refreshLayout.findViewById(R.id.maizan_button);
        praiseButton = (LinearLayout) refreshLayout.findViewById(R.id.praise_button);

        feeText = (HTextView) refreshLayout.findViewById(R.id.fee_text);
        zanText = (HTextView) refreshLayout.findViewById(R.id.zan_text);

        rechargeButton.setOnClickListener(this);
        withdrawButton.setOnClickListener(this);
        walletButton.setOnClickListener(this);
        buyZanButton.setOnClickListener(this);
        maiZanButton.setOnClickListener(this);
        praiseButton.setOnClickListener(this);

        // Cached values are shown at once; onCreate itself sends no request, so the first fetch
        // waits for a swipe or a flagged resume.
        fee = UserManager.getInstance().getUser().fee;
        zan = UserManager.getInstance().getUser().zan;
        // Concatenating with "" gives the same text as String.valueOf in loadWallet, e.g. 12.5
        // becomes "12.5" and 3.0 becomes "3.0".
        String formatFee = fee + "";
        String formatZan = zan + "";
        feeText.animateText(formatFee);
        zanText.animateText(formatZan);

        handler = new Handler();
        instance = this;
    }

    @Override
    public void onClick(final View v) {
        // The button is re-enabled 800 ms later even for unknown ids, which keeps a double tap
        // from launching the same screen twice.
        v.setEnabled(false);
        switch (v.getId()) {
            case R.id.recharge_button: {
                Intent payIntent = new Intent(this, PayActivity.class);
                payIntent.putExtra("action", "recharge");
                startActivity(payIntent);
                break;
            }
            case R.id.withdraw_button: {
                Intent payIntent = new Intent(this, PayActivity.class);
                payIntent.putExtra("action", "withdraw");
                startActivity(payIntent);
                break;
            }
            case R.id.wallet_button: {
                Intent wayIntent = new Intent(this, WayActivity.class);
                wayIntent.putExtra("way", "wallet");
                startActivity(wayIntent);
                break;
            }
            case R.id.buyzan_button: {
                Intent payIntent = new Intent(this, PayActivity.class);
                payIntent.putExtra("action", "buyzan");
                startActivity(payIntent);
                break;
            }
            case R.id.maizan_button: {
                Intent payIntent = new Intent(this, PayActivity.class);
                payIntent.putExtra("action", "maizan");
                startActivity(payIntent);
                break;
            }
            case R.id.praise_button: {
                Intent wayIntent = new Intent(this, WayActivity.class);
                wayIntent.putExtra("way", "praise");
                startActivity(wayIntent);
                break;
            }
            default:
                break;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setEnabled(true);
            }
        }, 800);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any one of the three flags triggers a refresh; all three are reset first, so one
        // finished payment leads to a single reload and not one per resume.
        if (WxPayManager.isRechargeDone() || WxPayManager.isWithdrawDone() || WxPayManager.isMaizanDone()) {
            WxPayManager.setRechargeDone(false);
            WxPayManager.setWithdrawDone(false);
            WxPayManager.setMaizanDone(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadWallet();
                }
            }, 600);
        }
    }
}
