/*
 * Profile page that shows the current user's rank, sex, location, Weixin name, masked mobile
 * number and ID card status, and sends each row to the page that views or sets it. refresh draws
 * everything from the user field. onCreate calls it, and onResume, when UserManager holds a
 * different user, re-reads the user and calls it. onActivityResult does the same for request codes
 * 9, 10 and 12, which cover binding a mobile, entering an ID card and choosing a sex.
 * LinkMobileActivity also redraws this page through getInstance, and each click disables its row
 * for 800 ms.
 */
package cn.at.ma.app.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.at.ma.AppConfig;
import cn.at.ma.R;
import cn.at.ma.atclass.MaToolbarActivity;
import cn.at.ma.model.UserInfo2;
import cn.at.ma.util.FormatUtils;
import cn.at.ma.util.StringUtils;
import cn.at.ma.settings.location.LocationHelper;

public class MyDetailActivity extends MaToolbarActivity implements View.OnClickListener {
	protected TextView sexView;
	protected Handler handler;

	/**
	 * user is read at construction and changes only where it is reassigned below; refresh itself
	 * never re-reads it.
	 */
	protected UserManager userManager = UserManager.getInstance();
	protected UserInfo2 user = userManager.getUser();

	protected TextView rankView;
	protected TextView weixinView;
	protected TextView walletView;
	protected TextView mobileView;
	protected TextView idcView;
	protected TextView locationView;
	protected View sexRow;
	protected View levelRow;
	protected ImageView sexIcon;
	protected ImageView badgeView;

	/**
	 * Set in onCreate to the latest created page; LinkMobileActivity reads it through getInstance
	 * after a number change.
	 */
	protected static MyDetailActivity instance;

	protected static MyDetailActivity getInstance() {
		return instance;
	}

	@Override
	protected final boolean usesScrollView() {
		return true;
	}

	@Override
	protected final int getContentLayoutId() {
		return R.layout.activity_my_detail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.mine_detail_title);

		// 性别
		sexRow = findViewById(R.id.my_sex_row);
		sexRow.setOnClickListener(this);

		levelRow = findViewById(R.id.my_badge_row);
		levelRow.setOnClickListener(this);
		// Starts disabled, so the badge row takes no clicks unless something enables it.
		levelRow.setEnabled(false);

		// 等级
		findViewById(R.id.my_level_row).setOnClickListener(this);

		// 钱包
		View viewWallet = findViewById(R.id.go_to_wallet);
		viewWallet.setOnClickListener(this);

		// 微信登录
		View viewWeixin = findViewById(R.id.go_to_weixin);
		viewWeixin.setOnClickListener(this);

		// 绑定手机
		View viewMobile = findViewById(R.id.go_to_mobile);
		viewMobile.setOnClickListener(this);

		// 绑定身份证
		View viewIdc = findViewById(R.id.go_to_idc);
		viewIdc.setOnClickListener(this);

		rankView = (TextView) findViewById(R.id.my_name_text);
		sexView = (TextView) findViewById(R.id.my_sex_text);
		locationView = (TextView) findViewById(R.id.my_location_text);
		weixinView = (TextView) findViewById(R.id.level_text);
		walletView = (TextView) findViewById(R.id.go_to_wallet);
		mobileView = (TextView) findViewById(R.id.my_mobile_text);
		idcView = (TextView) findViewById(R.id.auth_type_text);

		sexView = (TextView) findViewById(R.id.my_sex_text);
		sexIcon = (ImageView) findViewById(R.id.my_sex_icon);
		badgeView = (ImageView) findViewById(R.id.my_badge_view);
		badgeView.setVisibility(View.GONE);

		// Right padding of 10 scaled by screen density, e.g. density 2 gives 20 px.
		locationView.setPadding(0, 0, (int) (10 * AppConfig.density), 0);

		handler = new Handler();
		instance = this;
		refresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A WeChat sign-in while away (linking the account) replaces the user: show the current one. onCreate has
		// shown the first, so an unchanged user is not shown (nor its address looked up) again.
		if (user != userManager.getUser()) {
			user = userManager.getUser();
			refresh();
		}
	}

	protected final void refresh() {
		// With no user nothing is drawn and the layout defaults stay.
		if (user != null) {
			rankView.setText(FormatUtils.getRankRes(user.score));

			// 1 is male, 2 female, any other value not set; a set sex hides the marker icon and
			// disables the row so it cannot be chosen again.
			sexView.setText(user.sex == 1 ? R.string.male : user.sex == 2 ? R.string.female : R.string.no_set);
			if (user.sex == 1 || user.sex == 2) {
				sexIcon.setVisibility(View.GONE);
				sexView.setPadding(0, 0, (int) (10 * AppConfig.density), 0);
				findViewById(R.id.my_sex_row).setEnabled(false);
			} else {
				sexIcon.setImageResource(R.drawable.icon_mark_grey);
				findViewById(R.id.my_sex_row).setEnabled(true);
			}

			// 位置
			LocationHelper.showAddress(this, locationView, user.latitude, user.longitude);

			if (user.isWeixinBound()) {
				weixinView.setText(user.weixinName);
			} else {
				weixinView.setText(R.string.no_set);
			}

			if (user.isMobileBound()) {
				String mobile = user.mobile;
				if (!StringUtils.isBlank(mobile)) {
					// Masks characters 3 to 6, e.g. "12345678901" shows "123****8901".
					mobile = new StringBuilder(mobile).replace(3, 7, "****")
							.toString();
				} else {
					mobile = "";
				}
				mobileView.setText(mobile);
			} else {
				mobileView.setText(R.string.no_set);
			}

			if (user.isIdCardVerified()) {
				String idc = user.idCard;
				if (!StringUtils.isBlank(idc)) {
					// Masks characters 14 to 17, the last four of an 18-character number.
					idc = new StringBuilder(idc).replace(14, 18, "****")
							.toString();
				} else {
					idc = "";
				}
				idcView.setText(idc);
			} else {
				// Entered but unverified shows the pending status text; nothing entered shows not
				// set.
				if (!StringUtils.isBlank(user.idCard)) {
					idcView.setText(R.string.identy_staute_no);
				} else {
					idcView.setText(R.string.no_set);
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 9:
			if (resultCode == RESULT_OK) {
				user = userManager.getUser();
				refresh();
			}
			break;
		case 10:
			if (resultCode == RESULT_OK) {
				// The ID card page returns idc and name extras; both are written through
				// updateField before the user is re-read.
				String idc = data.getStringExtra("idc");
				userManager.updateField("idc", idc);
				String name = data.getStringExtra("name");
				userManager.updateField("name", name);
				user = userManager.getUser();
				refresh();
			}
			break;
		case 12:
			if (resultCode == RESULT_OK) {
				sexRow.setEnabled(false);
				// The sex page returns sex as a string: 1 shows male and any other parsed value
				// female. The row is locked at once, then refresh redraws from the stored user.
				int sex = Integer.parseInt(data.getStringExtra("sex"));
				sexView.setText(sex == 1 ? R.string.male : R.string.female);
				sexIcon.setImageResource(R.drawable.icon_mark_grey_change);
				user = userManager.getUser();
				refresh();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(final View view) {
		// Disabled to absorb repeated taps; the posted runnable re-enables it 800 ms later
		// whichever branch ran.
		view.setEnabled(false);
		switch (view.getId()) {
		case R.id.my_sex_row:
			startActivityForResult(new Intent(this, UserSexActivity.class), 12);
			break;
		case R.id.my_level_row:
			startActivity(new Intent(this, UserLevelActivity.class));
			break;
		case R.id.go_to_wallet:
			// The wallet needs a linked Weixin account; without one the Weixin sign-in starts, and
			// onResume redraws once it replaces the user.
			if (user != null) {
				if (user.isWeixinBound()) {
					startActivity(new Intent(this, MyWalletActivity.class));
				} else {
					UserManager.startWeChatLogin(this);
					refresh();
				}

			}
			break;
		case R.id.go_to_weixin:
			if (user != null) {
				if (user.isWeixinBound()) {
					startActivity(new Intent(this, LinkWeixinActivity.class));
				} else {
					UserManager.startWeChatLogin(this);
					refresh();
				}
			}
			break;
		case R.id.go_to_mobile:
			if (user != null) {
				if (user.isMobileBound()) {
					startActivity(new Intent(this, LinkMobileActivity.class));
				} else {
					Intent intent = new Intent(this, BindMobileActivity.class);
					intent.putExtra("change", false);
					intent.putExtra("pwd", "");
					// No mobile yet: open binding in first-bind mode with an empty password; a
					// RESULT_OK under code 9 re-reads the user and redraws.
					startActivityForResult(intent, 9);
				}
			}
			break;
		case R.id.go_to_idc:
			if (user != null) {
				// Any entered ID card number, verified or not, opens the view page; only with none
				// does the entry page open under code 10.
				if (user.isIdCardVerified() || !StringUtils.isBlank(user.idCard)) {
					startActivity(new Intent(this, LinkIDCActivity.class));
				} else {
					startActivityForResult(new Intent(this,
							BindIDCActivity.class), 10);
				}
			}
			break;
		}

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.setEnabled(true);
			}
		}, 800);
	}
}
