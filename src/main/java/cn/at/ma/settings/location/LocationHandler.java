/*
 * Hands the address strings of a what-1 message to LocationHelper.currentLocation.location, then
 * notifies LocationHelper's callbacks, on the looper of the thread that created the handler.
 */
package cn.at.ma.settings.location;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public final class LocationHandler extends Handler
{

    @Override
    public final void handleMessage(Message message)
    {
        switch (message.what)
        {
        default:
            break;

        case 1:
            // The keys match those ReverseGeocoder puts; an empty bundle from a failed lookup
            // yields null for each. This needs currentLocation set, which startLocation's listener
            // does before it starts geocoding.
            Bundle bundle = message.getData();
            com.amap.api.location.a_2 location = LocationHelper.currentLocation.location;
            location.c(bundle.getString("country"));
            location.f(bundle.getString("province"));
            location.g(bundle.getString("city"));
            location.h(bundle.getString("district"));
            location.l(bundle.getString("street"));
            location.k(bundle.getString("place"));
            location.e(bundle.getString("address"));
            break;
        }
        // Runs for every message, so callbacks fire for other message codes too.
        LocationHelper.notifyCallbacks();

    }


}
