/*
 * Saves the body of a binary download to a file path and reports the outcome to an optional
 * DownloadListener. The allowed content types go to BinaryHttpResponseHandler, which decides which
 * responses reach onSuccess. A failure prints the error and reports false. A success replaces any
 * existing file at the path, then reports true.
 */
package cn.at.ma.util;

import com.loopj.android.http.BinaryHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;

final class DownloadResponseHandler extends BinaryHttpResponseHandler {
    final String path;
    final DownloadListener callback;

    DownloadResponseHandler(String[] allowedTypes, String path, DownloadListener callback) {
        super(allowedTypes);
        this.path = path;
        this.callback = callback;
    }

    public void onRetry(int retryNo) {
        super.onRetry(retryNo);
    }

    public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
        error.printStackTrace();
        if (null != callback) {
            callback.onResult(false);
        }
    }

    /**
     * Any existing file is deleted first, so the write starts from an empty file. On IOException
     * the trace is printed and the callback is not called at all, neither with true nor with
     * false.
     */
    public void onSuccess(int statusCode, final Header[] headers, final byte[] binaryData) {
        File file = new File(path);
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            FileOutputStream out = new FileOutputStream(file);
            out.write(binaryData);
            out.flush();
            out.close();
            if (null != callback) {
                callback.onResult(true);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
