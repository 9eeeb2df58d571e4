// Stand-in for the AMap overlay.DrivingRouteOverlay, under the obfuscated name the app calls
// (com.amap.api.maps2d.b.a_2). Not the real SDK.
package com.amap.api.maps2d.b;

import android.content.Context;

public final class a_2 extends RouteOverlay {
	public final com.amap.api.c.j.f path;

	public a_2(Context context, com.amap.api.maps2d.a_2 map, com.amap.api.c.j.f path,
			com.amap.api.c.b.b_2 start, com.amap.api.c.b.b_2 end) {
		super(map, start, end);
		this.path = path;
	}
}
