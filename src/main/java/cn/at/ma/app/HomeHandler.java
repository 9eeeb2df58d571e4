/*
 * Receives HomeFragment's swipe messages: what 1 slides the bars in and what 2 slides them out. It
 * also moves the back-to-top button with the bottom bar. It holds the fragment only weakly and
 * drops messages once the fragment is gone.
 */
package cn.at.ma.app;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.lang.ref.WeakReference;

/* 
 * UI message handler
 */
final class HomeHandler extends Handler {
	private final WeakReference<HomeFragment> fragmentRef;
	
	public HomeHandler(HomeFragment fragment){
		fragmentRef = new WeakReference<HomeFragment>(fragment);
	}
	
	@Override
	public final void handleMessage(Message msg) {
		HomeFragment fragment = fragmentRef.get();
		if(fragment!=null){
			// show top and bottom bars in 1 case
			if (msg.what == 1) {
				// On a swipe, the top bar appears only when the list is not loading and not at the
				// top. The bottom bar is handled separately.
				if (!fragment.listView.isLoading() && !fragment.atTop && fragment.topBar.getVisibility() != View.VISIBLE) {
					fragment.topBarShown = true;
					fragment.topBar.setVisibility(View.VISIBLE);
					fragment.topBar.startAnimation(fragment.slideInTop);
				}
				if (fragment.bottomBar.getVisibility() != View.VISIBLE) {
					fragment.bottomBar.setVisibility(View.VISIBLE);
					fragment.bottomBar.startAnimation(fragment.slideInBottom);
					
					if (fragment.backToTopShown) {
						// Lifts the back-to-top button to clear the bottom bar that is coming
						// back.
						fragment.expandAnimator.start();
					}
				}
			} else if (msg.what == 2) {
				// Hides whichever bars are visible; the visibility checks stop a repeat message
				// from playing the slide again.
				if (fragment.topBar.getVisibility() == View.VISIBLE) {
					fragment.topBarShown = false;
					fragment.topBar.setVisibility(View.INVISIBLE);
					fragment.topBar.startAnimation(fragment.slideOutTop);
				}
				if (fragment.bottomBar.getVisibility() == View.VISIBLE) {
					fragment.bottomBar.setVisibility(View.INVISIBLE);
					fragment.bottomBar.startAnimation(fragment.slideOutBottom);
					
					if (fragment.backToTopShown) {
						// move back to top button down with the bottom bar
						fragment.shrinkAnimator.start();
					}
				}
			}
		}

	}
}
