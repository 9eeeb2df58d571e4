package cn.at.ma.share;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.tauth.Tencent;

import java.util.ArrayList;

/**
 * Shares a post's page to QZone (scene 0) or to a QQ chat (scene 1) through the QQ Connect SDK.
 * The outcome comes back to QqShareListener (also through ShowDetailActivity.onActivityResult,
 * request 10103).
 */
public class QqShare {

    private static QqShare instance;

    private Activity activity;
    private Tencent tencent;

    private QqShare(Activity activity) {
        this.activity = activity;
        this.tencent = Tencent.createInstance("", activity.getApplicationContext());
    }

    public static QqShare getInstance(Activity activity) {
        if (instance == null || instance.activity != activity) {
            instance = new QqShare(activity);
        }
        return instance;
    }

    /**
     * authorId is not part of a QQ share.
     */
    public void share(String title, String content, String url, String authorId, int scene) {
        // Bundle keys of the SDK's QQShare / QzoneShare (req_type 1 = default web-page share).
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", content);
        params.putString("targetUrl", url);
        if (scene == 0) {
            params.putStringArrayList("imageUrl", new ArrayList<String>());
            tencent.shareToQzone(activity, params, new QqShareListener());
        } else {
            tencent.shareToQQ(activity, params, new QqShareListener());
        }
    }
}
