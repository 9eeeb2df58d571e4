// Stand-in for the AMap 2D map SDK's CameraUpdate (a change of the map's camera); the app's code
// never names this class, so it keeps the SDK's own name. Not the real SDK.
package com.amap.api.maps2d;

public final class CameraUpdate {
	/** Zoom levels added to the current zoom. */
	final float zoomBy;

	CameraUpdate(float zoomBy) {
		this.zoomBy = zoomBy;
	}
}
