package cn.at.ma.util;

import android.content.Context;

import cn.at.ma.MaApplication;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

/**
 * Every call builds a new client with a PersistentCookieStore on the application context, so
 * cookies carry over between requests and restarts.
 */
public final class HttpHelper {

    /**
     * Adds device id, network operator, brand, model, SDK level and app version code under short
     * keys.
     */
    public static void addDeviceParams(Context context, RequestParams params) {
        params.put("did", DeviceUtils.getDeviceId2(context));
        params.put("op", NetworkUtils.getNetworkOperator2(context));
        params.put("cb", android.os.Build.BRAND);
        params.put("cm", android.os.Build.MODEL);
        params.put("cs", android.os.Build.VERSION.SDK_INT);
        params.put("cv", DeviceUtils.getVersionCode(context));
    }

    /**
     * params may be null, as ConfigUpdater passes for its query-string URLs.
     */
    public static void asyncGet(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        if (params != null)
            new StringBuilder("sssss asyncGet ").append(url).append("\n").append(params.toString());
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(MaApplication.getInstance());
        client.setCookieStore(myCookieStore);
        client.get(url, params, handler);
    }

    public static void asyncPost(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        if (params != null)
            new StringBuilder("sssssss asyncPost ").append(url).append("\n").append(params.toString());
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(MaApplication.getInstance());
        client.setCookieStore(myCookieStore);
        client.post(url, params, handler);
    }

}
