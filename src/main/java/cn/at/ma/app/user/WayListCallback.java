/*
 * Handles WayActivity's list request. On either outcome it hides the loading view and attaches the
 * empty view; on success it also loads the "items" array into WayList and refreshes the adapter.
 */
package cn.at.ma.app.user;

import android.view.View;

import org.json.JSONObject;

import cn.at.ma.R;
import cn.at.ma.model.WayList;
import cn.at.ma.response.CachedJsonHandler;

final class WayListCallback extends CachedJsonHandler {
	final WayActivity activity;

	WayListCallback(WayActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected void onError(int errorCode, String message) {
		// The empty view is attached only now, so it does not show while loading.
		activity.loadingView.setVisibility(View.GONE);
		activity.listView.setEmptyView(activity.findViewById(R.id.empty_view));
	}

	@Override
	protected void onJsonSuccess(JSONObject jsonObject) {
		activity.loadingView.setVisibility(View.GONE);
		activity.listView.setEmptyView(activity.findViewById(R.id.empty_view));

		// If loading throws, the exception is printed and the adapter is not notified.
		try {
			WayList.load(jsonObject.optJSONArray("items"));
			activity.adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
