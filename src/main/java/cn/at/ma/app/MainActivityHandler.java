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

    // Code 1 loads data and 2 opens login. Codes 3 to 5 go to static handlers, and any other code
    // is ignored.
    switch (msg.what) {
      case 1:
        activity.loadData();
        break;
      case 2:
        activity.startLoginActivity();
        break;
      case 3:
        MainActivity.handleMessageThree();
        break;
      case 4:
        MainActivity.handleMessageFour();
        break;
      case 5:
        MainActivity.handleMessageFive();
        break;
      default:
        break;
    }

  }
}
