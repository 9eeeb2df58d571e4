package cn.at.ma.app.meet;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.amap.api.c.j.RouteStep;

import java.util.List;

/**
 * One row per step of a drive or walk path: the step's instruction.
 */
public final class DriveSegmentAdapter extends ArrayAdapter<String> {

	public DriveSegmentAdapter(Context context, List<RouteStep> steps) {
		super(context, android.R.layout.simple_list_item_1);
		for (RouteStep step : steps) {
			add(step.getInstruction());
		}
	}
}
