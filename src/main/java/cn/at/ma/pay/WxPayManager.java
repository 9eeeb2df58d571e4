/*
 * Starts in-app payments and withdrawals and records their outcome in static state that other
 * screens read. pay stores the type, channel and amount, then posts to the server. For recharge
 * and buyzan the server returns WeChat parameters or an Alipay order string, which are handed to
 * the payment app; withdraw and maizan are settled by the server alone. Results come back through
 * PayResultHandler for Alipay, or through direct calls on PayActivity.getInstance(). The done
 * flags are set here and read through the getters.
 */
package cn.at.ma.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Message;

import cn.at.ma.R;
import cn.at.ma.app.user.PayActivity;
import cn.at.ma.response.CachedJsonHandler;
import cn.at.ma.util.DialogUtils;
import cn.at.ma.util.HttpHelper;
import cn.at.ma.util.ToastUtils;

import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WxPayManager {

    public static final String TAG = WxPayManager.class.getSimpleName();

    /**
     * Details of the most recent pay call; each call overwrites them.
     */
    public static String payType;
    public static String payChannel;
    public static int payCount;
    /**
     * Trade id from the most recent successful recharge or buyzan reply; it keeps the previous
     * value until the next one arrives.
     */
    public static String tradeId;

    public static String payResult = "";

    /**
     * Completion flags are set to true by the response handlers and never cleared in this class,
     * so a reader must reset them.
     */
    public static boolean rechargeDone = false;
    public static boolean withdrawDone = false;
    public static boolean maizanDone = false;


    IWXAPI wxApi;

    /**
     * Static so the Alipay thread can reach it; it must be an Activity when the Alipay branch
     * runs, as PayTask is built from it.
     */
    static Context appContext;
    
    private static WxPayManager instance;


    private WxPayManager(Context context) {
        appContext = context;
        wxApi = WXAPIFactory.createWXAPI(appContext, "");
        wxApi.registerApp("");
    }

    /**
     * Not synchronized; the first caller builds the instance and, with it, resultHandler.
     */
    public static WxPayManager getInstance(Context context) {
        if (instance == null) {
            instance = new WxPayManager(context);
        }
        // The Alipay task runs on the screen that asks now, not on the first one ever passed.
        appContext = context;
        return instance;
    }

    /**
     * Starts a payment or withdrawal request of the given type.
     */
    public final void pay(final String type, final String channel, final int count) {

        // Stored before the switch, so an unknown type still records its values but sends nothing.
        payType = type;
        payChannel = channel;
        payCount = count;

        switch (type) {

            case "recharge":
            case "buyzan":
                if (channel.equals("")) {
                    // pay by WeChat
                    if (wxApi.isWXAppInstalled()) {
                        RequestParams params = new RequestParams();
                        params.put("type", type);
                        params.put("from", "");
                        params.put("num", count);
                        HttpHelper.asyncPost("https://api.app.example/userpay", params, new CachedJsonHandler() {
                            @Override
                            protected final void onError(int errorCode, String msg) {
                                // Error code 40031 is not shown as a failure: it shows the
                                // info_withdraw_check message, marks the withdrawal done and lets
                                // the pay screen close or refresh.
                                if (errorCode == 40031) {
                                    ToastUtils.showToast(R.string.info_withdraw_check);
                                    WxPayManager.setWithdrawDone(true);
                                    PayActivity.getInstance().closeOrRefresh();
                                } else {
                                    DialogUtils.dismissProgressDialog();
                                    ToastUtils.showResourceToast(msg);
                                }

                            }

                            @Override
                            protected final void onJsonSuccess(JSONObject json) {
                                try {
                                    // The errmsg field carries a second JSON document as a string.
                                    // Its appid, partnerid, prepayid, package, noncestr, timestamp
                                    // and sign fill the PayReq, and optString leaves any missing
                                    // one empty.
                                    String payParamsJson = json.getString("errmsg");
                                    JSONObject payParams = new JSONObject(payParamsJson);
                                    PayReq wxPayReq = new PayReq();
                                    wxPayReq.appId = payParams.optString("appid");
                                    wxPayReq.partnerId = payParams.optString("partnerid");
                                    wxPayReq.prepayId = payParams.optString("prepayid");
                                    wxPayReq.packageValue = payParams.optString("package");
                                    wxPayReq.nonceStr = payParams.optString("noncestr");
                                    wxPayReq.timeStamp = payParams.optString("timestamp");
                                    wxPayReq.sign = payParams.optString("sign");
                                    wxApi.sendReq(wxPayReq);
                                    // tradeid is read after the request is sent; a malformed
                                    // errmsg stops before both, so nothing is sent and the old
                                    // trade id stays.
                                    tradeId = payParams.optString("tradeid");

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        ToastUtils.showToast(R.string.error_wechat_not_install);
                    }
                } else if (channel.equals("")) {
                    // pay by Alipay
                    RequestParams params = new RequestParams();
                    params.put("type", type);
                    params.put("from", "");
                    params.put("num", count);
                    HttpHelper.asyncPost("https://api.app.example/userpay", params, new CachedJsonHandler() {
                        @Override
                        protected final void onError(int errorCode, String msg) {
                            DialogUtils.dismissProgressDialog();
                            ToastUtils.showResourceToast(msg);
                        }

                        @Override
                        protected final void onJsonSuccess(JSONObject json) {
                            // errmsg is the Alipay order string with the trade id appended:
                            // a=1&b=2&tradeid=T9 splits into the order a=1&b=2 for PayTask and the
                            // trade id T9.
                            final String orderInfo = json.optString("errmsg");
                            String[] orderParts = orderInfo.split("&tradeid=");
                            tradeId = orderParts[1];
                            String orderParams = orderParts[0];
                            final String payInfo = orderParams;
                            // PayTask.pay blocks until the Alipay flow finishes, so it runs on a
                            // new thread and the result goes back through resultHandler.
                            Runnable payRunnable = new Runnable() {
                                @Override
                                public final void run() {
                                    // 构造PayTask 对象
                                    PayTask alipay = new PayTask((Activity) appContext);
                                    // 调用支付接口，获取支付结果
                                    String result = alipay.pay(payInfo, false);

                                    Message msg = new Message();
                                    msg.what = 1;
                                    msg.obj = result;
                                    resultHandler.sendMessage(msg);
                                }
                            };

                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        }
                    });
                }

                break;


            case "withdraw":
                // A withdrawal also needs WeChat installed, though the request itself only goes to
                // the server.
                if (wxApi.isWXAppInstalled()) {
                    RequestParams params = new RequestParams();
                    params.put("type", type);
                    params.put("num", count);
                    HttpHelper.asyncPost("https://api.app.example/usergay", params, new CachedJsonHandler() {
                        @Override
                        protected final void onError(int errorCode, String msg) {
                            DialogUtils.dismissProgressDialog();
                            ToastUtils.showResourceToast(msg);
                        }

                        @Override
                        protected final void onJsonSuccess(JSONObject json) {
                            // Marks the withdrawal done and closes or refreshes the pay screen,
                            // then shows the reply through showErrorToast.
                            WxPayManager.setWithdrawDone(true);
                            PayActivity.getInstance().closeOrRefresh();
                            ToastUtils.showErrorToast(json);
                        }
                    });
                } else {
                    ToastUtils.showToast(R.string.error_wechat_not_install);
                }
                break;

            // maizan has no install check; on success the pay screen closes after a delay.
            case "maizan":
                RequestParams params = new RequestParams();
                params.put("type", "maizan");
                params.put("num", count);

                HttpHelper.asyncPost("https://api.app.example/usergay", params, new CachedJsonHandler() {
                    @Override
                    protected final void onError(int errorCode, String msg) {
                        String tag = TAG;
                    }

                    @Override
                    protected final void onJsonSuccess(JSONObject json) {
                        WxPayManager.setMaizanDone(true);
                        PayActivity.getInstance().closeAfterDelay();
                        ToastUtils.showErrorToast(json);

                    }
                });
                break;

        }




    }


    /**
     * Built during construction, so it binds to the Looper of the thread that first called
     * getInstance.
     */
    final PayResultHandler resultHandler = new PayResultHandler(this);



    public static String getUid() {
        return "";
    }


    public static void setRechargeDone(boolean done) {
        rechargeDone = done;
    }

    public static void setWithdrawDone(boolean done) {
        withdrawDone = done;
    }

    public static void setMaizanDone(boolean done) {
        maizanDone = done;
    }

    public static boolean isRechargeDone() {
        return rechargeDone;
    }

    public static boolean isWithdrawDone() {
        return withdrawDone;
    }

    public static boolean isMaizanDone() {
        return maizanDone;
    }


    public static String getPayChannel() {
        return payChannel;
    }

    public static String getTradeId() {
        return tradeId;
    }

    public static String getPayResult() {
        return payResult;
    }




}
