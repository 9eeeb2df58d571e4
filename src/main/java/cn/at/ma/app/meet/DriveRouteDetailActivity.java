/*
 * Shows the detail of one driving route. It reads the path and result objects that RouteActivity's
 * route card puts under "drive_path" and "drive_result", prints a duration-and-distance summary
 * and a cost line, and lists the path's steps through DriveSegmentAdapter.
 */
package cn.at.ma.app.meet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.at.ma.R;
import cn.at.ma.atclass.MaToolbarActivity;

public class DriveRouteDetailActivity extends MaToolbarActivity {
	private com.amap.api.c.j.f drivePath;
	private com.amap.api.c.j.g driveResult;
	private TextView distanceView;
	private TextView costView;
	private ListView stepList;
	private DriveSegmentAdapter adapter;

	@Override
	protected final int getContentLayoutId() {
		return R.layout.drive_route_detail_activity;
	}

	@Override
	protected final boolean usesScrollView() {
		return false;
	}
	
	public void onBackClick(View v) {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			drivePath = intent.getParcelableExtra("drive_path");
			driveResult = intent.getParcelableExtra("drive_result");
		}
		setTitle(R.string.title_activity_route_detail);
		distanceView = (TextView) findViewById(R.id.firstline);
		costView = (TextView) findViewById(R.id.secondline);
		// The summary is the formatted duration followed by the distance in parentheses, the same
		// text RouteActivity shows on its card. Both values are cast to int first, which drops any
		// fraction.
		String summary = MapUtils.formatDuration((int) drivePath.d()) + "("
				+ MapUtils.formatDistance((int) drivePath.a()) + ")";
		distanceView.setText(summary);
		int taxiCost = (int) driveResult.a();
		// The result's a() value is truncated to int and fills the drive_info format string.
		costView.setText(getString(R.string.drive_info, taxiCost));
		costView.setVisibility(View.VISIBLE);

		stepList = (ListView) findViewById(R.id.drive_segment_list);
		adapter = new DriveSegmentAdapter(this.getApplicationContext(),
				drivePath.b());
		stepList.setAdapter(adapter);

	}

}
