/*
 * Response handler that discards every outcome: success and failure bodies are ignored, and
 * retries fall through to the library's default handling.
 */
package cn.at.ma.response;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * Not much to do here.
 */
public class SilentResponseHandler extends AsyncHttpResponseHandler {

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
    }

    @Override
    public void onRetry(int retryNo) {
        super.onRetry(retryNo);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
    }
}
