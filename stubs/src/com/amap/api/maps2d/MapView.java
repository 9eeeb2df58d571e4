// Stand-in for the AMap 2D map SDK's MapView; the lifecycle calls keep the obfuscated names the
// app uses (a(Bundle) onCreate, a() getMap, b() onResume, c() onPause, d() onDestroy,
// b(Bundle) onSaveInstanceState). A map is a renderer: this plain View draws what its map
// (a_2) holds, the markers and the own position around the camera centre, on a plain
// background; no tiles. Not the real SDK.
package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
	private final a_2 map = new a_2(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** onCreate */
	public final void a(Bundle savedInstanceState) {
	}

	/** getMap */
	public final a_2 a() {
		return map;
	}

	/** onResume: own location, when on, is asked for again. */
	public final void b() {
		map.activate();
	}

	/** onPause */
	public final void c() {
	}

	/** onDestroy */
	public final void d() {
	}

	/** onSaveInstanceState */
	public final void b(Bundle outState) {
	}

	/** The map as drawn now, or null while the view has no size. */
	final Bitmap snapshot() {
		if (getWidth() <= 0 || getHeight() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		draw(new Canvas(bitmap));
		return bitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.rgb(238, 236, 230));
		if (map.center == null) {
			return;
		}
		// Plate carree around the centre: 256 px for 360 degrees at zoom 0, doubling per level.
		double pxPerDegree = 256 * Math.pow(2, map.zoom) / 360.0;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		paint.setColor(Color.RED);
		for (com.amap.api.maps2d.a.j marker : map.markers) {
			if (marker.position != null) {
				float x = (float) (cx + (marker.position.longitude - map.center.longitude) * pxPerDegree);
				float y = (float) (cy - (marker.position.latitude - map.center.latitude) * pxPerDegree);
				canvas.drawCircle(x, y, 8, paint);
			}
		}
		if (map.myLocation != null) {
			float x = (float) (cx + (map.myLocation.getLongitude() - map.center.longitude) * pxPerDegree);
			float y = (float) (cy - (map.myLocation.getLatitude() - map.center.latitude) * pxPerDegree);
			if (map.myLocationStyle != null && map.myLocationStyle.radiusFillColor != 0) {
				paint.setColor(map.myLocationStyle.radiusFillColor);
				canvas.drawCircle(x, y, 24, paint);
			}
			paint.setColor(Color.BLUE);
			canvas.drawCircle(x, y, 8, paint);
		}
	}
}
