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
        params.put("did", DeviceUtils.getDeviceId(context));
        params.put("op", NetworkUtils.getNetworkOperator(context));
        params.put("cb", android.os.Build.BRAND);
        params.put("cm", android.os.Build.MODEL);
        params.put("cs", android.os.Build.VERSION.SDK_INT);
        params.put("cv", DeviceUtils.getVersionCode(context));
    }

    /**
     * params may be null, as ConfigUpdater passes for its query-string URLs.
     */
    public static void asyncGet(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore cookieStore = new PersistentCookieStore(MaApplication.getInstance());
        client.setCookieStore(cookieStore);
        client.get(withApiBase(url), params, handler);
    }

    public static void asyncPost(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore cookieStore = new PersistentCookieStore(MaApplication.getInstance());
        client.setCookieStore(cookieStore);
        client.post(withApiBase(url), params, handler);
    }

    /**
     * With the api_base setting, the URL's scheme and host are replaced by that base and its path
     * and query kept: base "http://127.0.0.1:8080" turns "https://api.example/itemlist?x=1" into
     * "http://127.0.0.1:8080/itemlist?x=1". Without it the URL is used as written. ReverseGeocoder
     * opens its own connection to the URL this gives.
     */
    public static String withApiBase(String url) {
        String base = AppPrefs.getApiBase();
        int hostStart = url.indexOf("://");
        if (StringUtils.isEmpty(base) || hostStart < 0) {
            return url;
        }
        int pathStart = hostStart + 3;
        while (pathStart < url.length() && url.charAt(pathStart) != '/' && url.charAt(pathStart) != '?') {
            pathStart++;
        }
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + url.substring(pathStart);
    }

}
