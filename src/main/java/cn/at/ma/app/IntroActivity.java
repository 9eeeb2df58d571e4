package cn.at.ma.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import cn.at.ma.R;

public class IntroActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.f_intro);
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		// A new WelcomeFragment is placed in fg_intro on every onCreate, including after recreation.
		WelcomeFragment welcome = new WelcomeFragment(true);
		transaction.replace(R.id.fg_intro, welcome);
		transaction.commit();
	}

}
