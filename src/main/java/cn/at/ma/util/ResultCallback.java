/*
 * Callback with a single method that receives one boolean result.
 */
package cn.at.ma.util;

public interface ResultCallback {
    void onResult(boolean status);
}
