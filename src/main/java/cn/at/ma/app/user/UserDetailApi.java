package cn.at.ma.app.user;

import android.content.Context;

import cn.at.ma.util.HttpHelper;

import com.loopj.android.http.RequestParams;

/**
 * Shows the author popup (UserInfoPopup) for a post's or a reply's author and fills it from the
 * userdetail answer (UserInfoHandler). The post is named by pid, a replier by userId; either may
 * be null, and a null one is not sent.
 */
public final class UserDetailApi {

    public static void fetchUserDetail(Context context, String nickname, int type, String pid, String userId) {
        UserInfoPopup popup = new UserInfoPopup(context, nickname, type, pid, userId);
        popup.dialog.show();
        RequestParams params = new RequestParams();
        params.put("pid", pid);
        params.put("uid", userId);
        HttpHelper.asyncGet("https://api.service.example/userdetail", params, new UserInfoHandler(popup, context));
    }
}
