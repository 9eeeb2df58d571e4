package cn.at.ma.app;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * The weak reference keeps queued messages from holding a finished activity. Messages that arrive
 * after it has been collected are dropped.
 */
final class MainActivityHandler extends Handler {
  private final WeakReference<MainActivity> activityRef;

  public MainActivityHandler(MainActivity activity) {
    activityRef = new WeakReference<MainActivity>(activity);
  }

  public void handleMessage(Message msg) {
    MainActivity activity = activityRef.get();
    if (activity == null) {
      return;
    }

    // Code 1 ends the splash and sets up the pages, 2 is the first-launch step (fab from the
    // user's counts). Codes 3 to 5 drive the loading cover, and any other code is ignored.
    switch (msg.what) {
      case 1:
        activity.setupPages(true);
        break;
      case 2:
        activity.updateHomeFab();
        break;
      case 3:
        LoadingFragment.getInstance().dismiss();
        break;
      case 4:
        LoadingFragment.getInstance().startRotation();
        break;
      case 5:
        LoadingFragment.getInstance().checkDismiss();
        break;
      default:
        break;
    }

  }
}
