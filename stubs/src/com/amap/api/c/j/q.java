// Stand-in for the AMap search SDK's route.RouteSearch.OnRouteSearchListener, under the obfuscated
// names the app uses (com.amap.api.c.j.q; a(...) = onBus/onDrive/onWalkRouteSearched). rCode 1000
// means the search ran. Not the real SDK.
package com.amap.api.c.j;

public interface q {
	void a(b_2 result, int rCode);

	void a(g result, int rCode);

	void a(w result, int rCode);
}
