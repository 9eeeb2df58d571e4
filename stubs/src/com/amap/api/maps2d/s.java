// Stand-in for the AMap 2D map SDK's LocationSource.OnLocationChangedListener, under the
// obfuscated name the app uses (com.amap.api.maps2d.s). Not the real SDK.
package com.amap.api.maps2d;

import android.location.Location;

public interface s {
	/** onLocationChanged(Location) */
	void a(Location location);
}
