package cn.at.ma.app.user;

import org.json.JSONObject;

import cn.at.ma.model.WayList;
import cn.at.ma.response.CachedJsonHandler;

/**
 * Handles the way list reply.
 */
final class WayListCallback extends CachedJsonHandler {
	final WayActivity activity;

	WayListCallback(WayActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected void onError(int errorCode, String message) {
		// 8 is View.GONE. The empty view is attached only now, so it does not show while loading.
		activity.loadingView.setVisibility(8);
		activity.listView.setEmptyView(activity.findViewById(2131427445));
	}

	@Override
	protected void onJsonSuccess(JSONObject jsonObject) {
		activity.loadingView.setVisibility(8);
		activity.listView.setEmptyView(activity.findViewById(2131427445));

		try {
			// A failure is only printed, and the adapter is not notified.
			WayList.load(jsonObject.optJSONArray("items"));
			activity.adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
