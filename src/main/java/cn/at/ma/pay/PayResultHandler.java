/*
 * Receives Alipay results posted by WxPayManager's payment thread and reacts on the handler's
 * thread. It holds the manager weakly, so a pending message does not keep it alive, and it drops
 * messages once the manager is gone.
 */
package cn.at.ma.pay;

import android.os.Handler;
import android.os.Message;

import cn.at.ma.R;
import cn.at.ma.app.user.PayActivity;
import cn.at.ma.model.PayResult;
import cn.at.ma.util.ToastUtils;

import java.lang.ref.WeakReference;

final class PayResultHandler extends Handler {
    private final WeakReference<WxPayManager> owner;

    public PayResultHandler(WxPayManager wxPayManager) {
        owner = new WeakReference<WxPayManager>(wxPayManager);
    }

    @Override
    public final void handleMessage(Message msg) {
        WxPayManager manager = owner.get();
        if (manager != null) {
            switch (msg.what) {
                // Only what == 1 is handled; obj is the raw result string from PayTask.pay.
                case 1:
                    PayResult payResult = new PayResult((String) msg.obj);

                    // 判断resultStatus 为9000表明支付状态成功
                    switch (payResult.getResultStatus()) {
                    case "9000":
                        // Sets the recharge flag whatever the pay type was and stores the result
                        // text, then asks the pay screen to check the payment.
                        WxPayManager.setRechargeDone(true);
                        WxPayManager.payResult = payResult.getResult();
                        PayActivity.getInstance().checkPayment();
                        break;

                    case "8000":
                        // 支付结果确认中
                        ToastUtils.showToast(R.string.alipay_confirming);
                        break;

                    case "6001":
                        // 取消支付
                        ToastUtils.showToast(R.string.alipay_cancelled);
                        break;

                    default:
                        // 其他错误
                        ToastUtils.showToast(R.string.alipay_failed);
                    }
                    break;
                }
        }
    }


}
