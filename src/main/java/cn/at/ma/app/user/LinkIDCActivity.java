/*
 * Shows the signed-in user's ID card number and real name from UserManager, with an icon and label
 * chosen by isIdCardVerified; with no user the page keeps its layout defaults.
 */
package cn.at.ma.app.user;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import cn.at.ma.R;
import cn.at.ma.atclass.MaToolbarActivity;
import cn.at.ma.model.UserInfo2;

/**
 * 绑定身份证号码页
 * 
 */
public class LinkIDCActivity extends MaToolbarActivity {
	@Override
	protected final boolean usesScrollView() {
		return true;
	}

	@Override
	protected final int getContentLayoutId() {
		return R.layout.activity_link_idc;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.mine_idc);
		setToolbarTitle(R.string.toolbar_my_detail);

		UserInfo2 userInfo = UserManager.getInstance().getUser();
		if (userInfo == null) {
			return;
		}

		ImageView authIcon = (ImageView) findViewById(R.id.auth_icon);
		TextView authTypeText = (TextView) findViewById(R.id.auth_type_text);
		TextView idcText = (TextView) findViewById(R.id.idc_text);
		TextView nameText = (TextView) findViewById(R.id.real_name_text);
		
		idcText.setText(userInfo.idCard);
		nameText.setText(userInfo.realName);

		// Verified shows the check icon and the proved label; anything else, including an entered
		// but unverified number, shows the unchecked icon and the unfinished label.
		if (userInfo.isIdCardVerified()) {
			authIcon.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_check_idc));
			authTypeText.setText(getString(R.string.proved_true_name));
		} else {
			authIcon.setImageDrawable(getResources().getDrawable(
					R.drawable.uncheck_name));
			authTypeText.setText(getString(R.string.proved_not_finished));
		}
	}
}
