/*
 * Registers or binds a mobile account from a number, an SMS code and a password, plus a sex taken
 * from the launch extras, the stored user or a two-tab picker. Nickname and sex extras, when
 * present, fix the sex and show the nickname instead of the picker. A sex of "0" means unknown and
 * falls back to the stored user's sex. The SMS and submit flows match BindMobileActivity but use
 * this page's own MobileBindHelper with change mode off. The protocol tip opens the agreement page
 * in WebviewActivity.
 */
package cn.at.ma.app.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.at.ma.R;
import cn.at.ma.app.preference.WebviewActivity;
import cn.at.ma.atclass.AlertDialogBuilder;
import cn.at.ma.atclass.MaSwipeBackActivity;
import cn.at.ma.model.UserInfo2;
import cn.at.ma.util.PhoneUtils;
import cn.at.ma.util.StringUtils;

public class MobileAuthActivity extends MaSwipeBackActivity implements View.OnClickListener {
	/**
	 * Default 2 (female) matches selectSex(2) in onCreate. man_tab selects 1 and woman_tab selects 2.
	 */
	private int sex = 2;
	private EditText mobileInput;
	private EditText verifyInput;
	private EditText passwordInput;
	MobileBindHelper authHelper;

	private Button submitButton;
	Button codeButton;
	private TextView manTab;
	private TextView womanTab;

	public static MobileAuthActivity instance;
	/**
	 * Read once when the activity object is constructed, before onCreate; null when no user is
	 * stored.
	 */
	private UserInfo2 userInfo = UserManager.getInstance().getUser();

	/**
	 * Splits as 3-4-rest, e.g. "12345678901" gives "123-4567-8901"; it needs at least 7 characters
	 * and is called only after isPhoneNumber accepts the value.
	 */
	public static String formatPhone(String value) {
		return value.substring(0, 3) + "-" + value.substring(3, 7) + "-" + value.substring(7);
	}

	/**
	 * A value of 2 highlights only the second (woman) tab; any other value highlights the first tab with
	 * the alternate background.
	 */
	private void selectSex(int value) {
		sex = value;
		if (sex == 2) {
			manTab.setBackground(null);
			womanTab.setBackgroundResource(R.drawable.man_or_woman_bg);
		} else {
			manTab.setBackgroundResource(R.drawable.man_or_woman_bg2);
			womanTab.setBackground(null);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mobile_auth);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setSwipeBackEnable(false);

		Bundle extras = getIntent().getExtras();
		String nickname = null;
		// This local String shadows the int field; a known sex is copied into the field below.
		String sex = "0";
		if (extras != null && extras.get("nickname") != null) {
			nickname = extras.getString("nickname");
			// The sex extra is read only when a nickname extra exists; otherwise it stays "0".
			sex = extras.getString("sex", "0");
		}

		// Still unknown, so the stored user's sex is used, e.g. 1 becomes "1"; a stored 0 keeps
		// the picker.
		if (sex.equalsIgnoreCase("0") && userInfo != null) {
			sex = Integer.toString(userInfo.sex);
		}

		findViewById(R.id.cancel_btn).setOnClickListener(this);

		submitButton = (Button) findViewById(R.id.submit_btn);
		submitButton.setOnClickListener(this);

		codeButton = (Button) findViewById(R.id.sms_code_btn);
		codeButton.setOnClickListener(this);
		findViewById(R.id.protocol_tip).setOnClickListener(this);

		mobileInput = (EditText) findViewById(R.id.mobile_input);
		mobileInput.setInputType(InputType.TYPE_CLASS_PHONE);

		verifyInput = (EditText) findViewById(R.id.verify_input);
		verifyInput.setInputType(InputType.TYPE_CLASS_PHONE);

		passwordInput = (EditText) findViewById(R.id.password_input);

		String localMobile = PhoneUtils.getLocalPhoneNumber(this);
		if (localMobile != null && StringUtils.isPhoneNumber(localMobile)) {
			mobileInput.setText(localMobile);
		}

		TextView nameTip = (TextView) findViewById(R.id.nickname_text);
		// Known sex: "1" maps to 1 and male, any other non-zero value to 2 and female, and the
		// picker is hidden but keeps its space.
		if (!sex.equalsIgnoreCase("0")) {
			nameTip.setVisibility(View.VISIBLE);
			String sexTip = ("1".equals(sex)) ? getString(R.string.male) : getString(R.string.female);
			this.sex = "1".equals(sex) ? 1 : 2;
			nameTip.setText(nickname + " " + sexTip);
			findViewById(R.id.select_sex_view).setVisibility(View.INVISIBLE);
		} else {
			nameTip.setVisibility(View.INVISIBLE);
			findViewById(R.id.select_sex_view).setVisibility(View.VISIBLE);
			// manTab and womanTab are looked up only on this branch, and selectSex is reached only
			// from here and from their clicks.
			manTab = (TextView) findViewById(R.id.man_tab);
			manTab.setOnClickListener(this);
			womanTab = (TextView) findViewById(R.id.woman_tab);
			womanTab.setOnClickListener(this);
			selectSex(2);
		}

		authHelper = new MobileBindHelper();
		instance = this;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.cancel_btn) {
			closeActivity();
		} else if (view.getId() == R.id.submit_btn) {
			String mobile = mobileInput.getText().toString();
			String password = passwordInput.getText().toString();
			String code = verifyInput.getText().toString();
			if (MobileBindHelper.validateInput(view.getContext(), mobileInput, verifyInput, passwordInput, mobile,
					code, password, false)) {
				return;
			}
			// The field sex (1 or 2) goes along, and submitButton is the Button handed to the
			// helper, with no separate submit view.
			authHelper.bindMobile(mobile, code, password, sex, submitButton, null, false);
		} else if (view.getId() == R.id.sms_code_btn) {
			final String mobile = mobileInput.getText().toString();
			if (!StringUtils.isPhoneNumber(mobile)) {
				mobileInput.setError(getString(R.string.input_valid_phone));
				mobileInput.requestFocus();
				return;
			}

			final AlertDialogBuilder dialog = new AlertDialogBuilder(this);
			LayoutInflater factory = LayoutInflater.from(this);
			View dialogView = factory.inflate(R.layout.dialog_send_verifycode, null);
			TextView phoneView = (TextView) dialogView.findViewById(R.id.phone_view);
			phoneView.setText(formatPhone(mobile));

			View sendView = dialogView.findViewById(R.id.send_btn);
			sendView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					authHelper.requestSmsCode(mobile, codeButton);
					dialog.dismiss();
				}
			});

			dialog.setView(dialogView).setCancelable(true).show();

		} else if (view.getId() == R.id.protocol_tip) {
			Intent intent = new Intent(this, WebviewActivity.class);
			intent.putExtra("title", getString(R.string.tip_protocol));
			intent.putExtra("url", "https://sample-app.example/agree?format=html");
			startActivity(intent);
		} else if (view.getId() == R.id.man_tab) {
			selectSex(1);
		} else if (view.getId() == R.id.woman_tab) {
			selectSex(2);
		}
	}
}
