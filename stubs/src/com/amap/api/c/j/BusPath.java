// Stand-in for the AMap search SDK's route.BusPath (one transit plan); the app's code never names
// this class, so it keeps the SDK's own name. Not the real SDK.
package com.amap.api.c.j;

public final class BusPath {
	public float distance;
	public long duration;

	public final float getDistance() {
		return distance;
	}

	public final long getDuration() {
		return duration;
	}
}
