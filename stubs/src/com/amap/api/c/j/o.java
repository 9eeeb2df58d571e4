// Stand-in for the AMap search SDK's route.RouteSearch.DriveRouteQuery, under the obfuscated name
// the app calls (com.amap.api.c.j.o). Not the real SDK.
package com.amap.api.c.j;

import java.util.List;

public final class o {
	public final p fromAndTo;
	public final int mode;
	public final List<com.amap.api.c.b.b_2> passedBy;
	public final List<List<com.amap.api.c.b.b_2>> avoidPolygons;
	public final String avoidRoad;

	public o(p fromAndTo, int mode, List<com.amap.api.c.b.b_2> passedBy,
			List<List<com.amap.api.c.b.b_2>> avoidPolygons, String avoidRoad) {
		this.fromAndTo = fromAndTo;
		this.mode = mode;
		this.passedBy = passedBy;
		this.avoidPolygons = avoidPolygons;
		this.avoidRoad = avoidRoad;
	}
}
