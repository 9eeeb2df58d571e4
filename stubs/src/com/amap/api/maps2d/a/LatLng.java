// Stand-in for the AMap 2D map SDK's model.LatLng (a point on the map); the app's code never
// names this class, so it keeps the SDK's own name. Not the real SDK.
package com.amap.api.maps2d.a;

public final class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
