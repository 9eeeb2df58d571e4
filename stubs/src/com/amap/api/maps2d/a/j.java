// Stand-in for the AMap 2D map SDK's model.MarkerOptions, under the obfuscated name the app calls
// (com.amap.api.maps2d.a.j). Not the real SDK.
package com.amap.api.maps2d.a;

public final class j {
	public LatLng position;
	public BitmapDescriptor icon;

	/** position(LatLng) */
	public final j a(LatLng position) {
		this.position = position;
		return this;
	}

	/** icon(BitmapDescriptor) */
	public final j a(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}
}
