/*
 * Callback taking one flag that reports whether a download succeeded.
 */
package cn.at.ma.util;

interface DownloadListener {
    void onResult(boolean success);
}
