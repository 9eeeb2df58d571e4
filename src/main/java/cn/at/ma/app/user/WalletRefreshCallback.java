/*
 * Completes PayActivity.fetchUserDetail. On success it copies the new fee and zan into the stored
 * user and the profile's zan text, then closes after 400 ms through WalletRefreshedRunnable;
 * errors leave the screen open.
 */
package cn.at.ma.app.user;

import android.content.Intent;
import android.os.Handler;

import org.json.JSONObject;

import cn.at.ma.response.CachedJsonHandler;

final class WalletRefreshCallback extends CachedJsonHandler {
	final PayActivity activity;
	final Intent intent;

	WalletRefreshCallback(PayActivity activity, Intent intent) {
		super();
		this.activity = activity;
		this.intent = intent;
	}

	@Override
	protected void onError(int errorCode, String message) {
	}

	@Override
	protected void onJsonSuccess(JSONObject jsonObject) {
		// optDouble returns a double, so a fee of 12 is stored as "12.0".
		String fee = "" + jsonObject.optDouble("fee");
		String zan = "" + jsonObject.optInt("zan");
		activity.userManager.updateField("fee", fee);
		activity.userManager.updateField("zan", zan);
		activity.profileFragment.setZanText(zan);

		new Handler().postDelayed(new WalletRefreshedRunnable(this), 400L);
	}
}
