// Stand-in for the AMap search SDK's route.RouteSearch.BusRouteQuery, under the obfuscated name
// the app calls (com.amap.api.c.j.n). Not the real SDK.
package com.amap.api.c.j;

public final class n {
	public final p fromAndTo;
	public final int mode;
	public final String city;
	public final int nightFlag;

	public n(p fromAndTo, int mode, String city, int nightFlag) {
		this.fromAndTo = fromAndTo;
		this.mode = mode;
		this.city = city;
		this.nightFlag = nightFlag;
	}
}
