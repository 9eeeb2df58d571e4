package cn.at.ma.app;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import cn.at.ma.R;
import cn.at.ma.atclass.MaSwipeBackActivity;

public class PopLoadErrorActivity extends MaSwipeBackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prepareWindow();

		setContentView(R.layout.pop_load_error);
		
		findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener () {
			@Override
			public void onClick(View v) {
				// RESULT_OK tells the calling screen that the user asked for a refresh.
				setResult(RESULT_OK);
				finish();
			}
		});
		
		// The loading cover may not exist at this point, so it is only dismissed when an instance is
		// present.
		if(LoadingFragment.getInstance() != null) {
			LoadingFragment.getInstance().dismiss();
		}
	}

	// Leaves fullscreen before the content view is set, as MaToolbarActivity does.
	private void prepareWindow() {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(params);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}
	
}
