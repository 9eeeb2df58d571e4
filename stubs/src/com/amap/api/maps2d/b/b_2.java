// Stand-in for the AMap overlay.WalkRouteOverlay, under the obfuscated name the app calls
// (com.amap.api.maps2d.b.b_2). Not the real SDK.
package com.amap.api.maps2d.b;

import android.content.Context;

public final class b_2 extends RouteOverlay {
	public final com.amap.api.c.j.v path;

	public b_2(Context context, com.amap.api.maps2d.a_2 map, com.amap.api.c.j.v path,
			com.amap.api.c.b.b_2 start, com.amap.api.c.b.b_2 end) {
		super(map, start, end);
		this.path = path;
	}
}
