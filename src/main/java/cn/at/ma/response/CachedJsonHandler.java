package cn.at.ma.response;

import cn.at.ma.util.FileUtils;
import cn.at.ma.util.FormatUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Advanced response handler with disk caching
 */
public abstract class CachedJsonHandler extends AsyncHttpResponseHandler {

    private String cachePath = null;

    public CachedJsonHandler() {
        if (getCacheKey() != null) {
            String cacheKey = getCacheKey();
            String path = cacheKey == null ? null : FormatUtils.getFileCacheDir() + "" + cacheKey.hashCode();
            cachePath = path;
            File jsonFile = new File(path);

            // get from disk cache
            if (jsonFile.exists()) {
                try {
                    String cachedString = FileUtils.readFile(jsonFile, "utf-8");

                    // Call onCacheLoaded with response json
                    if (cachedString.startsWith("[")) {
                        JSONArray jsonArray = new JSONArray(cachedString);
                        JSONObject wrapperObject = new JSONObject();
                        wrapperObject.put("INTERNAL_JSONARRAY", jsonArray);
                        onCacheLoaded(wrapperObject);

                    } else {
                        JSONObject json = new JSONObject(cachedString);
                        if (!(json.has("errcode") && json.getInt("errcode") != 0)) {
                            onCacheLoaded(json);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected String getCacheKey() {
        return null;
    }

    protected void onCacheLoaded(JSONObject json) {
    }

    protected abstract void onError(int errorCode, String msg);

    /**
     * Called when a request succeeds and server's response has json format<br>
     * <p/>
     * Before the method is called framework checks if json response contains
     * "errcode" property. If it does, it will call onError method with two
     * parameters. So implement onError method to handle error codes.<br>
     * <p/>
     * <b>Note:</b> If the response's json is an array, its INTERNAL name is
     * <code>"INTERNAL_JSONARRAY"</code>.
     *
     * @param json Server's updated response in json format
     */
    protected abstract void onJsonSuccess(JSONObject json);

    /**
     * Called when a request fails
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        String errorLog = responseBody == null ? "" : new String(responseBody);

        onError(-2, error.getMessage() + "" + errorLog);
    }

    @Override
    public void onRetry(int retryNo) {
        super.onRetry(retryNo);
    }

    /**
     * Called when a request to a server succeeds and response has status code less than 400
     * <p/>
     * Parses the response body to JSONObject
     */
    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {


        String responseString = "";
        if (responseBody != null) {
            responseString = new String(responseBody).trim();
        }

        // Check if response is empty or contains errocode.
        // If is so call onError() and return

        try {
            // if json response is an array use fake JSONObject
            if (responseString.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(responseString);
                JSONObject wrapperObject = new JSONObject();
                wrapperObject.put("INTERNAL_JSONARRAY", jsonArray);
                onJsonSuccess(wrapperObject);
            } else {
                JSONObject json = new JSONObject(responseString);
                if (json.has("errcode") && json.getInt("errcode") != 0) {
                    // Something's wrong... Call onError() and return
                    onError(json.getInt("errcode"), json.has("errmsg") ? json.getString("errmsg") : null);
                    return;
                } else {
                    // Call onJsonSuccess()
                    onJsonSuccess(json);
                }
            }




            
            // Cache unless any error occurs
            try {
            if (cachePath != null) {
                FileUtils.writeFile(new File(cachePath), responseString, "utf-8");
                   }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onError(-1, responseString);
        }
    }
}
