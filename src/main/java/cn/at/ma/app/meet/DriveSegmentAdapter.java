package cn.at.ma.app.meet;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.amap.api.c.j.DriveStep;

import java.util.List;

/**
 * One row per step of a drive path: the step's instruction.
 */
public final class DriveSegmentAdapter extends ArrayAdapter<String> {

	public DriveSegmentAdapter(Context context, List<DriveStep> steps) {
		super(context, android.R.layout.simple_list_item_1);
		for (DriveStep step : steps) {
			add(step.getInstruction());
		}
	}
}
