package cn.at.ma;

import java.util.Locale;

/**
 * Process-wide settings. The display, bar and language fields are filled by MaApplication.onCreate
 * from the device; the rest are the app's fixed tuning values or flags the screens set.
 */
public final class AppConfig {

    /** UI language code, e.g. "zh" or "en"; sent as the "lang" parameter. */
    public static String lang = Locale.getDefault().getLanguage();
    /** Country code in lower case, e.g. "cn" or "us"; sent as the "area" parameter. */
    public static String area = Locale.getDefault().getCountry().toLowerCase(Locale.US);
    /** "cn" or "other", from the last location fix (LocationInfo). */
    public static String region = "";

    /** Display density and size in pixels. */
    public static float density = 1f;
    public static int screenWidth;
    public static int screenHeight;
    public static int statusBarHeight;
    public static int navigationBarHeight;
    /** True when the windows draw under transparent system bars; nothing in the app sets them so. */
    public static boolean transparentBars = false;
    public static boolean hasNavigationBar;

    /** Blur of the home screen while scrolling; the overlay turns it off. */
    public static boolean blurEnabled = true;
    /** Set by MainActivity from AppPrefs.isFirstLaunch(). */
    public static boolean firstLaunch = false;

    /** Feed grid: columns, column width in pixels (screenWidth / gridColumns), page size. */
    public static int gridColumns = 2;
    public static int columnWidth;
    public static int pageSize = 20;
    /** Load more when fewer than this many items are left below the last visible one. */
    public static int loadThreshold = 4;
    /** Show the back-to-top button past this first visible item. */
    public static int backToTopThreshold = 10;
    /** Base distance in pixels for the feed's smooth scroll timing. */
    public static float defaultScrollDistance = 100f;
    /** Seconds (TimeUtils.nowSeconds) of the last location refresh of the feed. */
    public static int lastRefreshTime = 0;

    /** Width in pixels of the left edge that starts a swipe back. */
    public static int swipeEdgeSize = 20;
    /** A tap on the chat header title toggles its full text. */
    public static boolean expandOnTap = true;

    /** Directory (ending in "/") for map snapshots. */
    public static String imageDir = "";

    /** Rectangles {north, west, south, east} of China, and holes cut out of them. */
    public static double[][] chinaBounds = {{55.8271, 72.004, 0.8293, 137.8347}};
    public static double[][] excludedBounds = {};

    /** Analytics key. */
    public static String appKey = "";

    /** Verification flags read by ConfigUpdater.checkUpdate. Nothing sets them. */
    public static boolean serverVerified = false;
    public static boolean localVerified = false;

    private AppConfig() {
    }
}
