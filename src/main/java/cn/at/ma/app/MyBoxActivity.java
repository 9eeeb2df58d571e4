/*
 * Shows the user's sub-types in three groups as tiles in rows of four, and adds or removes them on
 * the server. onCreate only requests the user's ids. UserTypeLoadCallback stores them in
 * unlockedIds and then calls loadSubTypes, which builds the tiles from ItemTypeStore. A tap goes
 * through SubTypeClickListener to updateUserType. Its UserTypeUpdateCallback changes unlockedIds
 * and restyles the tile only after the server succeeds. unlockedIds and lockedIds are the shared
 * state that every tile's style and click handling reads.
 */
package cn.at.ma.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.at.ma.R;
import cn.at.ma.data.ItemTypeStore;
import cn.at.ma.atclass.MaToolbarActivity;
import cn.at.ma.util.HttpHelper;

import com.loopj.android.http.RequestParams;

import cn.at.ma.response.CachedJsonHandler;
import cn.at.ma.util.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MyBoxActivity extends MaToolbarActivity {

	/**
	 * Sub-type ids the user holds, kept as strings so they match the tile tags. It is filled by
	 * UserTypeLoadCallback and changed by UserTypeUpdateCallback. It is package-private so those
	 * nested classes can reach it.
	 */
	ArrayList unlockedIds = new ArrayList();
	/**
	 * Ids whose tiles get a lock icon and no click listener. isUnlocked also treats them as
	 * selected.
	 */
	private List lockedIds = new ArrayList();

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_my_box;
	}

	@Override
	protected boolean usesScrollView() {
		return true;
	}

	/**
	 * Must run after unlockedIds is filled, because each tile's style is decided when the tile is
	 * built. Entries 0, 1 and 2 of ItemTypeStore's parallel name and id arrays feed the three
	 * group layouts, so each array needs at least three entries. Calling this again adds the five
	 * locked ids a second time and appends a second set of rows.
	 */
	final void loadSubTypes() {
		lockedIds.add("10");
		lockedIds.add("11");
		lockedIds.add("12");
		lockedIds.add("13");
		lockedIds.add("23");
		LinearLayout layout = (LinearLayout) findViewById(R.id.layout_shijian);
		addSubTypeRow(layout, ItemTypeStore.getInstance().subtypeNames[0], ItemTypeStore.getInstance().subtypeIds[0]);

		layout = (LinearLayout) findViewById(R.id.layout_benshi);
		addSubTypeRow(layout, ItemTypeStore.getInstance().subtypeNames[1], ItemTypeStore.getInstance().subtypeIds[1]);

		layout = (LinearLayout) findViewById(R.id.layout_ziyuan);
		addSubTypeRow(layout, ItemTypeStore.getInstance().subtypeNames[2], ItemTypeStore.getInstance().subtypeIds[2]);
	}

	private void addSubTypeRow(LinearLayout parentLayout, String names[],
			Integer ids[]) {
		// Ceiling division into rows of four. For example, 10 names give (10+3)/4 = 3 rows, and
		// the last row uses two slots. Zero names give no rows.
		int rowCount = (names.length + 3) / 4;
		int index = 0;
		for (int j = 0; j < rowCount; j++) {
			LinearLayout layout = createRow();
			TextView view = null;
			// Each of the four slots repeats this pattern. ids must be at least as long as names,
			// or ids[index] throws.
			if (names.length > index) {
				view = (TextView) layout.findViewById(R.id.sub_type_1);
				String id = String.valueOf(ids[index]);
				view.setTag(id);
				view.setText(names[index]);
				styleSubType(view, isUnlocked(id));
				// A locked tile gets the lock icon instead of a listener, so it can never be
				// toggled.
				if (lockedIds.contains(id)) {
					layout.findViewById(R.id.lock_1).setVisibility(View.VISIBLE);
				} else {
					view.setOnClickListener(subTypeClickListener);
				}
			} else {
				// INVISIBLE rather than GONE keeps the empty slot's space, so tiles in a short
				// last row stay aligned with the columns above.
				layout.findViewById(R.id.sub_type_1).setVisibility(
						View.INVISIBLE);
			}

			// index advances for every slot, including empty ones, so after row j it equals
			// 4*(j+1).
			index++;
			if (names.length > index) {
				view = (TextView) layout.findViewById(R.id.sub_type_2);
				String id = String.valueOf(ids[index]);
				view.setTag(id);
				view.setText(names[index]);
				styleSubType(view, isUnlocked(id));
				if (lockedIds.contains(id)) {
					layout.findViewById(R.id.lock_2).setVisibility(View.VISIBLE);
				} else {
					view.setOnClickListener(subTypeClickListener);
				}
			} else {
				layout.findViewById(R.id.sub_type_2).setVisibility(
						View.INVISIBLE);
			}

			index++;
			if (names.length > index) {
				view = (TextView) layout.findViewById(R.id.sub_type_3);
				String id = String.valueOf(ids[index]);
				view.setTag(id);
				view.setText(names[index]);
				styleSubType(view, isUnlocked(id));
				if (lockedIds.contains(id)) {
					layout.findViewById(R.id.lock_3).setVisibility(View.VISIBLE);
				} else {
					view.setOnClickListener(subTypeClickListener);
				}
			} else {
				layout.findViewById(R.id.sub_type_3).setVisibility(
						View.INVISIBLE);
			}

			index++;
			if (names.length > index) {
				view = (TextView) layout.findViewById(R.id.sub_type_4);
				String id = String.valueOf(ids[index]);
				view.setTag(id);
				view.setText(names[index]);
				styleSubType(view, isUnlocked(id));
				if (lockedIds.contains(id)) {
					layout.findViewById(R.id.lock_4).setVisibility(View.VISIBLE);
				} else {
					view.setOnClickListener(subTypeClickListener);
				}
			} else {
				layout.findViewById(R.id.sub_type_4).setVisibility(
						View.INVISIBLE);
			}

			index++;
			parentLayout.addView(layout);
		}
	}

	/**
	 * Selected means white text on the selected background. Otherwise black text on the plain
	 * background.
	 */
	private void styleSubType(TextView view, boolean isSelected) {
		view.setTextColor(getResources().getColor(
				isSelected ? R.color.white : R.color.black));
		view.setBackgroundResource(isSelected ? R.drawable.box_sub_bg_selected
				: R.drawable.box_sub_bg);
	}

	/**
	 * One listener is shared by every clickable tile. Each tile carries its own id in its tag.
	 */
	private View.OnClickListener subTypeClickListener = new SubTypeClickListener(this);

	/**
	 * Sends do=add or do=del with the id as tid. unlockedIds and the tile's look stay unchanged
	 * until the callback reports success, and the view is passed along so the callback can restyle
	 * it.
	 */
	private void updateUserType(boolean isAdd, String id, View view) {
		String url;
		if (isAdd) {
			url = (new StringBuilder(
					"https://api.sample.example/usertype?do=add&tid=")).append(id)
					.toString();
		} else {
			url = (new StringBuilder(
					"https://api.sample.example/usertype?do=del&tid=")).append(id)
					.toString();
		}
		RequestParams params = new RequestParams();
		HttpHelper.asyncGet(url, params, new UserTypeUpdateCallback(this, isAdd, id,
				view));
	}

	/**
	 * Locked ids count as selected, so their tiles are always drawn selected even when the server
	 * did not list them.
	 */
	private boolean isUnlocked(String id) {
		return (unlockedIds.contains(id) || lockedIds.contains(id));
	}

	private void loadUserTypes() {
		HttpHelper.asyncGet("https://api.sample.example/usertype", new RequestParams(),
				new UserTypeLoadCallback(this));
	}

	/**
	 * Inflated with no parent; addSubTypeRow attaches the row afterwards with addView.
	 */
	private LinearLayout createRow() {
		return (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.my_box_sub_row, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.my_box);
		// The tiles are built only from the load callback's success path, so if the request fails
		// the groups stay empty.
		loadUserTypes();
	}

	/**
	 * Takes the user's sub-type ids (the server's array) as strings, then lays out the groups.
	 */
	static final class UserTypeLoadCallback extends CachedJsonHandler {
		private final MyBoxActivity activity;

		UserTypeLoadCallback(MyBoxActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onJsonSuccess(JSONObject response) {
			// When the array is missing, ids is null, the loop is skipped, and the tiles are still
			// built with none selected. toString turns a numeric 10 into "10", which matches the
			// String.valueOf tags on the tiles.
			JSONArray ids = response.optJSONArray("INTERNAL_JSONARRAY");
			for (int i = 0; ids != null && i < ids.length(); i++) {
				activity.unlockedIds.add(ids.opt(i).toString());
			}
			activity.loadSubTypes();
		}

		@Override
		protected void onError(int errorCode, String msg) {
			// Only a toast is shown; loadSubTypes is not called, so no tiles appear.
			ToastUtils.showResourceToast(msg);
		}
	}

	/**
	 * Adds the tapped sub-type when the user does not hold it yet, otherwise removes it.
	 */
	static final class SubTypeClickListener implements View.OnClickListener {
		private final MyBoxActivity activity;

		SubTypeClickListener(MyBoxActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View view) {
			String id = (String) view.getTag();
			// An id absent from unlockedIds becomes an add request; a present one becomes a delete
			// request.
			activity.updateUserType(!activity.unlockedIds.contains(id), id, view);
		}
	}

	/**
	 * On the server's success keeps the change and restyles the sub-type; on failure the view stays as it was.
	 */
	static final class UserTypeUpdateCallback extends CachedJsonHandler {
		private final MyBoxActivity activity;
		private final boolean isAdd;
		private final String id;
		private final View view;

		UserTypeUpdateCallback(MyBoxActivity activity, boolean isAdd, String id, View view) {
			this.activity = activity;
			this.isAdd = isAdd;
			this.id = id;
			this.view = view;
		}

		@Override
		protected void onJsonSuccess(JSONObject response) {
			if (isAdd) {
				activity.unlockedIds.add(id);
			} else {
				// ArrayList.remove(Object) removes the first entry equal to id by equals, so a
				// string id matches.
				activity.unlockedIds.remove(id);
			}
			// After an add the tile is drawn selected; after a removal it is drawn unselected.
			activity.styleSubType((TextView) view, isAdd);
		}

		@Override
		protected void onError(int errorCode, String msg) {
			ToastUtils.showResourceToast(msg);
		}
	}

}
