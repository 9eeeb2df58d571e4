// Stand-in for the AMap search SDK's route.RouteSearch, under the obfuscated names the app calls
// (com.amap.api.c.j.m; a(q) setRouteSearchListener, a(n|o|r) calculateBus/Drive/WalkRouteAsyn).
// Planning a real route needs the road and transit network of a map service, which is not here:
// every search answers one plain path straight from start to end, its distance the great-circle
// distance between the two points and its time that distance at a fixed speed per mode (drive
// 30 km/h, bus 18 km/h, walk 4.5 km/h), with one step and no fare, through the listener with
// rCode 1000, on the main thread, as the SDK answers asynchronously. Not the real SDK.
package com.amap.api.c.j;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class m {
	private static final double DRIVE_SPEED = 30 / 3.6, BUS_SPEED = 18 / 3.6, WALK_SPEED = 4.5 / 3.6;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private q listener;

	public m(Context context) {
	}

	public final void a(q listener) {
		this.listener = listener;
	}

	/** Metres between the two points of a search. */
	static float distance(p fromAndTo) {
		double lat1 = Math.toRadians(fromAndTo.from.getLatitude()), lat2 = Math.toRadians(fromAndTo.to.getLatitude());
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(fromAndTo.to.getLongitude() - fromAndTo.from.getLongitude());
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
		return (float) (2 * 6371000 * Math.asin(Math.sqrt(h)));
	}

	/** Fills path as one straight leg at the given speed, with one step saying how. */
	private static <P extends RoutePath> P straightPath(P path, p fromAndTo, double speed, String how) {
		path.distance = distance(fromAndTo);
		path.duration = Math.round(path.distance / speed);
		path.steps.add(new RouteStep(how + " " + Math.round(path.distance) + " m to the destination"));
		return path;
	}

	public final void a(n query) {
		final b_2 result = new b_2();
		BusPath path = new BusPath();
		path.distance = distance(query.fromAndTo);
		path.duration = Math.round(path.distance / BUS_SPEED);
		result.paths.add(path);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.a(result, 1000);
				}
			}
		});
	}

	public final void a(o query) {
		final g result = new g();
		result.startPos = query.fromAndTo.from;
		result.targetPos = query.fromAndTo.to;
		result.paths.add(straightPath(new f(), query.fromAndTo, DRIVE_SPEED, "Drive"));
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.a(result, 1000);
				}
			}
		});
	}

	public final void a(r query) {
		final w result = new w();
		result.startPos = query.fromAndTo.from;
		result.targetPos = query.fromAndTo.to;
		result.paths.add(straightPath(new v(), query.fromAndTo, WALK_SPEED, "Walk"));
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.a(result, 1000);
				}
			}
		});
	}
}
