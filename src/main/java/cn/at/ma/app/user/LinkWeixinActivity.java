/*
 * Shows the linked Weixin account's saved avatar and the signed-in user's weixinName. The avatar
 * URL from WxAuth decides everything: with none the page stops before touching any view.
 */
package cn.at.ma.app.user;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import cn.at.ma.R;
import cn.at.ma.atclass.MaToolbarActivity;
import cn.at.ma.model.UserInfo2;
import cn.at.ma.util.ImageHelper;
import cn.at.ma.util.StringUtils;

/**
 * 绑定微信页
 *
 */
public class LinkWeixinActivity extends MaToolbarActivity {

	@Override
	protected final boolean usesScrollView() {
		return true;
	}

	@Override
	protected final int getContentLayoutId() {
		return R.layout.activity_link_weixin;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.title_weixin);
		setToolbarTitle(R.string.toolbar_my_detail);

		// The saved avatar URL is used as the avatar image address. Without one, the page
		// keeps its layout defaults.
		String weixinHead = WxAuth.getSavedAvatarUrl();
		if (StringUtils.isBlank(weixinHead)) {
			return;
		}
		
		ImageView avatar = (ImageView) findViewById(R.id.avatar_view);
		TextView nameText = (TextView) findViewById(R.id.nickname_text);
		
		ImageHelper.display(weixinHead, avatar, false);
		// Reached only when an avatar is saved; the name comes from the current UserManager user.
		UserInfo2 userInfo = UserManager.getInstance().getUser();
		nameText.setText(userInfo.weixinName);
	}
}
