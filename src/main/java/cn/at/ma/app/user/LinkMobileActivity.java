/*
 * Shows the bound mobile number and offers two actions, changing the number or changing the
 * password, through one input dialog from DialogUtils. Both actions first post the entered current
 * password to the user password endpoint, and a password change also sends the new one. When the
 * number-change check passes, BindMobileActivity opens in change mode with that password. Its
 * result, under request code 11, updates this page and the MyDetailActivity profile page.
 */
package cn.at.ma.app.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.at.ma.R;
import cn.at.ma.atclass.MaToolbarActivity;
import cn.at.ma.model.UserInfo2;
import cn.at.ma.response.CachedJsonHandler;
import cn.at.ma.util.DialogUtils;
import cn.at.ma.util.HttpHelper;
import cn.at.ma.util.ToastUtils;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 绑定手机页面
 *
 */
public class LinkMobileActivity extends MaToolbarActivity implements
		View.OnClickListener {

	private TextView mobileText;
	private TextView mobileItem;
	private TextView passwordItem;

	@Override
	protected final boolean usesScrollView() {
		return true;
	}

	@Override
	protected final int getContentLayoutId() {
		return R.layout.activity_link_mobile;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.title_bind_mobile);
		setToolbarTitle(R.string.toolbar_my_detail);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		// 已绑定的手机号码
		mobileText = (TextView) findViewById(R.id.mobile_text);

		// 修改手机号
		mobileItem = (TextView) findViewById(R.id.mobile_item);

		// 修改密码
		passwordItem = (TextView) findViewById(R.id.password_item);

		UserInfo2 user = UserManager.getInstance().getUser();
		if (user != null) {
			if (user.isMobileBound()) {
				mobileText.setText(user.mobile);
			} else {
				mobileText.setText(R.string.no_set);
			}
		}

		mobileItem.setOnClickListener(this);
		passwordItem.setOnClickListener(this);
	}

	/**
	 * Set by showEditDialog from the type before the dialog opens: mobile gives a title and no
	 * hint, pwd gives a hint and no title.
	 */
	private String dialogTitle;
	private String dialogHint;

	private void showEditDialog(final String type) {
		if (type == "mobile") {
			dialogTitle = getString(R.string.change_mobile);
			dialogHint = null;
		} else if (type == "pwd") {
			dialogTitle = null;
			dialogHint = getString(R.string.setting_new_pwd_hint);
		}
		// The dialog's typed values are read afterwards from DialogUtils.firstInput and
		// secondInput.
		DialogUtils.showInputDialog(this, dialogTitle, dialogHint, null, "pwd",
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						final String oldPwd = DialogUtils.firstInput;
						String newPwd = DialogUtils.secondInput;
						RequestParams params = new RequestParams();
						params.put("pwd", oldPwd);
						// Every password sent must be at least 6 characters; a rejected one shows
						// a toast and nothing is posted.
						if (isValidPassword(oldPwd)) {
							if (type == "pwd") {
								params.put("new", newPwd);
								if (!isValidPassword(newPwd)) {
									return;
								}
							}
							HttpHelper.asyncPost("https://api.sample-app.example/userpwd",
									params, new CachedJsonHandler() {
										@Override
										protected final void onError(int statusCode,
												String errMsg) {
											ToastUtils
													.showResourceToast(errMsg);
										}

										@Override
										protected final void onJsonSuccess(
												JSONObject responseObj) {
											// A passed check for a number change moves on to
											// binding the new number, carrying the checked
											// password as the change-mode password.
											if (type == "mobile") {
												Intent intent = new Intent(
														getBaseContext(),
														BindMobileActivity.class);
												intent.putExtra("change", true);
												intent.putExtra("pwd", oldPwd);
												startActivityForResult(intent,
														11);
											} else {
												ToastUtils
														.showErrorToast(responseObj);
											}
										}
									});
						}
					}
				});
	}

	/**
	 * Fewer than 6 characters, e.g. "abc12", shows the invalid-password toast and returns false; 6
	 * or more returns true.
	 */
	public static boolean isValidPassword(String password) {
		if (password.length() < 6) {
			ToastUtils.showToast(R.string.input_valid_pwd);
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.mobile_item:
			showEditDialog("mobile");
			break;
		case R.id.password_item:
			showEditDialog("pwd");
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		MyDetailActivity activity = MyDetailActivity.getInstance();
		// Request code 11 matches the BindMobileActivity start above; its phone extra is the new
		// number, and the profile page re-reads the user from UserManager and redraws.
		if (requestCode == 11 && resultCode == RESULT_OK) {
			String mobile = data.getStringExtra("phone");
			mobileText.setText(mobile);
			activity.user = activity.userManager.getUser();
			activity.refresh();
		}
	}
}
