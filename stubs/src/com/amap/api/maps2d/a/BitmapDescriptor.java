// Stand-in for the AMap 2D map SDK's model.BitmapDescriptor (an icon for markers); the app's
// code never names this class, so it keeps the SDK's own name. Not the real SDK.
package com.amap.api.maps2d.a;

public final class BitmapDescriptor {
	/** Drawable resource id of the icon. */
	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
