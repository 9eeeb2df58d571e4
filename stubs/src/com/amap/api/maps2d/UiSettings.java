// Stand-in for the AMap 2D map SDK's UiSettings; the app's code never names this class, so it
// keeps the SDK's own name. The app's one call, a(), lost its argument in the app's code
// (setMyLocationButtonEnabled); it is kept as a call that changes nothing. Not the real SDK.
package com.amap.api.maps2d;

public final class UiSettings {
	public final void a() {
	}
}
