/*
 * Shows the signed-in user's profile, counters, verification icons and unread badges, and handles
 * WeChat and mobile sign-in results. onCreateView wires the login buttons and calls
 * loadUserDetail, which fetches the user detail (cached copy first, then the network), stores it
 * in UserManager and calls updateProfile. updateProfile binds the views on its first call and
 * fills them from userManager.getUser(). On success code 0, onResult posts the WeChat token to the
 * login endpoint and then reloads the detail with an avatar URL taken from the reply. The loggedIn
 * flag set there is consumed once by promptMobileAuth. Badge and counter refreshes are smaller
 * requests that update single user fields and then redraw only the badges or counts.
 */
package cn.at.ma.app;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.at.ma.AppConfig;
import cn.at.ma.MaApplication;
import cn.at.ma.R;
import cn.at.ma.model.UserInfo2;
import cn.at.ma.app.preference.PreferenceActivity;
import cn.at.ma.app.receiver.PushDispatcher;
import cn.at.ma.app.receiver.RepoListener;
import cn.at.ma.app.user.MobileAuthActivity;
import cn.at.ma.app.user.MobileLoginActivity;
import cn.at.ma.app.user.MyChnActivity;
import cn.at.ma.app.user.MyDetailActivity;
import cn.at.ma.app.user.MyListActivity;
import cn.at.ma.app.user.MyMsgActivity;
import cn.at.ma.app.user.UserListener;
import cn.at.ma.app.user.UserManager;
import cn.at.ma.app.user.WxAuth;
import cn.at.ma.atclass.PullScrollView;
import cn.at.ma.atclass.ScrollListener;
import cn.at.ma.response.CachedJsonHandler;
import cn.at.ma.settings.location.LocationHelper;
import cn.at.ma.settings.location.LocationInfo;
import cn.at.ma.util.AppPrefs;
import cn.at.ma.util.DialogUtils;
import cn.at.ma.util.FormatUtils;
import cn.at.ma.util.HttpHelper;
import cn.at.ma.util.ImageHelper;
import cn.at.ma.util.StringUtils;
import cn.at.ma.util.ToastUtils;
import cn.at.ma.util.ViewUtils;

import com.igexin.sdk.PushManager;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public final class ProfileFragment extends android.support.v4.app.Fragment
        implements View.OnClickListener, RepoListener, UserListener, ScrollListener {

    /**
     * Used only by onClick, to re-enable a clicked view after its 800 ms lockout.
     */
    private Handler            handler         = new Handler();
    ImageView                  msgEntry, prefEntry;
    /**
     * Snapshot of userManager.getUser() taken on each updateProfile. While it is null,
     * updateBadges, updateCounts and refreshLocation do nothing.
     */
    UserInfo2                  userInfo;
    private View               contentView, loadingView;
    UserManager                userManager    = UserManager.getInstance();
    /**
     * Apart from rootView, contentView and loadingView, the view fields are bound lazily in
     * updateProfile, so they stay null until the first detail callback arrives.
     */
    View                       rootView, bannerView, headerSpacer;
    TextView                   nicknameText, locationText;
    PullScrollView             scrollView;
    ImageView                  scrollHeader;
    TextView                   rankText, postsText, repoText, scoreText, zanText, postListButton, repoListButton, markListButton, pushListButton;
    ImageView                  avatarView, wechatIcon, mobileIcon, idcIcon;
    ImageView                  postBadge, repoBadge, markBadge, pushBadge, msgBadge, boxBadge;
    /**
     * Set by onResult on WeChat success and cleared by promptMobileAuth, so the mobile-auth prompt
     * runs at most once per login.
     */
    boolean                    loggedIn        = false;
    /**
     * Navigation bar height, or 0 without one, set in onCreateView. It is used both as bottom
     * padding for the content and as the banner height.
     */
    int                        bottomInset;
    /**
     * Holds the most recently constructed fragment, whether or not it is attached.
     */
    private static ProfileFragment instance;

    public ProfileFragment() {
        instance = this;
    }

    /**
     * After WeChat login, prompt for mobile authentication
     */
    private void promptMobileAuth() {
        if (loggedIn && userManager.getUser() != null) {
            // Once per login: later reloads do not ask again.
            loggedIn = false;
            // The prompt appears only when the loaded user has no mobile and the WeChat user has a
            // non-blank nickname.
            if (StringUtils.isBlank(userManager.getUser().mobile) && WxAuth.wxUser != null &&
                    StringUtils.isNotBlank(WxAuth.wxUser.nickname)) {
                final String nickname = WxAuth.wxUser.nickname;
                final String gender   = WxAuth.wxUser.sex;
                Intent intent = new Intent(getActivity(), MobileAuthActivity.class);
                if (nickname != null) {
                    intent.putExtra("nickname", nickname);
                    intent.putExtra("sex", gender);
                }
                getActivity().startActivity(intent);
                // The toast is delayed 800 ms so it shows over the newly started auth screen. It
                // reads WxAuth.wxUser again when it runs, not the captured nickname.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToastWithDuration(getString(R.string.text_wx_signed_in, new Object[]{WxAuth.wxUser.nickname}), Toast.LENGTH_LONG);
                    }
                }, 800);
            }
        }
    }

    /**
     * Rewrites only the four counter texts from the userInfo held since the last updateProfile.
     * For example, postDoneCount 3 and postCount 5 show "3/5".
     */
    private void updateCounts() {
        if (userInfo != null) {
            postsText.setText(userInfo.postDoneCount + "/" + userInfo.postCount);
            repoText.setText(userInfo.repoDoneCount + "/" + userInfo.repoCount);
            scoreText.setText(userInfo.score + "");
            zanText.setText(userInfo.zan + "");
        }
    }

    public static ProfileFragment getInstance() { return instance; }
    /**
     * avatarUrl is null from onCreateView, built from the login reply by onResult, or passed in by
     * onMobileSignIn.
     */
    private void loadUserDetail(final String avatarUrl) {
        loadingView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
        // Cached data can render first and the network result then overwrites it. Only the network
        // result stores avatarUrl as the saved avatar and may prompt for mobile authentication. A
        // loaded user, or a failure, reveals the content again.
        HttpHelper.asyncGet("https://api.example/userdetail", null, new CachedJsonHandler() {
            @Override
            protected String getCacheKey() { return "https://api.example/userdetail"; }

            @Override
            protected void onJsonSuccess(JSONObject data) {
                // setUser must come before updateProfile, which reads the user back from
                // userManager rather than from this callback.
                userManager.setUser(UserInfo2.fromJson(data));
                showContent();
                if (avatarUrl != null) userManager.saveAvatarUrl(avatarUrl);
                try {
                    updateProfile();
                    promptMobileAuth();
                } catch (Exception e) { e.printStackTrace(); }
            }

            @Override
            protected void onError(int code, String msg) { showContent(); }

            @Override
            protected void onCacheLoaded(JSONObject data) {
                userManager.setUser(UserInfo2.fromJson(data));
                showContent();
                // Cached data never prompts for mobile authentication or saves an avatar URL.
                try { updateProfile(); } catch (Exception e) { e.printStackTrace(); }
            }
        });
    }

    /**
     * Update user profile.
     */
    private void updateProfile() {
        // bind the views on first use
        if (nicknameText == null) {
            scrollView = (PullScrollView) rootView.findViewById(R.id.pull_scroll_view);
            scrollHeader = (ImageView) rootView.findViewById(R.id.background_img);
            bannerView = rootView.findViewById(R.id.uc_footer);
            headerSpacer = rootView.findViewById(R.id.stat_bar);
            avatarView = (ImageView) rootView.findViewById(R.id.button_avatar);
            nicknameText = (TextView) rootView.findViewById(R.id.nickname);
            locationText = (TextView) rootView.findViewById(R.id.address);
            rankText = (TextView) rootView.findViewById(R.id.leifeng);
            postsText = (TextView) rootView.findViewById(R.id.bang);
            repoText = (TextView) rootView.findViewById(R.id.qiu);
            scoreText = (TextView) rootView.findViewById(R.id.xin);
            zanText = (TextView) rootView.findViewById(R.id.zan);
            postListButton = (TextView) rootView.findViewById(R.id.button_post_list);
            repoListButton = (TextView) rootView.findViewById(R.id.button_repo_list);
            markListButton = (TextView) rootView.findViewById(R.id.button_mark_list);
            pushListButton = (TextView) rootView.findViewById(R.id.button_push_list);
            wechatIcon = (ImageView) rootView.findViewById(R.id.iv_wechat);
            mobileIcon = (ImageView) rootView.findViewById(R.id.iv_mobile);
            idcIcon = (ImageView) rootView.findViewById(R.id.iv_idc);
            msgEntry = (ImageView) rootView.findViewById(R.id.button_msg);
            prefEntry = (ImageView) rootView.findViewById(R.id.button_pref);
            postBadge = (ImageView) rootView.findViewById(R.id.unread_post);
            repoBadge = (ImageView) rootView.findViewById(R.id.unread_repo);
            markBadge = (ImageView) rootView.findViewById(R.id.unread_mark);
            pushBadge = (ImageView) rootView.findViewById(R.id.unread_push);
            boxBadge = (ImageView) rootView.findViewById(R.id.unread_box);
            msgBadge = (ImageView) rootView.findViewById(R.id.unread_msg);
        }
        // Views are bound before this null check, so they exist even when no user is loaded.
        userInfo = userManager.getUser();
        // With no user, updateBadges returns at once because userInfo is null, so nothing is
        // drawn.
        if (userInfo == null) { updateBadges(); return; }
        nicknameText.setText(StringUtils.isNotBlank(userInfo.nickname) ? userInfo.nickname : FormatUtils.maskPhone(userInfo.mobile));
        // Keeps 210 dp free for the neighbouring views. For example, a 1080 px screen at density 3
        // allows 1080 - 630 = 450 px.
        nicknameText.setMaxWidth((int) (AppConfig.screenWidth - 210*AppConfig.density));
        LocationHelper.showAddress(getContext(), locationText, userInfo.latitude, userInfo.longitude);
        // Avatar source order is saved avatar, then WeChat head image, then server avatar (which
        // is also saved), then an icon for the user type.
        String cached = WxAuth.getSavedAvatarUrl();
        if (cached != null) ImageHelper.display(cached, avatarView, false);
        else {
            if (WxAuth.wxUser != null && ! StringUtils.isBlank(WxAuth.wxUser.headImgUrl)) {
                String url = WxAuth.toAvatarUrl(WxAuth.wxUser.headImgUrl);
                ImageHelper.display(url, avatarView, false);
            } else if (userInfo.avatarUrl != null) {
                WxAuth.saveAvatarUrl(userInfo.avatarUrl);
                ImageHelper.display(userInfo.avatarUrl, avatarView, false);
            } else {
                avatarView.setImageResource(FormatUtils.getSecondaryIconForType(userInfo.type));
            }
        }
        // Without a navigation bar the banner is hidden. Otherwise its height matches the inset.
        if (bottomInset == 0) {
            bannerView.setVisibility(View.GONE);
        } else {
            ViewUtils.setSize(bannerView, 0, bottomInset);
        }

        scrollView.setPullView(scrollHeader);
        scrollView.setScrollListener(this);

        // The resource value is in dp and applied only between 80 and 160, converted to pixels
        // with rounding. For example, 120 at density 2.0 gives 240.5, truncated to 240. Values
        // outside that range leave the spacer at its layout size.
        int width = getResources().getInteger(R.integer.profile_banner_width);
        if (width >= 80 && width <= 160) {
            width = (int) (0.5f + width*AppConfig.density);
            ViewUtils.setSize(headerSpacer, 0, width);
        }

        // Score is shown twice: as a rank string here and as the raw number in scoreText.
        rankText.setText(FormatUtils.getRankRes(userInfo.score));
        postsText.setText(userInfo.postDoneCount + "/" + userInfo.postCount);
        repoText.setText(userInfo.repoDoneCount + "/" + userInfo.repoCount);
        scoreText.setText(userInfo.score + "");
        zanText.setText(userInfo.zan + "");
        // Setting a listener replaces the previous one, so repeated reloads do not stack handlers.
        avatarView.setOnClickListener(this);

        postListButton.setOnClickListener(this);
        repoListButton.setOnClickListener(this);
        markListButton.setOnClickListener(this);
        pushListButton.setOnClickListener(this);
        rootView.findViewById(R.id.view_subscribe).setOnClickListener(this);

        msgEntry.setOnClickListener(this);
        prefEntry.setOnClickListener(this);

        // Each of the three icons switches between a filled and an empty drawable by its binding
        // or verification state.
        if (userInfo.isWeixinBound()) wechatIcon.setImageResource(R.drawable.ic_verify_1);
        else wechatIcon.setImageResource(R.drawable.ic_verify_0);
        if (userInfo.isMobileBound()) mobileIcon.setImageResource(R.drawable.ic_vip);
        else mobileIcon.setImageResource(R.drawable.ic_vip_0);
        if (userInfo.isIdCardVerified()) idcIcon.setImageResource(R.drawable.ic_expert);
        else idcIcon.setImageResource(R.drawable.ic_expert_0);

        // Tints the avatar gray while pressed. Returning false lets the normal click still reach
        // onClick.
        avatarView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        avatarView.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY); break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        avatarView.clearColorFilter();
                }
                return false;
            }
        });

        updateBadges();
    }

    // init user profile if logged in
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.profile_new, container, false);
        // A view made again (the fragment kept) has its own views bound at the next updateProfile.
        nicknameText = null;
        contentView = rootView.findViewById(R.id.container_content);
        loadingView = rootView.findViewById(R.id.view_loading);
        // Both login buttons are made visible and wired every time the view is created.
        rootView.findViewById(R.id.btn_wxlogin).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.btn_wxlogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserManager.startWeChatLogin(getActivity()); }
        });
        rootView.findViewById(R.id.btn_mobilelogin).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.btn_mobilelogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MobileLoginActivity.class);
                getActivity().startActivity(intent);
            }
        });

        // bottomInset is computed here, before loadUserDetail, because updateProfile reads it to
        // size the banner.
        bottomInset = AppConfig.hasNavigationBar ? AppConfig.navigationBarHeight : 0;
        loadingView.setVisibility(View.INVISIBLE);
        contentView.setVisibility(View.VISIBLE);
        contentView.setPadding(0, 0, 0, bottomInset);

        // Only records that the first launch has happened; nothing else here depends on it.
        if (AppPrefs.getInstance().isFirstLaunch()) { // first time
            AppPrefs.getInstance().markFirstLaunchDone();
        }

        // Runs before loadUserDetail, whose callbacks read WxAuth state through updateProfile.
        WxAuth.restoreSession();
        loadUserDetail(null);
        return rootView;
    }

    /**
     * Code 0 is a successful WeChat authorization, -2 is ignored, and any other code shows an
     * error toast and reveals the content.
     */
    @Override
    public void onResult(int resultCode, String msg) {
        switch (resultCode) {
            case 0:
                // Set before the request so that the loadUserDetail triggered by the reply can
                // show the mobile-auth prompt.
                loggedIn = true;
                RequestParams params = new RequestParams();
                params.put("atoken", WxAuth.wxToken.accessToken);
                params.put("oid", WxAuth.wxToken.openId);
                params.put("lang", AppConfig.lang);
                params.put("area", AppConfig.area);
                LocationInfo location = LocationHelper.getLocationInfo();
                // Coordinates are sent only when a location is known, as both latitude/longitude
                // and x/y.
                if (location != null) {
                    params.put("lat", location.location.getLatitude());
                    params.put("lng", location.location.getLongitude());
                    params.put("x", location.point.getX());
                    params.put("y", location.point.getY());
                }
                HttpHelper.asyncPost("https://api.example/userlogin", params, new CachedJsonHandler() {
                    @Override
                    protected void onJsonSuccess(JSONObject data) {
                        String avatarUrl = null;
                        // split takes a regex, so the bar is escaped. Only exactly two fields
                        // yield an avatarUrl: "ok|abc" gives "abc" appended to the prefix. "ok|"
                        // splits to one field, since trailing empties are dropped, so no avatar
                        // URL is saved.
                        String[] fields = data.optString("errmsg").split("\\|");
                        if (fields.length == 2) {
                            avatarUrl = "http://wx.qlogo.cn/mmopen/" + fields[1];
                        }
                        // The detail is reloaded even when no avatar URL was parsed.
                        loadUserDetail(avatarUrl);
                    }

                    @Override
                    protected void onError(int resultCode, String msg) {
                        // On login failure only a toast is shown; the content and loading views
                        // are left as they were.
                        ToastUtils.showResourceToast(msg);
                    }
                });
                break;
            case -2:
                break;
            default:
                // Without a message, the code is appended to a string resource. For example, 400
                // gives the hacked-account text followed by "400", and 500 gives the login-failed
                // text followed by "500".
                if (msg == null) {
                    if (resultCode == 400) {
                        msg = getString(R.string.error_user_hacked) + resultCode;
                    } else {
                        msg = getString(R.string.error_login_failed) + resultCode;
                    }
                }
                ToastUtils.showToastWithDuration(msg, Toast.LENGTH_LONG);
                showContent();
                break;
        }
    }

    @Override
    public void onMobileSignIn(String mobile, String avatarUrl) {
        loadUserDetail(avatarUrl);
        String telNumber = null;
        if (WxAuth.wxUser != null && WxAuth.wxUser.phone != null) {
            telNumber = WxAuth.wxUser.phone;
        } else if (mobile != null) telNumber = mobile;
        else telNumber = "";
        if (telNumber != "") {
            telNumber = telNumber.replace("-", "");
            PushManager.getInstance().bindAlias(MaApplication.getInstance(), telNumber);
            AppPrefs.getInstance().setBindAlias(telNumber);
        }
    }

    /**
     * Accepts "post", "repo", "mark", "push" and "msg". Any other type returns before any change,
     * including the home button refresh. INVISIBLE keeps the badge's layout space.
     */
    public void setBadgeVisible(String type, boolean visible) {
        ImageView imageView;
        switch (type) {
            case "post":   imageView = postBadge; break;
            case "repo":   imageView = repoBadge; break;
            case "mark":   imageView = markBadge; break;
            case "push":   imageView = pushBadge; break;
            case "msg":    imageView = msgBadge; break;
            default:       return;
        }
        if (visible) imageView.setVisibility(View.VISIBLE);
        else imageView.setVisibility(View.INVISIBLE);

        // The cast assumes the host activity is a MainActivity.
        final MainActivity activity = (MainActivity) getActivity();
        // getActivity() can be null once detached, so the refresh is skipped then.
        if (activity != null) activity.updateHomeFab();
    }

    @Override
    public boolean handle(String action) {
        refreshBadgeCounts();
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushDispatcher.addRepoListener(this);
        userManager.addListener(this);
    }

    /**
     * Works only after updateProfile has bound zanText.
     */
    public void setZanText(String text) { zanText.setText(text); }

    @Override
    public void onResume() {
        super.onResume();
        DialogUtils.dismissAll();
        updateBadges();
    }

    @Override
    public void onClick(final View v) {
        v.setEnabled(false);
        Intent intent = null;
        switch (v.getId()) {
            case R.id.button_avatar:
                intent = new Intent(getActivity(), MyDetailActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.button_post_list:
                intent = new Intent(getActivity(), MyListActivity.class);
                intent.putExtra("list_type", "post");
                getActivity().startActivity(intent);
                break;
            case R.id.button_repo_list:
                intent = new Intent(getActivity(), MyListActivity.class);
                intent.putExtra("list_type", "repo");
                getActivity().startActivity(intent);
                break;
            case R.id.button_mark_list:
                intent = new Intent(getActivity(), MyListActivity.class);
                intent.putExtra("list_type", "mark");
                getActivity().startActivity(intent);
                break;
            case R.id.button_push_list:
                intent = new Intent(getActivity(), MyListActivity.class);
                intent.putExtra("list_type", "push");
                getActivity().startActivity(intent);
                break;
            case R.id.view_subscribe:
                intent = new Intent(getActivity(), MyChnActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.button_msg:
                intent = new Intent(getActivity(), MyMsgActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.button_pref:
                intent = new Intent(getActivity(), PreferenceActivity.class);
                getActivity().startActivity(intent);
                break;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setEnabled(true);
            }
        }, 800);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PushDispatcher.removeRepoListener(this);
        userManager.removeListener(this);
    }

    @Override
    public void onLogout() {
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        String aliased = AppPrefs.getInstance().getBindAlias();
        PushManager.getInstance().unBindAlias(MaApplication.getInstance(), aliased, true);
    }

    public void showContent() {
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    /**
     * The check=1 request updates only the four unread fields and then redraws the badges. Errors
     * are ignored and leave the badges unchanged.
     */
    public void refreshBadgeCounts() {
        RequestParams params = new RequestParams();
        params.put("check", 1);
        HttpHelper.asyncGet("https://api.example/userdetail", params, new CachedJsonHandler() {
            @Override
            protected void onJsonSuccess(JSONObject data) {
                userManager.updateField("posted", data.optString("posted"));
                userManager.updateField("repoed", data.optString("repoed"));
                userManager.updateField("pushed", data.optString("pushed"));
                userManager.updateField("msg", data.optString("msg"));
                updateBadges();
            }

            @Override
            protected void onError(int code, String msg) { }
        });
    }

    /**
     * The post=1 request updates the counter fields and then rewrites the counter texts through
     * updateCounts. Errors are ignored.
     */
    public void fetchPostCount() {
        RequestParams params = new RequestParams();
        params.put("post", 1);
        HttpHelper.asyncGet("https://api.example/userdetail", params, new CachedJsonHandler() {
            @Override
            protected void onJsonSuccess(JSONObject data) {
                userManager.updateField("asking", data.optString("asking"));
                userManager.updateField("asked", data.optString("asked"));
                userManager.updateField("ating", data.optString("ating"));
                userManager.updateField("ated", data.optString("ated"));
                userManager.updateField("fee", data.optString("fee"));
                userManager.updateField("zan", data.optString("zan"));
                userManager.updateField("ti", data.optString("ti"));
                userManager.updateField("ze", data.optString("ze"));
                updateCounts();
            }

            @Override
            protected void onError(int code, String msg) { }
        });
    }

    /**
     * Any exception from the location lookup, including one from a null result, is caught, so the
     * previous address stays shown.
     */
    public void refreshLocation() {
        if (userInfo == null) return;
        try {
            LocationInfo result = LocationHelper.getLocationInfo();
            userInfo.latitude = result.location.getLatitude();
            userInfo.longitude = result.location.getLongitude();
            LocationHelper.showAddress(getContext(), locationText, userInfo.latitude, userInfo.longitude);
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Each badge shows when its count is above 0. For example, newMsgCount 0 hides the message
     * badge. Each setBadgeVisible call also refreshes the home button, so one pass refreshes it
     * four times.
     */
    void updateBadges() {
        if (userInfo == null) return;

        if (userInfo.newPostCount > 0)   setBadgeVisible("post", true);
        else setBadgeVisible("post", false);

        if (userInfo.newRepoCount > 0)   setBadgeVisible("repo", true);
        else setBadgeVisible("repo", false);

        if (userInfo.newPushCount > 0)   setBadgeVisible("push", true);
        else setBadgeVisible("push", false);

        if (userInfo.newMsgCount > 0)   setBadgeVisible("msg", true);
        else setBadgeVisible("msg", false);
    }
}
