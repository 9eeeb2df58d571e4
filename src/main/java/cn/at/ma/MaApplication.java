/*
 * Sets up process-wide state when the application starts, before any screen runs. onCreate stores
 * this object as the single instance, which both getInstance and getContext return. It then fills
 * AppConfig's device-dependent fields from the display metrics, system resources and default
 * locale, and picks the image directory. After that it initialises the shared image loader and the
 * toast helper with this Context.
 */
package cn.at.ma;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import cn.at.ma.util.ToastUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.Locale;

/**
 * The application: the app-wide Context, AppConfig's device fields, the image loader and the
 * toasts are set up here before any screen starts.
 */
public class MaApplication extends Application {

    /**
     * Null until onCreate runs, so getInstance and getContext give null if they are called
     * earlier.
     */
    private static MaApplication instance;

    public static MaApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that getContext already works during readConfig and the
        // initialisations that follow.
        instance = this;
        readConfig();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).build());
        ToastUtils.init(this);
    }

    /** Display, system bar and language fields of AppConfig, from the device. */
    private void readConfig() {
        Resources res = getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        AppConfig.density = metrics.density;
        AppConfig.screenWidth = metrics.widthPixels;
        AppConfig.screenHeight = metrics.heightPixels;
        // Integer division, so any remainder is dropped; for example, a width of 1081 with 2
        // columns gives 540.
        AppConfig.columnWidth = metrics.widthPixels / AppConfig.gridColumns;
        // Converts 20 dp to pixels, rounding to nearest: at density 3, 20 * 3 + 0.5 = 60.5
        // truncates to 60.
        AppConfig.swipeEdgeSize = (int) (20 * metrics.density + 0.5f);
        AppConfig.statusBarHeight = systemDimension(res, "status_bar_height");
        AppConfig.navigationBarHeight = systemDimension(res, "navigation_bar_height");
        // getIdentifier returns 0 when the platform has no such resource, and the check stops
        // getBoolean from being called with that id.
        int showNavId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        AppConfig.hasNavigationBar = showNavId != 0 && res.getBoolean(showNavId);

        Locale locale = Locale.getDefault();
        AppConfig.lang = locale.getLanguage();
        AppConfig.area = locale.getCountry().toLowerCase(Locale.US);

        // getExternalCacheDir can return null when external storage is unavailable, so the
        // internal cache is used instead; the "img" folder is not created here.
        File dir = getExternalCacheDir();
        if (dir == null) {
            dir = getCacheDir();
        }
        AppConfig.imageDir = new File(dir, "img").getPath() + "/";
    }

    /**
     * Gives 0 when the named platform dimension does not exist.
     */
    private static int systemDimension(Resources res, String name) {
        int id = res.getIdentifier(name, "dimen", "android");
        return id != 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
