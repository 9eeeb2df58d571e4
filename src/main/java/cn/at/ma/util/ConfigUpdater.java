/*
 * Fetches server configuration with asynchronous GET requests and caches the results through
 * AppPrefs. checkUpdate is the entry point. Its success callback saves the CDN base and may show
 * an update dialog. It also starts fetchItemTypes or fetchGmsKey when language and area, or the
 * "tv" or "kv" numbers, differ from the cached values. Every request goes through
 * HttpHelper.asyncGet, so the api_base setting can redirect it. Each onError body is empty, so
 * failures leave the cache as it was.
 */
package cn.at.ma.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import cn.at.ma.AppConfig;
import cn.at.ma.R;
import cn.at.ma.atclass.AlertDialogBuilder;
import cn.at.ma.data.ItemTypeStore;
import cn.at.ma.response.CachedJsonHandler;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public final class ConfigUpdater {

    /**
     * Shared by every callback below: writes go through this instance, while cached values are
     * read through static AppPrefs getters.
     */
    static AppPrefs store = AppPrefs.getInstance();

    /**
     * On success, stores the whole response as JSON text and passes the array under
     * "INTERNAL_JSONARRAY" to ItemTypeStore; optJSONArray yields null when that key is absent.
     */
    public static void fetchItemTypes() {
        RequestParams params = new RequestParams();
        params.add("lang", AppConfig.lang);
        params.add("area", AppConfig.area);
        HttpHelper.asyncGet("https://api.service.example/itemtype", params, new CachedJsonHandler() {

            @Override
            protected void onJsonSuccess(JSONObject obj) {
                String s = obj.toString();
                store.setItemType(s);
                ItemTypeStore.save(obj.optJSONArray("INTERNAL_JSONARRAY"));
            }

            @Override
            protected void onError(int code, String message) {

            }
        });
    }

    public static void checkUpdate(final Activity activity) {
        HttpHelper.asyncGet("https://api.service.example/scfg?type=android", null, new CachedJsonHandler() {
            final boolean flag = false;

            @Override
            protected void onJsonSuccess(JSONObject obj) {
                // Quit when neither verification flag is set
                if (!AppConfig.serverVerified && !AppConfig.localVerified) {
                    // Runs before the CDN base or any version is written, so nothing from this
                    // response is kept when the process exits here.
                    System.exit(1);
                }
                store.setCdnBase(obj.optString("base"));
                // optInt gives 0 for a missing "version", which never exceeds a positive version
                // code. An "upgrade" value of 1 makes the update forced. A missing "vurl" falls
                // back to the default download URL.
                if (obj.optInt("version") > DeviceUtils.getVersionCode(activity)) {
                    showUpdateDialog(activity, obj.optString("vurl", "https://service.example/client.apk"),
                            obj.optInt("upgrade") == 1);
                }
                // Reload item types when language/area or the type version changed
                String typeLang = AppConfig.lang + "-" + AppConfig.area;
                String tlCache = AppPrefs.getTypeLang();
                int typeVersion = obj.optInt("tv");
                int typeCacheVersion = AppPrefs.getTypeVersion();
                // Example: cached "en-US" and current "zh-CN" reload whatever "tv" says. Matching
                // lang-area with tv 5 against a cached 4 also reloads, and tv 4 against 4 does
                // nothing. The new values are stored as soon as the request starts, not after it
                // succeeds.
                if (!typeLang.equalsIgnoreCase(tlCache)) {
                    fetchItemTypes();
                    store.setTypeLang(typeLang);
                    store.setTypeVersion(typeVersion);
                } else if (typeVersion > typeCacheVersion) {
                    fetchItemTypes();
                    store.setTypeLang(typeLang);
                    store.setTypeVersion(typeVersion);
                }
                int keyVersion = obj.optInt("kv");
                int keyCacheVersion = AppPrefs.getKeyVersion();
                // A missing "kv" reads as 0, so it only triggers a fetch while the cached key
                // version is below 0.
                if (keyVersion > keyCacheVersion) {
                    fetchGmsKey();
                    store.setKeyVersion(keyVersion);
                }

            }

            @Override
            protected void onError(int code, String message) {

            }
        });
    }

    /**
     * Builds a dialog that cannot be cancelled, so the user must press one of the two buttons.
     * When force is true, both buttons end the process after dismissing, which means the app does
     * not go on running an outdated build.
     */
    public static void showUpdateDialog(final Activity activity, final String url, final boolean force) {
        final AlertDialogBuilder dialog = new AlertDialogBuilder(activity);
        dialog.setTitle(activity.getString(R.string.new_version))
                .setMessage(activity.getString(R.string.new_version_description) + (force ? activity.getString(R.string.new_version_forced) : ""))
                .setPositiveButton(R.string.update, new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setData(Uri.parse(url));
                        try {
                            // ACTION_VIEW hands the URL to whatever app handles it, usually a
                            // browser. If the start throws, the default client URL is tried
                            // instead, and that second start has no catch.
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            intent.setData(Uri.parse("https://service.example/client.apk"));
                            activity.startActivity(intent);
                        }
                        dialog.dismiss();
                        if (force) {
                            System.exit(1);
                        }
                    }
                })
                .setNegativeButton(new View.OnClickListener() {

                    public void onClick(View v) {
                        dialog.dismiss();
                        if (force) {
                            System.exit(1);
                        }
                    }
                })
                .setCancelable(false)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialogInterface) {
                    }
                })
                .show();
    }

    /**
     * Stores the "gmsKey" string from the response. An absent field is saved as the empty default
     * that optString returns.
     */
    public static void fetchGmsKey() {
        HttpHelper.asyncGet("https://api.service.example/scfg?type=key", null, new CachedJsonHandler() {

            @Override
            protected void onJsonSuccess(JSONObject obj) {
                String key = obj.optString("gmsKey");
                store.setKeyValue(key);
            }

            @Override
            protected void onError(int code, String message) {

            }
        });
    }

}
