/*
 * Shows the load-error screen with swipe-back turned off, and passes taps on the reload button to
 * an ErrorReloadListener built with this activity.
 */
package cn.at.ma.app;

import android.os.Bundle;

import cn.at.ma.R;
import cn.at.ma.atclass.MaSwipeBackActivity;

public class ErrorReloadActivity extends MaSwipeBackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSwipeBackEnable(false);
		setContentView(R.layout.load_error);
		findViewById(R.id.error_reload).setOnClickListener(
				new ErrorReloadListener(this));
	}

}
