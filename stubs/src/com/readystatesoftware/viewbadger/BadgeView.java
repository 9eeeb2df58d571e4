// Stand-in for ViewBadger's com.readystatesoftware.viewbadger.BadgeView (not on Maven Central), with only
// the members the older profile page calls: setBadgePosition, show and hide. A plain TextView that is never
// drawn over its target. Not the real library.
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class BadgeView extends TextView {
	private final View target;
	private int position;

	public BadgeView(Context context, View target) {
		super(context);
		this.target = target;
		setVisibility(View.GONE);
	}

	public View getTarget() {
		return target;
	}

	public void setBadgePosition(int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
