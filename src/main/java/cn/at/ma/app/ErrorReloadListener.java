package cn.at.ma.app;

import android.app.Activity;
import android.view.View;

/**
 * The reload button of the load-error screen: answers RESULT_OK, which tells the caller to load
 * again, and closes the screen.
 */
final class ErrorReloadListener implements View.OnClickListener {
	private final Activity activity;

	ErrorReloadListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
}
