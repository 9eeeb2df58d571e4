/*
 * Shows a map that either marks a fixed place passed in by the caller or tracks the device so the
 * user can send their position. With a nonzero "x" extra the place is fixed, and the action button
 * opens RouteActivity to plan a route there. Otherwise the activity acts as the map's location
 * source and keeps the latest fix, and the button asks for a map screenshot. The screenshot
 * arrives in a(Bitmap), which crops the centre, saves it as a JPEG and returns the file path and
 * coordinates as the activity result.
 */
package cn.at.ma.app.meet;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.at.ma.AppConfig;
import cn.at.ma.R;
import cn.at.ma.atclass.MaToolbarActivity;
import cn.at.ma.util.FileUtils;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.q;
import com.amap.api.maps2d.r;
import com.amap.api.maps2d.s;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LocationSourceActivity extends MaToolbarActivity implements
		com.amap.api.location.e, com.amap.api.maps2d.i, r {
	private MapView mapView;
	private com.amap.api.maps2d.a_2 aMap;
	private s locationChangedListener;
	private com.amap.api.location.b_2 locationClient;
	private com.amap.api.location.c locationOption;
	com.amap.api.location.a_2 location;

	/**
	 * 获取地图截图
	 */
	@Override
	public final void a(Bitmap bitmap) {
		if (null == bitmap) {
			return;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// 截取地图中间区域
		int cropHeight = (int) (width * 0.55714285f + 0.5f);
		int left = (int) (width - 279.5f * AppConfig.density) / 2;
		if (left > 0) {
			width = (int) (280f * AppConfig.density);
			cropHeight = (int) (156f * AppConfig.density);
		}
		// A screen narrower than the crop keeps its whole width, from the left edge.
		if (left < 0) left = 0;
		int top = (height - cropHeight) / 2;
		Bitmap cropped = Bitmap.createBitmap(bitmap, left, top, width, cropHeight);
		// The source is recycled only after the crop has been taken from it.
		bitmap.recycle();

		try {
			File dir = new File(AppConfig.imageDir);
			FileUtils.prepareDir(dir);
			// The name is the current millisecond timestamp plus ".jpg", appended directly to
			// imageDir.
			String file = AppConfig.imageDir + System.currentTimeMillis()
					+ ".jpg";
			FileOutputStream fos = new FileOutputStream(file);
			boolean saved = cropped
					.compress(Bitmap.CompressFormat.JPEG, 70, fos);
			// Flush and close sit in separate try blocks, so a failed flush still lets close run.
			// Failures are only logged.
			try {
				fos.flush();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			try {
				fos.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// Only a successful compress sets RESULT_OK and finishes. Otherwise the screen stays
			// open with no result. Latitude goes under "y" and longitude under "x", the same keys
			// onCreate reads.
			if (saved) {
				Intent data = new Intent();
				data.putExtra("mapFile", file);
				if (location != null) {
					data.putExtra("y", location.getLatitude());
					data.putExtra("x", location.getLongitude());
				}
				setResult(RESULT_OK, data);
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A fix is stored and passed to the map's listener only while a listener is registered and the
	 * fix's b() returns 0. Other fixes are dropped, so location holds the last accepted one.
	 */
	@Override
	public final void a(com.amap.api.location.a_2 location) {
		if (locationChangedListener != null && location != null) {
			if (location != null && location.b() == 0) {
				this.location = location;
				locationChangedListener.a(location);
			}
		}
	}

	/**
	 * Called with the map's listener when this activity is the map's location source. The client
	 * is built, set to Hight_Accuracy and started only when none exists. onPause nulls it, so the
	 * next call builds a fresh one.
	 */
	@Override
	public final void a(s onLocationChangedListener) {
		locationChangedListener = onLocationChangedListener;
		if (locationClient == null) {
			locationClient = new com.amap.api.location.b_2(this);
			locationOption = new com.amap.api.location.c();
			locationClient.a(this);
			locationOption.a(com.amap.api.location.d.Hight_Accuracy);
			locationClient.a(locationOption);
			locationClient.a();
		}
	}

	@Override
	protected final int getContentLayoutId() {
		return R.layout.location_source_activity;
	}

	@Override
	protected final boolean usesScrollView() {
		return false;
	}

	/**
	 * Does nothing until a fix or a fixed place is known. The image comes back through a(Bitmap).
	 */
	public void getMapScreenShot(View view) {
		if (null != location) {
			aMap.a((com.amap.api.maps2d.i) this);
			aMap.d();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSwipeBackLayout().setEdgeSize((int) (20 * AppConfig.density));
		mapView = (MapView) findViewById(R.id.map);
		mapView.a(savedInstanceState);
		setTitle(R.string.title_location);
		// An "x" of exactly 0 counts as absent and selects the send-location mode. x is the
		// longitude and y the latitude, so the end point is built as (y, x), latitude first.
		if (getIntent().getDoubleExtra("x", 0) != 0) {
			final double x = getIntent().getDoubleExtra("x", 0);
			final double y = getIntent().getDoubleExtra("y", 0);
			location = new com.amap.api.location.a_2("");
			location.setLatitude(y);
			location.setLongitude(x);
			View actionView = findViewById(R.id.addUri);
			TextView actionText = (TextView) actionView
					.findViewById(R.id.text_title);
			actionText.setText(R.string.drive);
			actionView.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					Intent intent = new Intent(LocationSourceActivity.this,
							RouteActivity.class);
					intent.putExtra("end_point", new com.amap.api.c.b.b_2(y, x));
					startActivity(intent);
				}
			});
			actionView.setVisibility(View.VISIBLE);
		} else {
			View actionView = findViewById(R.id.addUri);
			TextView actionText = (TextView) actionView
					.findViewById(R.id.text_title);
			actionText.setText(R.string.title_sendLocation);
			actionView.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					getMapScreenShot(v);
				}
			});
			actionView.setVisibility(View.VISIBLE);
		}

		if (aMap == null) {
			aMap = mapView.a();
			com.amap.api.maps2d.a.k myLocationStyle = new com.amap.api.maps2d.a.k();
			myLocationStyle.a(com.amap.api.maps2d.a.b_2.a(R.drawable.navi_map_gps_locked));
			myLocationStyle.b();
			myLocationStyle.a(Color.argb(76, 0, 0, 0));
			myLocationStyle.a();
			myLocationStyle.c();
			aMap.a(myLocationStyle);
			// With a fixed place, an inline source pushes that one stored location to the map when
			// activated, instead of starting the device location client.
			if (location != null) {
				aMap.a(new r() {
					@Override
					public final void a(s locationChangedListener) {
						if (null != location) {
							locationChangedListener.a(location);
						}
					}
				});
			} else {
				aMap.a((r) this);
			}
			aMap.c().a();
			aMap.b();
			aMap.a(q.a());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.d();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.c();
		// Dropping the listener and client stops fixes while paused. The map later activates its
		// source again through a(s), which rebuilds the client.
		locationChangedListener = null;
		if (null != locationClient) {
			locationClient.b();
			locationClient.c();
		}
		locationClient = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.b();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.b(outState);
	}
}
