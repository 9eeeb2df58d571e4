/*
 * A loading cover for MainActivity that swallows touches and can slide its overlay in when
 * created. It spins a logo while loading and hides itself through the activity. setAutoShow
 * publishes the fragment as the static instance that getInstance returns, and onCreateView fills
 * the static loadingView; both must run before startRotation, checkDismiss or dismiss. The loading
 * flag ties these together: startRotation sets it, dismiss clears it, and the delayed checks act
 * only while it is set.
 */
package cn.at.ma.app;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

import cn.at.ma.AppConfig;
import cn.at.ma.R;

public final class LoadingFragment extends Fragment {

  boolean loading;
  private static View loadingView;
  private boolean autoShow;

  private static LoadingFragment instance;
  private long startTime;

  public static LoadingFragment getInstance() {
    return instance;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    loadingView = inflater.inflate(R.layout.fragment_loading, container, false);
    loadingView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Consumes every touch so nothing under the cover reacts.
        return true;
      }
    });

    if (autoShow) {
      // 40 dp converted to pixels and rounded, e.g. density 2.0 gives (int) 80.5 = 80.
      int offset = (int) (40 * AppConfig.density + 0.5f);
      Animation animation = new TranslateAnimation(0, 0, offset, 0);
      animation.setDuration(1500);
      animation.setStartOffset(500);
      animation.setFillAfter(true);
      animation.setInterpolator(new DecelerateInterpolator(1.5f));
      loadingView.findViewById(R.id.loading_overlay).startAnimation(animation);
    }
    loading = false;
    return loadingView;
  }

  public void setAutoShow(boolean autoShow) {
    this.autoShow = autoShow;
    instance = this;
  }

  protected void startRotation() {
    startTime = System.currentTimeMillis();
    // 36000 degrees over 120000 ms is 100 turns, one every 1.2 s, repeating without end.
    RotateAnimation animation = new RotateAnimation(0, 36000,
        Animation.RELATIVE_TO_SELF, 0.5f,
        Animation.RELATIVE_TO_SELF, 0.5f);
    animation.setDuration(120000);
    animation.setInterpolator(new LinearInterpolator());
    animation.setRepeatCount(-1);
    loading = true;
    loadingView.findViewById(R.id.animation_logo).startAnimation(animation);
    // Dismisses after 9600 ms if nothing else has ended the loading.
    new Handler().postDelayed(new Runnable() {
      public void run() {
        if (loading) {
          dismiss();
        }
      }
    }, 9600);
  }

  protected void checkDismiss() {
    // Keeps the cover up at least 1600 ms after startRotation, re-checking every 200 ms; e.g. a
    // call at 500 ms keeps retrying until past 1600 ms.
    if ((System.currentTimeMillis() - startTime) > 1600 && loading) {
      dismiss();
    } else if (loading) {
      new Handler().postDelayed(new Runnable() {
        public void run() {
          checkDismiss();
        }
      }, 200);
    }
  }

  protected void dismiss() {
    final MainActivity activity = MainActivity.getInstance();
    loadingView.findViewById(R.id.animation_logo).clearAnimation();
    activity.hideLoadingView();
    new Handler().postDelayed(new Runnable() {
      public void run() {
        try {
          activity.blurBackground();
        } catch (Exception e) {
          // ignore
        }
      }
    }, 200);
    loading = false;
  }
}
