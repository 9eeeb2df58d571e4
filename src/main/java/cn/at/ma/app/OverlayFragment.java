/*
 * Shows an overlay that consumes every touch. Its panel offers a WeChat login entry and a dismiss
 * control. The constructor stores each new instance in a static field, and onCreateView fills the
 * static rootView, panelView and overlayView. The dismiss control, the WeChat entry and a long
 * right swipe all make the same choice: if the overlay is hidden, show it and hide the panel;
 * otherwise call dismiss. dismiss hides the guide view, and 200 ms later blurs the background,
 * refreshes and turns blur off.
 */
package cn.at.ma.app;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.at.ma.AppConfig;
import cn.at.ma.R;
import cn.at.ma.app.user.UserManager;
import cn.at.ma.util.ViewUtils;

public final class OverlayFragment extends Fragment {
	private static View rootView;

	private static OverlayFragment instance;
	
	public OverlayFragment() {
		// getInstance returns whichever instance was constructed last.
		instance = this;
	}
	
	public static OverlayFragment getInstance(){
		return instance;
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_overlay, container, false);

		rootView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming every touch keeps events from reaching the views below.
				return true;
			}
		});
		
		panelView = rootView.findViewById(R.id.panel);
		panelView.findViewById(R.id.dismiss).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (overlayView != null && overlayView.getVisibility()!=View.VISIBLE) {
					overlayView.setVisibility(View.VISIBLE);
					panelView.setVisibility(View.INVISIBLE);
				}else{
					dismiss();
				}
			}
		});

		int bottomInset = AppConfig.transparentBars?AppConfig.navigationBarHeight:0;
		panelView.setPadding(0, 0, 0, bottomInset);
		
		panelView.findViewById(R.id.wechat_container).setVisibility(View.VISIBLE);
		panelView.findViewById(R.id.tip_container).setVisibility(View.GONE);
		
		panelView.findViewById(R.id.wechat_container).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Relies on ProfileFragment and MainActivity both having a current instance.
				// Afterwards the overlay toggles the same way as the dismiss control.
				UserManager.startWeChatLogin(ProfileFragment.getInstance().getActivity());
				MainActivity.getInstance().markResumeRefresh();
				if (overlayView != null && overlayView.getVisibility()!=View.VISIBLE) {
					overlayView.setVisibility(View.VISIBLE);
					panelView.setVisibility(View.INVISIBLE);
				}else{
					dismiss();
				}
			}
		});
		
		overlayView = rootView.findViewById(R.id.overlay);
		overlayView.setOnTouchListener(new View.OnTouchListener() {
			// 50 dp in pixels; density 3 gives 150.
			private final int swipeThreshold = (int)(50 * AppConfig.density);

			private float downX;
			private float upX;
			private float downY;
			private float upY;
			private float absDx;
			private float absDy;
			
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					downX = event.getX();
					downY = event.getY();
					// Consuming the down event is what makes the matching up event reach this
					// listener.
					return true;
				}
				case MotionEvent.ACTION_UP: {
					upX = event.getX();
					upY = event.getY();

					absDx = Math.abs(upX - downX);
					absDy = Math.abs(upY - downY);

					// horizontal swipe to the right
					boolean rightSwipe = (upX > downX) && (absDx > 2 * absDy);
					
					int distance = ViewUtils.distance(downX, downY, upX, upY);


					// After the toggle, the first page is shown one second later.
					if (rightSwipe && distance > swipeThreshold) {
						if (overlayView != null && overlayView.getVisibility()!=View.VISIBLE) {
							overlayView.setVisibility(View.VISIBLE);
							panelView.setVisibility(View.INVISIBLE);
						}else{
							dismiss();
						}
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							public void run() {
								MainActivity.getInstance().showFirstPage();
							}
						}, 1000);
					}
					return true;
				}
				}
				// Any other action is left unconsumed.
				return false;
			}
		});
		
		return rootView;
	}
	
	static View overlayView;
	static View panelView;
	
	/**
	 * Hides the guide view at once. The blur, the refresh and turning blur off follow 200 ms
	 * later. Exceptions in either stage are swallowed.
	 */
	protected final void dismiss(){
		try {
			MainActivity.getInstance().hideGuideView();
						
			Handler handler = new Handler ();
			handler.postDelayed (new Runnable() {
				
				public void run() {
					try{
						
					MainActivity.getInstance().blurBackground();
					MainActivity.getInstance().refreshFragment();
					// With blur off, HomeFragment's scroll callback stops redrawing the blurred
					// root.
					AppConfig.blurEnabled = false;
					}catch(Exception ex){
					}
				}
			}, 200);

		} catch (Exception ex) {

		}
	}
	
}
