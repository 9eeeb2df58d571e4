// Stand-in for the AMap 2D map SDK's model.BitmapDescriptorFactory, under the obfuscated name the
// app calls (com.amap.api.maps2d.a.b_2). Not the real SDK.
package com.amap.api.maps2d.a;

public final class b_2 {
	/** fromResource(int): an icon from a drawable resource. */
	public static BitmapDescriptor a(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
