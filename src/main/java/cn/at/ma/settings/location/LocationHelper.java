/*
 * Holds the app's single location session: a client from com.amap.api.location, the latest fix in
 * currentLocation, and a list of one-shot LocationCallback listeners guarded by lock.
 * requestLocation or getLocationInfo starts the client on first use. Each fix replaces
 * currentLocation and then either notifies listeners at once or first runs ReverseGeocoder, whose
 * LocationHandler notifies them after filling in the address fields. Notifying runs and then
 * clears every registered callback, so listeners must re-register for later fixes. loadAddress
 * uses the AMap search for points CoordConverter places in China and Android's Geocoder elsewhere,
 * while loadNearbyPois does nothing outside China.
 */
package cn.at.ma.settings.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.at.ma.MaApplication;
import cn.at.ma.R;
import cn.at.ma.app.ProfileFragment;
import cn.at.ma.model.PoiStore;
import cn.at.ma.util.StringUtils;

import com.c.bx;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class LocationHelper
{

    /**
     * Latest fix, null until the first one arrives. LocationHandler and showAddress read it, and
     * notifyCallbacks does nothing while it is null.
     */
    public static LocationInfo currentLocation = null;
    private static com.amap.api.location.b_2 locationClient = null;
    private static com.amap.api.location.c locationOption = null;
    private static Object lock = new Object();
    /**
     * Guarded by lock. Duplicates are allowed, so a callback added twice gets onUpdate twice.
     */
    private static ArrayList<LocationCallback> callbacks = new ArrayList<>();

    public LocationHelper()
    {
    }

    /**
     * Before startLocation has run, or after stopLocation has nulled the client, this builds a new
     * client from the application context.
     */
    public static void requestLocation()
    {
        if (locationClient != null)
        {
            locationClient.a();
        } else
        {
            startLocation(MaApplication.getInstance());
        }
    }

    public static void startLocation(final Context context)
    {
        locationClient = new com.amap.api.location.b_2(context);
        locationOption = new com.amap.api.location.c();
        locationOption.a(com.amap.api.location.d.Battery_Saving);
        // Listener for each fix. It replaces currentLocation first, whose constructor also updates
        // AppConfig.region, then notifies either directly or after a reverse geocode, depending on
        // bx.a.
        locationClient.a(new com.amap.api.location.e() {

            @Override
            public final void a(com.amap.api.location.a_2 location)
            {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                LocationHelper.currentLocation = new LocationInfo(location);
                new com.amap.api.location.g(context);
                if (bx.a(latitude, longitude))
                {
                    LocationHelper.notifyCallbacks();
                } else
                {
                    LocationHelper.reverseGeocode(context, latitude, longitude);
                }
            }
        });
        locationOption.e();
        locationOption.g();
        locationClient.a(locationOption);
        // locationClient is already assigned above, so this call takes the first branch of
        // requestLocation rather than calling startLocation again.
        requestLocation();
    }

    public static void reverseGeocode(Context context, double latitude, double longitude)
    {
        // Handler() without arguments binds to the calling thread's Looper, so this must run on a
        // thread that has one, and LocationHandler's notifications run there.
        ReverseGeocoder.geocodeAsync(context, latitude, longitude, new LocationHandler());
    }

    /**
     * Outside China nothing is searched and the adapter is not refreshed. In China each result POI
     * becomes one string joining poi.a(), poi.b() and poi.c() with "|", and the list is saved
     * under key.
     */
    public static void loadNearbyPois(final Context context, double latitude, double longitude, final BaseAdapter adapter, final String key)
    {
        GeoPoint point = new GeoPoint(latitude, longitude);
        boolean inChina = CoordConverter.isInChina(point);
        if (inChina)
        {
            com.amap.api.c.d.c search = new com.amap.api.c.d.c(context);
            search.a(new com.amap.api.c.d.d() {

                @Override
                public final void a(com.amap.api.c.d.g result)
                {
                    List pois = result.a().d();
                    ArrayList<String> entries = new ArrayList<>();
                    for (int i = 0; i < pois.size(); i++)
                    {
                        com.amap.api.c.b.c poi = (com.amap.api.c.b.c)pois.get(i);
                        entries.add((new StringBuilder()).append(poi.a()).append("|").append(poi.b()).append("|").append(poi.c()).toString());
                    }

                    // Saving comes before notifyDataSetChanged, so an adapter reading PoiStore
                    // sees the new list.
                    PoiStore.save(entries, key);
                    adapter.notifyDataSetChanged();
                }

            });
            search.a(new com.amap.api.c.d.f((new com.amap.api.c.b.b_2(latitude, longitude)), "autonavi"));
        }
    }

    /**
     * With a fix, the latitude and longitude arguments are ignored and the text comes from
     * currentLocation. Without one, it falls back to a detailed loadAddress lookup for the given
     * point.
     */
    public static void showAddress(final Context context, final TextView textView, final double latitude, final double longitude)
    {
        LocationInfo location = currentLocation;
        if (location != null)
        {
            String primary = currentLocation.location.g();
            String secondary = currentLocation.location.k();
            // Each part has its own fallback. If either is still blank after that, the
            // unknown-location string is shown instead of a half-filled label.
            if (StringUtils.isBlank(primary))
            {
                primary = currentLocation.location.getProvider();
            }
            if (StringUtils.isBlank(secondary))
            {
                secondary = currentLocation.location.i();
            }
            if (StringUtils.isBlank(primary) || StringUtils.isBlank(secondary))
            {
                textView.setText(R.string.unknown_location);
            } else
            {
                // The two parts are joined with U+30FB, the katakana middle dot, for example
                // "A・B".
                textView.setText((new StringBuilder()).append(primary).append("\u30FB").append(secondary).toString());
            }
        } else
        {
            loadAddress(context, textView, latitude, longitude, true);
        }
    }

    /**
     * When detailed is true and the search returns any POIs, the place is replaced by b() of the
     * first POI.
     */
    public static void loadAddress(final Context context, final TextView textView, double latitude, double longitude, final boolean detailed)
    {
        GeoPoint point = new GeoPoint(latitude, longitude);
        boolean inChina = CoordConverter.isInChina(point);
        if (inChina)
        {
            com.amap.api.c.d.c search = new com.amap.api.c.d.c(context);
            search.a(new com.amap.api.c.d.d() {

                @Override
                public final void a(com.amap.api.c.d.g result)
                {
                    String area = result.a().b();
                    String place = result.a().c();
                    if (StringUtils.isBlank(area))
                    {
                        area = result.a().a();
                    }
                    if (detailed && !result.a().d().isEmpty())
                    {
                        place = ((com.amap.api.c.b.c)result.a().d().get(0)).b();
                    }
                    if (StringUtils.isBlank(area) || StringUtils.isBlank(place))
                    {
                        textView.setText(R.string.unknown_location);
                    } else
                    {
                        textView.setText((new StringBuilder()).append(area).append("\u30FB").append(place).toString());
                    }
                }

            });
            search.a(new com.amap.api.c.d.f((new com.amap.api.c.b.b_2(latitude, longitude)), "autonavi"));
        } else
        {
            // Geocoder.getFromLocation is a blocking call, so outside China the lookup runs on the
            // calling thread before this method returns.
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            try
            {
                // Only the first match is read. Null or empty results and an IOException all show
                // the unknown-location string.
                List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                if (addresses == null || addresses.isEmpty())
                {
                    textView.setText(R.string.unknown_location);
                    return;
                }
                Address address = addresses.get(0);
                String locality = address.getLocality();
                if (StringUtils.isBlank(locality))
                {
                    locality = address.getSubAdminArea();
                }
                String subLocality = address.getSubLocality();
                if (StringUtils.isBlank(subLocality))
                {
                    subLocality = address.getThoroughfare();
                }
                if (StringUtils.isBlank(locality) || StringUtils.isBlank(subLocality))
                {
                    textView.setText(R.string.unknown_location);
                } else
                {
                    textView.setText((new StringBuilder()).append(locality).append("\u30FB").append(subLocality).toString());
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                textView.setText(R.string.unknown_location);
            }
        }
    }

    /**
     * Removes a single occurrence, so a callback added twice stays registered once.
     */
    public static void removeCallback(LocationCallback callback)
    {
        synchronized (lock)
        {
            if (callbacks.contains(callback))
            {
                callbacks.remove(callback);
            }
        }
    }
    public static void addCallback(LocationCallback callback, boolean notifyNow)
    {
        synchronized (lock)
        {
            callbacks.add(callback);
        }
        // With notifyNow set this notifies at once, but only if a fix exists. That also runs and clears
        // every other pending callback.
        if (notifyNow)
        {
            notifyCallbacks();
        }
    }

    /**
     * currentLocation is kept, so getLocationInfo still returns the last fix, and the next
     * requestLocation builds a new client.
     */
    public static void stopLocation()
    {
        if (locationClient != null)
        {
            locationClient.c();
        }
        locationClient = null;
        locationOption = null;
    }

    /**
     * Returns null until the first fix. The request it starts is asynchronous, so a caller that
     * gets null can register with addCallback to hear of the fix.
     */
    public static LocationInfo getLocationInfo()
    {
        if (currentLocation == null)
        {
            requestLocation();
        }
        return currentLocation;
    }

    /**
     * Package-private so LocationHandler can call it. onUpdate runs while lock is held; Java
     * monitors are reentrant, so a callback may call removeCallback or addCallback on the same
     * thread. A callback added during the loop is not in the copy and is cleared without being
     * run.
     */
    static void notifyCallbacks()
    {
        if (currentLocation != null)
        {
            synchronized (lock)
            {
                // The loop runs over a copy, so an onUpdate that removes its callback (as
                // HomeListView does) does not disturb it.
                for (LocationCallback callback : new ArrayList<>(callbacks))
                {
                    callback.onUpdate();
                }
                callbacks.clear();
            }
            // The profile is refreshed on every notification that has a fix, whether or not any
            // callbacks were registered.
            ProfileFragment profileFragment = ProfileFragment.getInstance();
            if (profileFragment != null)
            {
                profileFragment.refreshLocation();
            }
        }
    }

}
