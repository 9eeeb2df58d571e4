package cn.at.ma;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Starts the stub server, points the app at it (the "api_base" and "cdn_base" settings) and sets a location fix on
 * Android's LocationManager, as the start command does; runs the main looper in app time while network answers arrive.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public static final double LATITUDE = 39.9087;
    public static final double LONGITUDE = 116.3975;

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        resetStatics();
        server = StubServer.start(0, "stubs/data");
        Context context = RuntimeEnvironment.getApplication();
        setApiBase(server.base());
        context.getSharedPreferences("ma", Context.MODE_PRIVATE).edit().putString("cdn_base", server.cdnBase()).commit();
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location fix = new Location(provider);
            fix.setLatitude(LATITUDE);
            fix.setLongitude(LONGITUDE);
            fix.setAccuracy(20);
            fix.setTime(System.currentTimeMillis());
            shadowOf(lm).setLastKnownLocation(provider, fix);
        }
    }

    /** The app keeps singletons in static fields, which outlive one test's application: start each test afresh. */
    protected static void resetStatics() throws Exception {
        String[][] fields = {
            {"cn.at.ma.app.ProfileFragment", "instance"}, {"cn.at.ma.app.MainActivity", "instance"},
            {"cn.at.ma.app.LoadingFragment", "instance"}, {"cn.at.ma.app.OverlayFragment", "instance"},
            {"cn.at.ma.app.user.UserManager", "instance"}, {"cn.at.ma.util.AppPrefs", "instance"},
            {"cn.at.ma.util.UserPrefs", "instance"}, {"cn.at.ma.settings.location.LocationHelper", "currentLocation"},
        };
        for (String[] f : fields) {
            java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        java.lang.reflect.Field store = Class.forName("cn.at.ma.util.ConfigUpdater").getDeclaredField("store");
        store.setAccessible(true);
        store.set(null, cn.at.ma.util.AppPrefs.getInstance());
        java.lang.reflect.Field callbacks = Class.forName("cn.at.ma.settings.location.LocationHelper").getDeclaredField("callbacks");
        callbacks.setAccessible(true);
        ((java.util.List<?>) callbacks.get(null)).clear();
        AppConfig.lastRefreshTime = 0;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Sets the AppPrefs "api_base" setting, as the start does. */
    public static void setApiBase(String base) {
        RuntimeEnvironment.getApplication().getSharedPreferences("ma", Context.MODE_PRIVATE).edit()
                .putString("api_base", base).commit();
    }

    /** Starts MainActivity after the first launch and runs it past its splash. */
    public static cn.at.ma.app.MainActivity startMain() throws InterruptedException {
        RuntimeEnvironment.getApplication().getSharedPreferences("ma", Context.MODE_PRIVATE).edit()
                .putBoolean("first_launch", false).putBoolean("guide_dislpay_flag", true).commit();
        cn.at.ma.app.MainActivity activity =
                org.robolectric.Robolectric.buildActivity(cn.at.ma.app.MainActivity.class).setup().get();
        runFor(3000);
        return activity;
    }

    /** Runs the main looper for ms of app time, in small steps, letting network answers in between. */
    public static void runFor(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(2);
        }
    }

    /** A photo kept in the cloud, which the activity's gallery pick gets: its provider has no file path for it. */
    public static android.net.Uri pathlessGalleryPhoto(android.app.Activity activity) {
        android.net.Uri picked = android.net.Uri.parse("content://cloud.test/images/7");
        org.robolectric.fakes.RoboCursor cursor = new org.robolectric.fakes.RoboCursor();
        cursor.setColumnNames(java.util.Arrays.asList(android.provider.MediaStore.Images.Media.DATA));
        cursor.setResults(new Object[][] {{null}});
        shadowOf(activity.getContentResolver()).setCursor(picked, cursor);
        return picked;
    }

    /** Runs the main looper until the condition holds or 20 s of app time have gone by. */
    public static boolean runUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            runFor(50);
            Thread.sleep(5);
        }
        return condition.getAsBoolean();
    }
}
