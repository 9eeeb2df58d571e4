// Stand-in for AMap's location client AMapLocationClient, called by its obfuscated name
// com.amap.api.location.b_2 (AMap location SDK, not served here). Location is a device: start (a())
// reports the fix Android's LocationManager holds (getLastKnownLocation of the GPS provider, else
// the network provider) to the listener, on the main looper. With no fix held it reports nothing,
// as a device without a fix.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class b_2 {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private e listener;
    private c option;

    public b_2(Context context) {
        this.context = context;
    }

    /** setLocationListener */
    public void a(e listener) {
        this.listener = listener;
    }

    /** setLocationOption */
    public void a(c option) {
        this.option = option;
    }

    /** startLocation: one report of the held fix. */
    public void a() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Location fix = lastKnownFix();
                if (fix != null && listener != null) {
                    listener.a(new a_2(fix));
                }
            }
        });
    }

    /** stopLocation: drops a report not yet delivered. */
    public void b() {
        mainHandler.removeCallbacksAndMessages(null);
    }

    /** onDestroy */
    public void c() {
        b();
        listener = null;
    }

    private Location lastKnownFix() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location fix = lastKnown(manager, LocationManager.GPS_PROVIDER);
        return fix != null ? fix : lastKnown(manager, LocationManager.NETWORK_PROVIDER);
    }

    private static Location lastKnown(LocationManager manager, String provider) {
        try {
            return manager.getLastKnownLocation(provider);
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
