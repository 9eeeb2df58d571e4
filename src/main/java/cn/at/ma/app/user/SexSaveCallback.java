/*
 * Receives the server's answer to UserSexActivity's save request. On success it passes the
 * response to ToastUtils.showErrorToast, stores the value in the local user through UserManager,
 * and closes the screen with RESULT_OK. On error it re-enables the save view at once and shows the
 * message, leaving the screen open.
 */
package cn.at.ma.app.user;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.json.JSONObject;

import cn.at.ma.response.CachedJsonHandler;
import cn.at.ma.util.ToastUtils;

final class SexSaveCallback extends CachedJsonHandler {
	final UserSexActivity activity;
	final String item;
	final String value;
	final View view;

	SexSaveCallback(UserSexActivity activity, String item, String value, View view) {
		super();
		this.activity = activity;
		this.item = item;
		this.value = value;
		this.view = view;
	}

	@Override
	protected void onError(int errorCode, String message) {
		view.setEnabled(true);
		ToastUtils.showResourceToast(message);
	}

	@Override
	protected void onJsonSuccess(JSONObject jsonObject) {
		ToastUtils.showErrorToast(jsonObject);
		UserManager.getInstance().updateField(item, value);
		Intent intent = new Intent();
		intent.putExtra("sex", value);
		// The caller gets the new value as the "sex" extra.
		activity.setResult(Activity.RESULT_OK, intent);
		activity.closeActivity();
	}
}
