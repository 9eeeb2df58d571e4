// Stand-in for the AMap search SDK's route.RouteSearch.WalkRouteQuery, under the obfuscated name
// the app calls (com.amap.api.c.j.r). Not the real SDK.
package com.amap.api.c.j;

public final class r {
	public final p fromAndTo;
	public final int mode;

	public r(p fromAndTo, int mode) {
		this.fromAndTo = fromAndTo;
		this.mode = mode;
	}
}
