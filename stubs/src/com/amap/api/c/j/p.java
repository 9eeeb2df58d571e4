// Stand-in for the AMap search SDK's route.RouteSearch.FromAndTo, under the obfuscated name the
// app calls (com.amap.api.c.j.p). Not the real SDK.
package com.amap.api.c.j;

public final class p {
	public final com.amap.api.c.b.b_2 from;
	public final com.amap.api.c.b.b_2 to;

	public p(com.amap.api.c.b.b_2 from, com.amap.api.c.b.b_2 to) {
		this.from = from;
		this.to = to;
	}
}
