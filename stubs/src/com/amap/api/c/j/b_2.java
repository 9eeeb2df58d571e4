// Stand-in for the AMap search SDK's route.BusRouteResult, under the obfuscated name the app calls
// (com.amap.api.c.j.b_2). Not the real SDK.
package com.amap.api.c.j;

import java.util.ArrayList;
import java.util.List;

public final class b_2 {
	public final List<BusPath> paths = new ArrayList<BusPath>();

	/** getPaths */
	public final List<BusPath> b() {
		return paths;
	}
}
