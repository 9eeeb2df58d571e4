package cn.at.ma.app.meet;

import com.amap.api.maps2d.a.LatLng;

/**
 * Route texts and conversions shared by the route screens.
 */
public final class MapUtils {

	/** Seconds as "1h 5min", "12min" or "40s". */
	public static String formatDuration(int seconds) {
		if (seconds >= 3600) {
			return seconds / 3600 + "h " + (seconds % 3600) / 60 + "min";
		}
		if (seconds >= 60) {
			return seconds / 60 + "min";
		}
		return seconds + "s";
	}

	/** Metres as "2.5km" from 1000 m on, else "800m". */
	public static String formatDistance(int meters) {
		if (meters >= 1000) {
			return (meters / 100) / 10.0 + "km";
		}
		return meters + "m";
	}

	public static LatLng toLatLng(com.amap.api.c.b.b_2 point) {
		return new LatLng(point.getLatitude(), point.getLongitude());
	}
}
