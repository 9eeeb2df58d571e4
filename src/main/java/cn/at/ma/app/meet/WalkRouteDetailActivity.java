package cn.at.ma.app.meet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.at.ma.R;
import cn.at.ma.atclass.MaToolbarActivity;

/**
 * Shows one walk path in full, as DriveRouteDetailActivity does for a drive path. Both extras are
 * put by RouteActivity when its route card is clicked.
 */
public class WalkRouteDetailActivity extends MaToolbarActivity {
	private com.amap.api.c.j.v walkPath;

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
			walkPath = intent.getParcelableExtra("walk_path");
		}
		setTitle(R.string.title_activity_route_detail);
		((TextView) findViewById(R.id.firstline)).setText(MapUtils.formatDuration((int) walkPath.d())
				+ "(" + MapUtils.formatDistance((int) walkPath.a()) + ")");
		// Walk routes have no taxi cost line.
		findViewById(R.id.secondline).setVisibility(View.GONE);
		((ListView) findViewById(R.id.drive_segment_list)).setAdapter(
				new DriveSegmentAdapter(getApplicationContext(), walkPath.b()));
	}
}
