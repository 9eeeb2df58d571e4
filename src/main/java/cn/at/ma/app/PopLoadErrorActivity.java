package cn.at.ma.app;

import android.os.Bundle;
import android.view.View;

import cn.at.ma.R;
import cn.at.ma.atclass.MaSwipeBackActivity;

public class PopLoadErrorActivity extends MaSwipeBackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prepareWindow();

		setContentView(2130903077);
		
		findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener () {
			@Override
			public void onClick(View v) {
				// RESULT_OK tells the calling screen that the user asked for a refresh.
				setResult(RESULT_OK);
				finish();
			}
		});
		
		// PopLoader may not exist at this point, so it is only notified when an instance is
		// present.
		if(PopLoader.getInstance() != null) {
			PopLoader.getInstance().onLoadError();
		}
	}
	
}
