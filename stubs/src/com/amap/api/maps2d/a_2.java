// Stand-in for the AMap 2D map SDK's AMap (the map object of a MapView), under the obfuscated name
// the app calls (com.amap.api.maps2d.a_2). A map is a renderer: this one keeps what the app sets
// (own-location style and source, zoom, centre, markers, listeners) and asks its MapView to draw
// it. The app's arg-less b() is setMyLocationEnabled(true), whose argument was lost in the app's
// code. Not the real SDK.
package com.amap.api.maps2d;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public final class a_2 {
	private final MapView view;
	private final UiSettings uiSettings = new UiSettings();

	public com.amap.api.maps2d.a.k myLocationStyle;
	public r locationSource;
	public boolean myLocationEnabled;
	/** Last position the location source reported. */
	public Location myLocation;
	public float zoom = 10f;
	/** Camera centre; null until a position or marker gives one. */
	public com.amap.api.maps2d.a.LatLng center;
	public final List<com.amap.api.maps2d.a.j> markers = new ArrayList<com.amap.api.maps2d.a.j>();

	public c infoWindowAdapter;
	public e infoWindowClickListener;
	public f mapClickListener;
	public com.amap.api.maps2d.k markerClickListener;
	private i screenShotListener;

	a_2(MapView view) {
		this.view = view;
	}

	/** setMyLocationStyle */
	public final void a(com.amap.api.maps2d.a.k style) {
		myLocationStyle = style;
		view.invalidate();
	}

	/** setLocationSource */
	public final void a(r source) {
		locationSource = source;
	}

	/** getUiSettings */
	public final UiSettings c() {
		return uiSettings;
	}

	/** setMyLocationEnabled(true): activates the location source. */
	public final void b() {
		myLocationEnabled = true;
		activate();
	}

	/** moveCamera */
	public final void a(CameraUpdate update) {
		zoom += update.zoomBy;
		view.invalidate();
	}

	/** getMapScreenShot: the shot is taken when the map is next drawn (see d()). */
	public final void a(i listener) {
		screenShotListener = listener;
	}

	/** invalidate: redraws the map and hands a pending screen shot to its listener. */
	public final void d() {
		view.invalidate();
		final i listener = screenShotListener;
		screenShotListener = null;
		if (listener != null) {
			view.post(new Runnable() {
				@Override
				public void run() {
					listener.a(view.snapshot());
				}
			});
		}
	}

	/** clear: removes every marker. */
	public final void a() {
		markers.clear();
		view.invalidate();
	}

	/** addMarker */
	public final void a(com.amap.api.maps2d.a.j options) {
		markers.add(options);
		if (center == null && options.position != null) {
			center = options.position;
		}
		view.invalidate();
	}

	/** setOnMapClickListener */
	public final void a(f listener) {
		mapClickListener = listener;
	}

	/** setOnMarkerClickListener */
	public final void a(com.amap.api.maps2d.k listener) {
		markerClickListener = listener;
	}

	/** setOnInfoWindowClickListener */
	public final void a(e listener) {
		infoWindowClickListener = listener;
	}

	/** setInfoWindowAdapter */
	public final void a(c adapter) {
		infoWindowAdapter = adapter;
	}

	/** Moves the camera onto a point (used by the route overlays' zoomToSpan). */
	public final void moveTo(com.amap.api.maps2d.a.LatLng point) {
		center = point;
		view.invalidate();
	}

	/** Asks the location source for positions when own location is on (also on MapView resume). */
	final void activate() {
		if (myLocationEnabled && locationSource != null) {
			locationSource.a(new s() {
				@Override
				public void a(Location location) {
					if (location == null) {
						return;
					}
					myLocation = location;
					center = new com.amap.api.maps2d.a.LatLng(location.getLatitude(),
							location.getLongitude());
					view.invalidate();
				}
			});
		}
	}
}
