package cn.at.ma.response;

import cn.at.ma.AppConfig;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * Not much to do here.
 */
public class SilentResponseHandler extends AsyncHttpResponseHandler {

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        String errorLog = responseBody == null ? "" : new String(responseBody);

        boolean debug = AppConfig.debug;
    }

    @Override
    public void onRetry(int retryNo) {
        super.onRetry(retryNo);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
        String responseString = "";
        if (response != null) {
            responseString = new String(response);
        }

        boolean debug = AppConfig.debug;
    }
}
