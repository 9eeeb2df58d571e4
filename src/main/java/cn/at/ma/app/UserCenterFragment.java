/*
 * Runs the user-center screen, switching between a logged-out panel and a user panel with profile,
 * counters, verification icons and links to the user's lists. onCreateView inflates the layout,
 * clears the saved WeChat session and calls showUserPanel(null), which shows the user panel and
 * requests userdetail through UserDetailCallback. refreshUserInfo then fills the views from
 * UserManager's user. WeChat login starts in startWeChatLogin, and UserManager reports the result
 * to onResult; code 0 posts the token and location to userlogin through LoginCallback. The
 * fragment listens to PushDispatcher and UserManager from onCreate to onDestroy, and push messages
 * refresh the unread badge on "my ask".
 */
package cn.at.ma.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.at.ma.MaApplication;
import cn.at.ma.R;
import cn.at.ma.model.UserInfo2;
import cn.at.ma.app.preference.PreferenceActivity;
import cn.at.ma.app.receiver.PushDispatcher;
import cn.at.ma.app.receiver.RepoListener;
import cn.at.ma.app.user.UserManager;
import cn.at.ma.app.user.UserListener;
import cn.at.ma.app.user.MobileAuthActivity;
import cn.at.ma.app.user.MobileLoginActivity;
import cn.at.ma.app.user.MyDetailActivity;
import cn.at.ma.app.user.WxAuth;
import cn.at.ma.util.FormatUtils;
import cn.at.ma.util.HttpHelper;
import cn.at.ma.util.ImageHelper;
import cn.at.ma.util.AppPrefs;
import cn.at.ma.util.StringUtils;
import cn.at.ma.util.ToastUtils;
import cn.at.ma.settings.location.LocationHelper;
import cn.at.ma.settings.location.LocationInfo;

import com.igexin.sdk.PushManager;
import com.loopj.android.http.RequestParams;
import com.readystatesoftware.viewbadger.BadgeView;

/**
 * @ClassName：UserCenterFragment
 * @Description: 用户中心界面
 */
public class UserCenterFragment extends Fragment 
		implements View.OnClickListener,RepoListener,UserListener {
	
	/**
	 * Assigned by every constructor call, so getInstance returns the most recently constructed
	 * fragment. Nothing in this class sets it back to null.
	 */
	private static UserCenterFragment instance = null;

	Handler handler = new Handler();
	
	public UserCenterFragment() {
		instance = this;
	}
	
	public static UserCenterFragment getInstance() {
		return instance;
	}
	
	private ImageView avatarView;
	private TextView nicknameView; //昵称
	private TextView addressView; //住址
	
	private TextView leiFengView;
	private TextView bangView;
	private TextView qiuView;
	private TextView xinView;
	private TextView zanView;
	/**
	 * Set to true only by onLoginSuccess; bindMobileIfNeeded does nothing while it is false.
	 */
	private boolean loggedIn = false;
	private ProgressDialog progressDialog;
	
	/**
	 * Any earlier dialog is cancelled first, so only one login dialog is shown at a time. The
	 * final true makes the progress indeterminate.
	 */
	private void showLoginProgress() {
		if (progressDialog != null) {
			progressDialog.cancel();
		}
		progressDialog = ProgressDialog.show(
				getActivity(), this.getString(R.string.waiting),
				this.getString(R.string.logining), true);
	}

	final void dismissLoginProgress() {
		if (progressDialog != null) {
			progressDialog.cancel();
		}
	}
	
	/**
	 * The views are looked up on the first call after each onCreateView, while nicknameView is null. rootView
	 * from onCreateView must exist by then.
	 */
	final void refreshUserInfo() {
		if (nicknameView == null) {
			avatarView = (ImageView) rootView
					.findViewById(R.id.iv_head);
			nicknameView = (TextView) rootView
					.findViewById(R.id.nickname);
			addressView = (TextView) rootView
					.findViewById(R.id.address);
			leiFengView = (TextView) rootView.findViewById(R.id.leifeng);
			bangView = (TextView) rootView.findViewById(R.id.bang);
			qiuView = (TextView) rootView.findViewById(R.id.qiu);
			xinView = (TextView) rootView.findViewById(R.id.xin);
			zanView = (TextView) rootView.findViewById(R.id.zan);
		}
		// With no user, only the preference link and the badge below are set up. Text, counters
		// and icons keep whatever they showed before.
		final UserInfo2 user = UserManager.getInstance().getUser();
		if (user != null) {
			// Shows the nickname, or the masked mobile number when there is no nickname.
			nicknameView.setText(StringUtils.isNotEmpty(user.nickname) ? user.nickname : FormatUtils.maskPhone(user.mobile));
			
			LocationHelper.showAddress(getActivity(), addressView, user.latitude, user.longitude);
			
			// Avatar order: the WeChat head image, then the server's avatarUrl (saved for later),
			// then the saved URL, then an icon chosen by user type.
			if (WxAuth.wxUser != null && !StringUtils.isEmpty(WxAuth.wxUser.headImgUrl)) {
				ImageHelper.display(WxAuth.toAvatarUrl(WxAuth.wxUser.headImgUrl), avatarView, false);
			} else if (user.avatarUrl != null) {
				WxAuth.saveAvatarUrl(user.avatarUrl);
				ImageHelper.display(user.avatarUrl, avatarView, false);
			} else {
				String imgurl = WxAuth.getSavedAvatarUrl();
				if (imgurl != null) {
					ImageHelper.display(imgurl, avatarView, false);
				} else {
					avatarView.setImageResource(FormatUtils.getSecondaryIconForType(user.type));
				}
			}
			
			leiFengView.setText(FormatUtils.getRankRes(user.score));
			// Ints are turned into strings first, because TextView.setText(int) would read the
			// number as a resource id.
			bangView.setText(""+user.repoDoneCount);
			qiuView.setText(""+user.postCount);
			xinView.setText(""+user.score);
			zanView.setText(""+user.zan);
			
			// These links only get a listener when a user is present.
			rootView.findViewById(R.id.v_detail).setOnClickListener(this);
			rootView.findViewById(R.id.my_ask).setOnClickListener(this);
			rootView.findViewById(R.id.my_reply).setOnClickListener(this);
			rootView.findViewById(R.id.my_mark).setOnClickListener(this);
			rootView.findViewById(R.id.my_box).setOnClickListener(this);
			
			if (user.isWeixinBound()) {
				rootView.findViewById(R.id.iv_weixin).setVisibility(
						View.VISIBLE);
			} else {
				rootView.findViewById(R.id.iv_weixin).setVisibility(View.GONE);
			}
			if (user.isMobileBound()) {
				rootView.findViewById(R.id.iv_mobile)
						.setVisibility(View.VISIBLE);
			} else {
				rootView.findViewById(R.id.iv_mobile).setVisibility(View.GONE);
			}
			if (user.isIdCardVerified()) {
				rootView.findViewById(R.id.iv_idc)
						.setVisibility(View.VISIBLE);
			} else {
				rootView.findViewById(R.id.iv_idc).setVisibility(View.GONE);
			}
		}
		
		rootView.findViewById(R.id.v_preference).setOnClickListener(this);
		
		// Each call makes a new BadgeView on the my_ask view and replaces the field.
		badgeView = new BadgeView(getActivity(), rootView.findViewById(R.id.my_ask));
		refreshMessageBadge();
		bindPushAlias();
	}
	private BadgeView badgeView = null;
	/**
	 * Does nothing until refreshUserInfo has created badgeView. A count above zero shows that
	 * number at badge position 7; zero hides the badge. Exceptions are printed and ignored.
	 */
	private void refreshMessageBadge() {
		try {
			if (badgeView != null) {
				if (PushDispatcher.getUnreadCount() > 0) {
					badgeView.setBadgePosition(7);
					badgeView.setText(""+PushDispatcher.getUnreadCount());
					badgeView.show();
				} else {
					badgeView.hide();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * WxAuth.wxToken must be set. lat/lng and x/y are sent only when a last location is known.
	 */
	private void loginToServer() {
		RequestParams params = new RequestParams();
        params.put("atoken", WxAuth.wxToken.accessToken);
        params.put("oid", WxAuth.wxToken.openId);
        
        LocationInfo position = LocationHelper.getLocationInfo();
		if (position != null) {
			params.put("lat", position.location.getLatitude());
			params.put("lng", position.location.getLongitude());
			params.put("x", position.point.getX());
			params.put("y", position.point.getY());
		}
        
        // Any answer, success or failure, goes to LoginCallback, which gets this fragment.
        HttpHelper.asyncPost("https://api.sample.example/userlogin", params
				, new LoginCallback(this));
	}

	/**
	 * Uses the WeChat user's phone as the push alias, or else the account's mobile. When neither
	 * is known, no alias is bound.
	 */
	private void bindPushAlias() {
		if (WxAuth.wxUser != null && WxAuth.wxUser.phone != null) {
			PushManager.getInstance().bindAlias(MaApplication.getInstance(), WxAuth.wxUser.phone);
		} else if (UserManager.getInstance().getUser() != null && UserManager.getInstance().getUser().mobile != null) {
			PushManager.getInstance().bindAlias(MaApplication.getInstance(), UserManager.getInstance().getUser().mobile);
		}
	}

	final void openMobileLogin() {
		Intent signup = new Intent(getActivity(), MobileLoginActivity.class);
		getActivity().startActivity(signup);
	}

	private void openMyDetail() {
		Intent intent = new Intent(getActivity(), MyDetailActivity.class);
		getActivity().startActivity(intent);
	}

	private void onLoginSuccess() {
		loggedIn = true;
		loginToServer();
	}

	/**
	 * Acts only after a WeChat login succeeded in this fragment. It asks for a mobile number when
	 * the account has none and the WeChat user has a nickname.
	 */
	final void bindMobileIfNeeded() {
		if (loggedIn) {
			if (UserManager.getInstance().getUser() != null && StringUtils.isEmpty(UserManager.getInstance().getUser().mobile)) {
				// 需要重新绑定手机
				if (WxAuth.wxUser != null && StringUtils.isNotEmpty(WxAuth.wxUser.nickname)) {
					ToastUtils.showToastWithDuration(this.getString(
							R.string.msg_bind_mobieno_please, WxAuth.wxUser.nickname), 1);
					openMobileAuth(WxAuth.wxUser.nickname, WxAuth.wxUser.sex);
				}
			}
		}
	}

	/**
	 * Code 0 returns before dismissLoginProgress, so the dialog stays up while the server login
	 * runs. Code -2 only dismisses the dialog. Any other code toasts a message and shows the
	 * logged-out view. Without a detail, 400 gives the network-error text followed by "400", and
	 * 500 gives the server-error text followed by "500".
	 */
	@Override
	public void onResult(int code, String detail) {
		switch (code) {
		case 0: //登录成功
			onLoginSuccess();
			return;
		case -2:
			break;
		default: //错误
			if (detail == null) {
				if (code == 400) {
					detail = new StringBuilder(
							this.getString(R.string.load_network_error))
							.append(code).toString();
				} else {
					detail = new StringBuilder(
							this.getString(R.string.load_server_error))
							.append(code).toString();
				}
			}
			ToastUtils.showToastWithDuration(detail, 1);
			showLogoutView();
			break;
		}
		dismissLoginProgress();
	}
	
	/**
	 * sex is sent only together with a non-null nickname.
	 */
	public void openMobileAuth(String nickname, String sex) {
		Intent signup = new Intent(getActivity(), MobileAuthActivity.class);
		if (nickname != null) {
			signup.putExtra("nickname", nickname);
			signup.putExtra("sex", sex);
		}
		getActivity().startActivity(signup);
	}
	
	@Override
	public boolean handle(String s) {
		refreshMessageBadge();
		return false;
	}
	
	@Override
	public void onLogout() {
		// 切换成登出
		userCenterView.setVisibility(View.GONE);
		logoutView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onMobileSignIn(String mobile, String avatarUrl) {
		showUser(avatarUrl);
	}
	
	public void showLogoutView() {
		//切换成登出界面
		userCenterView.setVisibility(View.GONE);
		logoutView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The dialog opens after the WeChat login starts; onResult is where it gets dismissed or kept.
	 */
	public void startWeChatLogin() {
		UserManager.startWeChatLogin(this.getActivity());
		showLoginProgress();
	}
	
	final void showUser(String avatarUrl) {
		showUserPanel(avatarUrl);
	}

	/**
	 * Set in onCreateView. refreshUserInfo and the other view lookups need it to exist first.
	 */
	private View rootView;
	private View logoutView;
	private View userCenterView;
	
	/**
	 * avatarUrl is passed to UserDetailCallback together with this fragment.
	 */
	private void loadUserDetail(final String avatarUrl) {
		HttpHelper.asyncGet("https://api.sample.example/userdetail", null, new UserDetailCallback(this, avatarUrl));
	}
	/**
	 * The argument is passed straight to loadUserDetail as its avatarUrl.
	 */
	private void showUserPanel(String avatarUrl) {
		userCenterView.setVisibility(View.VISIBLE);
		logoutView.setVisibility(View.GONE);
		
		loadUserDetail(avatarUrl); 
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragm_user_center, container,
				false);
		// Resetting this makes refreshUserInfo look up every view again in the new rootView,
		// instead of writing to views from an older layout.
		nicknameView = null;

		logoutView = rootView.findViewById(R.id.logout_view);
		userCenterView = rootView.findViewById(R.id.user_center_view);

		((View) rootView.findViewById(R.id.wx_login))
				.setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.wx_login).setOnClickListener(
				new WxLoginClickListener(this));
		rootView.findViewById(R.id.mobile_login).setVisibility(
				View.VISIBLE);
		rootView.findViewById(
				R.id.mobile_login).setOnClickListener(
				new MobileLoginClickListener(this));

		// This initial state lasts only until showUserPanel(null) below, which makes the user
		// panel visible and sends the detail request each time the view is created.
		userCenterView.setVisibility(View.INVISIBLE);
		logoutView.setVisibility(View.VISIBLE);
		if (AppPrefs.getInstance().isFirstLaunch()) {
			AppPrefs.getInstance().markFirstLaunchDone();
		}
		// 清空之前保存的session
		WxAuth.clearSession();
		showUserPanel(null);
		return rootView;
	}
	
	@Override
	public void onClick(View v) {
		// "repo", "post" and "mark" are the only list types MyListActivity accepts; it finishes on
		// any other value.
		if (v.getId() == R.id.my_reply) {
			Intent i = new Intent(getActivity(), MyListActivity.class);
			i.putExtra("list_type", "repo");
			getActivity().startActivity(i);
		} else if (v.getId() == R.id.my_ask) {
			Intent i = new Intent(getActivity(), MyListActivity.class);
			i.putExtra("list_type", "post");
			getActivity().startActivity(i);
		} else if (v.getId() == R.id.my_mark) {
			Intent i = new Intent(getActivity(), MyListActivity.class);
			i.putExtra("list_type", "mark");
			getActivity().startActivity(i);
		} else if (v.getId() == R.id.my_box) {
			Intent i = new Intent(getActivity(), MyBoxActivity.class);
			getActivity().startActivity(i);
		} else if (v.getId() == R.id.v_preference) {
			Intent intent = new Intent(getActivity(), PreferenceActivity.class);
			getActivity().startActivity(intent);
		} else if (v.getId() == R.id.v_detail) {
			openMyDetail();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Paired with the removals in onDestroy, so push and login events reach this fragment for
		// its whole lifetime, even while it has no view.
		PushDispatcher.addRepoListener(this);
		UserManager.getInstance().addListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		PushDispatcher.removeRepoListener(this);
		UserManager.getInstance().removeListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The unread count may have changed while the screen was away, so the badge is refreshed
		// on every resume.
		refreshMessageBadge();
	}

}
