// Stand-in for the AMap route overlay base (overlay.RouteOverlay of the AMap demo library): draws a
// route's start and end points on a stand-in map. Not the real SDK.
package com.amap.api.maps2d.b;

import com.amap.api.maps2d.a.LatLng;

public abstract class RouteOverlay {
	private final com.amap.api.maps2d.a_2 map;
	private final com.amap.api.maps2d.a.j startMarker = new com.amap.api.maps2d.a.j();
	private final com.amap.api.maps2d.a.j endMarker = new com.amap.api.maps2d.a.j();

	RouteOverlay(com.amap.api.maps2d.a_2 map, com.amap.api.c.b.b_2 start, com.amap.api.c.b.b_2 end) {
		this.map = map;
		startMarker.a(new LatLng(start.getLatitude(), start.getLongitude()));
		endMarker.a(new LatLng(end.getLatitude(), end.getLongitude()));
	}

	/** addToMap */
	public final void a() {
		map.a(startMarker);
		map.a(endMarker);
	}

	/** removeFromMap */
	public final void b() {
		map.markers.remove(startMarker);
		map.markers.remove(endMarker);
	}

	/** zoomToSpan: centres the camera between start and end. */
	public final void d() {
		map.moveTo(new LatLng((startMarker.position.latitude + endMarker.position.latitude) / 2,
				(startMarker.position.longitude + endMarker.position.longitude) / 2));
	}
}
