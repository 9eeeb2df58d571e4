/*
 * Handles the server's answer to PayActivity.checkPayment. Only an errmsg of "true" counts as
 * verified; any other answer, and any error, leaves the screen and its progress dialog as they
 * are. On success it builds the success-screen intent from WxPayManager's payType, the channel
 * label and payCount. It then either refreshes the wallet before opening the intent or opens it
 * after 400 ms, using the same feeText test as closeOrRefresh.
 */
package cn.at.ma.app.user;

import android.content.Intent;
import android.os.Handler;

import org.json.JSONObject;

import cn.at.ma.R;
import cn.at.ma.response.CachedJsonHandler;
import cn.at.ma.pay.WxPayManager;
import cn.at.ma.util.DialogUtils;

final class PayCheckCallback extends CachedJsonHandler {
	final PayActivity activity;

	PayCheckCallback(PayActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected void onJsonSuccess(JSONObject jsonObject) {
		if (jsonObject.optString("errmsg").equals("true")) {
			DialogUtils.dismissProgress();

			int from;
			Intent dataIntent;
			// Any channel other than "wx" gets the wallet_alipay label.
			if (WxPayManager.getPayChannel().equals("wx")) {
				from = R.string.wallet_wxpay;
			} else {
				from = R.string.wallet_alipay;
			}

			dataIntent = new Intent(activity, PaySucActivity.class);
			dataIntent.putExtra("action", WxPayManager.payType);
			dataIntent.putExtra("from", activity.getString(from));
			dataIntent.putExtra("fee", WxPayManager.payCount);

			if (activity.feeText != null && !activity.feeText.equals("0")) {
				activity.fetchUserDetail(dataIntent);
			} else {
				new Handler().postDelayed(new OpenPaySucRunnable(this, dataIntent), 400L);
			}

		}
	}

	@Override
	protected void onError(int errorCode, String message) {
	}
}
