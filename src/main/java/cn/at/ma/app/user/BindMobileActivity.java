/*
 * Collects a mobile number, an SMS code and a password and hands them to MobileBindHelper, either
 * to bind a first number or, in change mode, to replace the bound one. onCreate reads the change
 * and pwd extras and fills the number field from the device when that value passes isPhoneNumber.
 * In change mode it also hides the password row. The SMS button checks the number, then shows it
 * as 3-4-rest in a confirm dialog, and only that dialog's send button calls requestSmsCode. Submit
 * validates through the helper and sends nothing when the helper reports a problem.
 */
package cn.at.ma.app.user;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.at.ma.R;
import cn.at.ma.atclass.AlertDialogBuilder;
import cn.at.ma.atclass.MaToolbarActivity;
import cn.at.ma.util.PhoneUtils;
import cn.at.ma.util.StringUtils;

public class BindMobileActivity extends MaToolbarActivity implements
		View.OnClickListener {
	private EditText mobileInput;
	private EditText verifyInput;
	private EditText passwordInput;
	private View submitView;
	Button codeButton;

	MobileBindHelper bindHelper;
	/**
	 * Password passed in by the caller; in change mode it is sent in place of the hidden password
	 * field.
	 */
	private String oldPassword;

	private boolean changeMode;

	/**
	 * Set to the latest created page at the end of onCreate.
	 */
	public static BindMobileActivity instance;

	@Override
	protected final boolean usesScrollView() {
		return true;
	}

	@Override
	protected final int getContentLayoutId() {
		return R.layout.activity_bind_mobile;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		Bundle extras = getIntent().getExtras();
		// MyDetailActivity puts change=false with an empty pwd, and LinkMobileActivity puts
		// change=true with the old password it has just checked.
		changeMode = (Boolean) extras.get("change");
		oldPassword = (String) extras.get("pwd");
		
		if (changeMode) {
			setTitle(R.string.mine_set_mobile);
			setToolbarTitle(R.string.toolbar_set_mobile);
		} else {
			setTitle(R.string.title_bind_mobile);
			setToolbarTitle(R.string.toolbar_my_detail);
		}

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// 提交按钮
		submitView = findViewById(R.id.submit_view);
		submitView.setVisibility(View.VISIBLE);
		TextView btnText = (TextView) submitView.findViewById(R.id.btn_text);
		btnText.setText(R.string.next_step);
		submitView.setOnClickListener(this);

		codeButton = (Button) findViewById(R.id.sms_code_btn);
		codeButton.setOnClickListener(this);

		mobileInput = (EditText) findViewById(R.id.mobile_input);
		mobileInput.setInputType(InputType.TYPE_CLASS_PHONE);

		verifyInput = (EditText) findViewById(R.id.verify_input);
		verifyInput.setInputType(InputType.TYPE_CLASS_PHONE);

		passwordInput = (EditText) findViewById(R.id.password_input);

		if (changeMode) {
			findViewById(R.id.password_row).setVisibility(View.GONE);
		}

		// 自动填入本机号码
		String localMobile = PhoneUtils.getLocalPhoneNumber(this);
		if (localMobile != null && StringUtils.isPhoneNumber(localMobile)) {
			mobileInput.setText(localMobile);
		}
		
		bindHelper = new MobileBindHelper();
		
		instance = this;
	}

	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
		case R.id.submit_view:
			String mobile = mobileInput.getText().toString();
			String password = passwordInput.getText().toString();
			// The password row is hidden in change mode, so the old password checked by
			// LinkMobileActivity is used instead.
			if (changeMode) {
				password = oldPassword;
			}
			String code = verifyInput.getText().toString();
			// A true result means the input was rejected, so nothing is sent.
			if (MobileBindHelper.validateInput(view.getContext(), mobileInput,
					verifyInput, passwordInput, mobile, code, password,
					changeMode)) {
				return;
			}
			// Sex 0 and a null Button: this page passes submitView as the view for the helper
			// instead.
			bindHelper.bindMobile(mobile, code, password, 0, null, submitView,
					changeMode);
			break;
		case R.id.sms_code_btn:
			final String mobileNumber = mobileInput.getText().toString();
			if (!StringUtils.isPhoneNumber(mobileNumber)) {
				mobileInput.setError(getString(R.string.input_valid_phone));
				mobileInput.requestFocus();
				return;
			}

			final AlertDialogBuilder dialog = new AlertDialogBuilder(this);
			LayoutInflater factory = LayoutInflater.from(this);
			View dialogView = factory
					.inflate(R.layout.dialog_send_verifycode, null);
			TextView phoneView = (TextView) dialogView
					.findViewById(R.id.phone_view);
			phoneView.setText(MobileAuthActivity.formatPhone(mobileNumber));

			View sendView = dialogView.findViewById(R.id.send_btn);
			sendView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The request goes out only from the confirm dialog, after the number has
					// passed isPhoneNumber above.
					bindHelper.requestSmsCode(mobileNumber, codeButton);
					dialog.dismiss();
				}
			});

			dialog.setView(dialogView).setCancelable(true).show();

			break;
		}
	}
}
