package cn.at.ma.app.meet;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.amap.api.c.j.BusPath;

/**
 * One row per transit plan of a bus search: its duration and distance.
 */
public final class BusResultAdapter extends ArrayAdapter<String> {

	public BusResultAdapter(Context context, com.amap.api.c.j.b_2 result) {
		super(context, android.R.layout.simple_list_item_1);
		for (BusPath path : result.b()) {
			add(MapUtils.formatDuration((int) path.getDuration()) + "("
					+ MapUtils.formatDistance((int) path.getDistance()) + ")");
		}
	}
}
