/*
 * Plans a route from the device's last known location to the "end_point" extra and lets the user
 * switch between driving, bus and walking. Each mode button calls searchRoute, which shows a
 * shared progress dialog and sends the matching query through routeSearch. The answer arrives
 * later in one of the three a(result, rCode) callbacks registered in onCreate. Driving and walking
 * results are drawn on the map and summarised on a card that opens the matching detail screen. Bus
 * results fill a list shown in place of the map.
 */
package cn.at.ma.app.meet;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.at.ma.AppConfig;
import cn.at.ma.R;
import cn.at.ma.atclass.MaToolbarActivity;
import cn.at.ma.util.ToastUtils;
import cn.at.ma.settings.location.LocationHelper;

import com.amap.api.c.j.m;
import com.amap.api.c.j.o;
import com.amap.api.c.j.p;
import com.amap.api.c.j.q;
import com.amap.api.c.j.r;
import com.amap.api.c.j.v;
import com.amap.api.c.j.w;
import com.amap.api.maps2d.MapView;

public class RouteActivity extends MaToolbarActivity implements
		q, com.amap.api.maps2d.c, com.amap.api.maps2d.e,
		com.amap.api.maps2d.f, com.amap.api.maps2d.k {
	private m routeSearch;
	private com.amap.api.c.j.b_2 busResult;
	com.amap.api.c.j.g driveResult;
	w walkResult;
	private com.amap.api.maps2d.a_2 aMap;
	private MapView mapView;
	private TextView distanceText;
	private TextView costText;
	private ImageView driveIcon;
	private ImageView busIcon;
	private ImageView walkIcon;
	private ListView busStepList;
	/**
	 * startPoint comes from LocationHelper in onCreate and endPoint from the intent. searchRoute
	 * refuses to run while either is null.
	 */
	private com.amap.api.c.b.b_2 startPoint;
	private com.amap.api.c.b.b_2 endPoint;
	/**
	 * The bus query always uses this fixed city name.
	 */
	private String cityName = "北京";
	/**
	 * Mode codes compared in searchRoute. Only these three values issue a query.
	 */
	private final int busMode = 1;
	private final int driveMode = 2;
	private final int walkMode = 3;
	private LinearLayout routeInfoLayout;
	private RelativeLayout routeCard;
	private ProgressDialog progressDialog = null;
	Context appContext;

	/**
	 * Both endpoints must be set. A missing one shows the location-failed toast and no dialog. One
	 * dialog is created lazily and reused by every search, and each result callback dismisses it
	 * through dismissProgress.
	 */
	private void searchRoute(int routeType) {
		if (startPoint == null) {
			ToastUtils.showLongToast(getString(R.string.my_location_failed));
			return;
		}
		if (endPoint == null) {
			ToastUtils.showLongToast(getString(R.string.my_location_failed));
			return;
		}
		if (progressDialog == null)
			progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.setMessage("正在搜索");
		progressDialog.show();
		// The same start and end pair is wrapped for every mode. Only the query type differs.
		p fromAndTo = new p(startPoint,
				endPoint);
		if (routeType == busMode) {// 公交路径规划
			com.amap.api.c.j.n query = new com.amap.api.c.j.n(fromAndTo, 0, cityName, 0);
			routeSearch.a(query);
		} else if (routeType == driveMode) {// 驾车路径规划
			o query = new o(fromAndTo, 0, null,
					null, "");
			routeSearch.a(query);
		} else if (routeType == walkMode) {// 步行路径规划
			r query = new r(fromAndTo, 0);
			routeSearch.a(query);
		}
	}

	private void dismissProgress() {
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	/**
	 * The route card is hidden because bus results go to the list instead. Only rCode 1000 is
	 * handled, and any other code just closes the dialog. A non-null result with an empty list
	 * leaves the list unchanged and shows no toast.
	 */
	@Override
	public final void a(com.amap.api.c.j.b_2 result, int rCode) {
		dismissProgress();
		routeCard.setVisibility(View.GONE);
		aMap.a();
		if (rCode == 1000) {
			if (result != null && result.b() != null
					&& result.b().size() > 0) {
				busResult = result;
				BusResultAdapter adapter = new BusResultAdapter(appContext, busResult);
				busStepList.setAdapter(adapter);
			} else if (result == null || result.b() == null) {
				ToastUtils.showLongToast(appContext
						.getString(R.string.no_result));
			}
		}
	}
	
	/**
	 * 驾车路径规划结果回调
	 */
	@Override
	public final void a(com.amap.api.c.j.g result, int rCode) {
		dismissProgress();
		aMap.a();
		if (rCode == 1000) {
			if (result != null && result.b() != null
					&& result.b().size() > 0) {
				driveResult = result;
				final com.amap.api.c.j.f drivePath = (com.amap.api.c.j.f) driveResult.b()
						.get(0);
				com.amap.api.maps2d.b.a_2 drivingRouteOverlay = new com.amap.api.maps2d.b.a_2(
						this, aMap, drivePath, driveResult.c(),
						driveResult.d());
				drivingRouteOverlay.b();
				drivingRouteOverlay.a();
				drivingRouteOverlay.d();
				routeCard.setVisibility(View.VISIBLE);
				int distance = (int) drivePath.a();
				int duration = (int) drivePath.d();
				String summary = MapUtils.formatDuration(duration) + "("
						+ MapUtils.formatDistance(distance) + ")";
				distanceText.setText(summary);
				// The cost line appears only for driving. The walking callback hides it again.
				costText.setVisibility(View.VISIBLE);
				int taxiCost = (int) driveResult.a();
				costText.setText(getString(R.string.drive_info, taxiCost));
				routeCard.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(appContext,
								DriveRouteDetailActivity.class);
						intent.putExtra("drive_path",
								drivePath);
						intent.putExtra("drive_result",
								driveResult);
						startActivity(intent);

					}
				});
			} else if (result == null || result.b() == null) {
				ToastUtils.showLongToast(appContext
						.getString(R.string.no_result));
			}
		}
	}
	/**
	 * 步行路径规划回调
	 */
	@Override
	public final void a(w result, int rCode) {
		dismissProgress();
		aMap.a();
		if (rCode == 1000) {
			if (result != null && result.a() != null
					&& result.a().size() > 0) {
				walkResult = result;
				final v walkPath = (v) walkResult.a()
						.get(0);
				com.amap.api.maps2d.b.b_2 walkRouteOverlay = new com.amap.api.maps2d.b.b_2(
						this, aMap, walkPath, walkResult.c(),
						walkResult.d());
				walkRouteOverlay.b();
				walkRouteOverlay.a();
				walkRouteOverlay.d();
				routeCard.setVisibility(View.VISIBLE);
				int distance = (int) walkPath.a();
				int duration = (int) walkPath.d();
				String summary = MapUtils.formatDuration(duration) + "("
						+ MapUtils.formatDistance(distance) + ")";
				distanceText.setText(summary);
				costText.setVisibility(View.GONE);
				routeCard.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(appContext,
								WalkRouteDetailActivity.class);
						intent.putExtra("walk_path",
								walkPath);
						intent.putExtra("walk_result",
								walkResult);
						startActivity(intent);
					}
				});

			} else if (result == null || result.a() == null) {
				ToastUtils.showLongToast(appContext
						.getString(R.string.no_result));
			}
		}

	}

	@Override
	protected final int getContentLayoutId() {
		return R.layout.route_activity;
	}

	@Override
	protected final boolean usesScrollView() {
		return false;
	}

	/**
	 * The search starts before the icons switch. The list replaces the map for bus results, which
	 * draw no overlay here.
	 */
	public void onBusClick(View v) {
		searchRoute(busMode);
		driveIcon.setImageResource(R.drawable.route_drive_normal);
		busIcon.setImageResource(R.drawable.route_bus_select);
		walkIcon.setImageResource(R.drawable.route_walk_normal);
		mapView.setVisibility(View.GONE);
		routeInfoLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSwipeBackLayout().setEdgeSize((int) (20 * AppConfig.density));
		setTitle(R.string.drive);
		appContext = getApplicationContext();
		mapView = (MapView) findViewById(R.id.route_map);
		mapView.a(savedInstanceState);
		// LocationSourceActivity uses this same key when it opens this screen.
		endPoint = (com.amap.api.c.b.b_2) getIntent().getExtras().get(
				"end_point");
		// Without a known device location there is no start point, so the screen closes at once.
		if (LocationHelper.getLocationInfo() == null) {
			ToastUtils.showLongToast(getString(R.string.my_location_failed));
			finish();
		} else {
			startPoint = new com.amap.api.c.b.b_2(
					LocationHelper.getLocationInfo().latitude,
					LocationHelper.getLocationInfo().longitude);
			if (aMap == null) {
				aMap = mapView.a();
			}
			// The activity is registered under each map interface it implements.
			aMap.a((com.amap.api.maps2d.f) this);
			aMap.a((com.amap.api.maps2d.k) this);
			aMap.a((com.amap.api.maps2d.e) this);
			aMap.a((com.amap.api.maps2d.c) this);
			aMap.a(com.amap.api.maps2d.q.a());
			routeSearch = new m(this);
			// Route answers come back to this activity's a(result, rCode) callbacks.
			routeSearch.a(this);
			routeCard = (RelativeLayout) findViewById(R.id.card);
			routeInfoLayout = (LinearLayout) findViewById(R.id.bus_result);
			distanceText = ((TextView) findViewById(R.id.firstline));
			costText = ((TextView) findViewById(R.id.secondline));
			driveIcon = (ImageView) findViewById(R.id.route_drive_select);
			busIcon = (ImageView) findViewById(R.id.bus_normal);
			walkIcon = (ImageView) findViewById(R.id.route_walk_normal);
			busStepList = (ListView) findViewById(R.id.bus_segment_list);
			// Start and end markers are placed with the point and end drawables.
			aMap.a(new com.amap.api.maps2d.a.j()
					.a(MapUtils.toLatLng(startPoint))
					.a(com.amap.api.maps2d.a.b_2.a(R.drawable.point)));
			aMap.a(new com.amap.api.maps2d.a.j()
					.a(MapUtils.toLatLng(endPoint))
					.a(com.amap.api.maps2d.a.b_2.a(R.drawable.end)));

			findViewById(R.id.route_drive).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onDriveClick(v);
						}
					});
			findViewById(R.id.bus).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onBusClick(v);
						}
					});
			findViewById(R.id.route_walk).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onWalkClick(v);
						}
					});
			// The first driving search runs only after all the views above are found, because
			// onDriveClick updates the icons and the bus result layout.
			onDriveClick(null);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.d();
	}

	/**
	 * Driving and walking show the map and hide the bus list.
	 */
	public void onDriveClick(View v) {
		searchRoute(driveMode);
		driveIcon.setImageResource(R.drawable.route_drive_select);
		busIcon.setImageResource(R.drawable.route_bus_normal);
		walkIcon.setImageResource(R.drawable.route_walk_normal);
		mapView.setVisibility(View.VISIBLE);
		routeInfoLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.c();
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

	public void onWalkClick(View v) {
		searchRoute(walkMode);
		driveIcon.setImageResource(R.drawable.route_drive_normal);
		busIcon.setImageResource(R.drawable.route_bus_normal);
		walkIcon.setImageResource(R.drawable.route_walk_select);
		mapView.setVisibility(View.VISIBLE);
		routeInfoLayout.setVisibility(View.GONE);
	}
}
