/*
 * Signs in with a mobile number and password. onCreate pre-fills the number and focuses the
 * password when a valid number is found. Submit checks the number and a 6-character minimum
 * password, disables the login button, and posts the credentials with language, area and, when
 * known, location. On success it reports the sign-in to UserManager, saves the number for next
 * time and closes. On error it shows the message and re-enables the button.
 */
package cn.at.ma.app.user;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import cn.at.ma.AppConfig;
import cn.at.ma.R;
import cn.at.ma.atclass.MaSwipeBackActivity;
import cn.at.ma.response.CachedJsonHandler;
import cn.at.ma.util.AppPrefs;
import cn.at.ma.util.HttpHelper;
import cn.at.ma.util.PhoneUtils;
import cn.at.ma.util.StringUtils;
import cn.at.ma.util.ToastUtils;
import cn.at.ma.settings.location.LocationHelper;
import cn.at.ma.settings.location.LocationInfo;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 手机登录界面
 *
 */
public class MobileLoginActivity extends MaSwipeBackActivity implements
		View.OnClickListener {
	private EditText mobileInput;
	private EditText passwordInput;
	Button loginButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mobile_login);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		loginButton = (Button) findViewById(R.id.submit_btn);
		loginButton.setOnClickListener(this);

		findViewById(R.id.login_other_btn).setOnClickListener(this);

		mobileInput = (EditText) findViewById(R.id.mobile_input);
		mobileInput.setInputType(InputType.TYPE_CLASS_PHONE);
		passwordInput = (EditText) findViewById(R.id.password_input);

		// 优先使用用户自己设置的手机号
		// A number saved by an earlier login wins. The device's own number is used only when none
		// is saved.
		String mobile = AppPrefs.getPhoneNumber();
		if (StringUtils.isEmpty(mobile)) {
			mobile = PhoneUtils.getLocalPhoneNumber(this);
		}
		if (!StringUtils.isEmpty(mobile) && StringUtils.isPhoneNumber(mobile)) {
			mobileInput.setText(mobile);
			passwordInput.requestFocus();
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.submit_btn) {
			final String mobile = mobileInput.getText().toString();
			String password = passwordInput.getText().toString();
			if (!StringUtils.isPhoneNumber(mobile)) {
				mobileInput.setError(getString(R.string.input_valid_phone));
				mobileInput.requestFocus();
				return;
			} else if (password.length() < 6) {
				passwordInput.setError(getString(R.string.input_valid_pwd));
				passwordInput.requestFocus();
				return;
			}

			// Disabled to stop repeat submits while the request runs; only the error path
			// re-enables it, since success closes the page.
			loginButton.setEnabled(false);

			RequestParams params = new RequestParams();
			params.put("mobile", mobile);
			params.put("pass", password);
			params.put("lang", AppConfig.lang);
			params.put("area", AppConfig.area);

			// 定位信息
			LocationInfo locationInfo = LocationHelper.getLocationInfo();
			// Location is optional: without a LocationInfo the request carries no lat, lng, x or
			// y.
			if (locationInfo != null) {
				params.put("lat", locationInfo.location.getLatitude());
				params.put("lng", locationInfo.location.getLongitude());

				params.put("x", locationInfo.point.getX());
				params.put("y", locationInfo.point.getY());
			}

			HttpHelper.asyncPost("https://api.sample-app.example/userlogin", params,
					new CachedJsonHandler() {
						@Override
						protected final void onError(int statusCode, String errMsg) {
							ToastUtils.showResourceToast(errMsg);
							loginButton.setEnabled(true);
						}

						@Override
						protected final void onJsonSuccess(JSONObject responseObj) {
							ToastUtils.showToastWithIcon(R.string.login_ok,
									true);

							// On success errmsg is split on "|", and only exactly two parts fill
							// nickname and avatar, the second appended to a fixed avatar base
							// address. E.g. "nick|p/1" gives base + "p/1", while "nick" alone or
							// "a|b|c" leaves avatar null.
							String errmsg = responseObj.optString("errmsg");
							String nickname = null;
							String avatar = null;
							String[] nicknameAndAvatar = errmsg.split("\\|");
							if (2 == nicknameAndAvatar.length) {
								nickname = nicknameAndAvatar[0];
								avatar = "http://wx.qlogo.cn/mmopen/"
										+ nicknameAndAvatar[1];
							}
							UserManager.getInstance().notifyMobileSignIn(
									mobile, avatar);
							// 登录成功后保存登录账号，下次使用
							AppPrefs.getInstance().setPhoneNumber(mobile);
							finish();
						}
					});
		}
		// The other way in: WeChat sign-in, whose result the profile page takes.
		if (view.getId() == R.id.login_other_btn) {
			UserManager.startWeChatLogin(this);
			finish();
		}
	}
}
