// Stand-in for the AMap 2D map SDK's model.MyLocationStyle (how the own position is drawn), under
// the obfuscated name the app calls (com.amap.api.maps2d.a.k). The app's arg-less calls b(), a(),
// c() lost their arguments in the app's code; they are kept as calls that change nothing. Not the
// real SDK.
package com.amap.api.maps2d.a;

public final class k {
	public BitmapDescriptor icon;
	public int radiusFillColor;

	/** myLocationIcon(BitmapDescriptor) */
	public final k a(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	/** radiusFillColor(int) */
	public final k a(int color) {
		this.radiusFillColor = color;
		return this;
	}

	public final k a() {
		return this;
	}

	public final k b() {
		return this;
	}

	public final k c() {
		return this;
	}
}
