// Stand-in for the AMap 2D map SDK's CameraUpdateFactory, under the obfuscated name the app calls
// (com.amap.api.maps2d.q). Not the real SDK.
package com.amap.api.maps2d;

public final class q {
	/** zoomIn(): one zoom level closer. */
	public static CameraUpdate a() {
		return new CameraUpdate(1f);
	}
}
