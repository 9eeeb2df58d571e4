/*
 * Toggles a detail screen between its top container and its info view on message codes 1 and 2. It
 * holds the activity weakly, so delayed messages are dropped once the activity is gone.
 */
package cn.at.ma.app;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.lang.ref.WeakReference;

final class DetailHandler extends Handler {
  private final WeakReference<ShowDetailActivity> activityRef;

  public DetailHandler(ShowDetailActivity activity) {
    activityRef = new WeakReference<ShowDetailActivity>(activity);
  }

  public void handleMessage(Message msg) {
    ShowDetailActivity activity = activityRef.get();
    // Also skips the message if either view is null, since both are dereferenced below.
    if (activity == null || activity.topContainer == null || activity.infoView == null) {
      return;
    }

    // Code 1 shows topContainer and hides info, and code 2 does the reverse. INVISIBLE keeps the hidden
    // view's layout space.
    if (msg.what == 1) {
      activity.topContainer.setVisibility(View.VISIBLE);
      activity.infoView.setVisibility(View.INVISIBLE);
    } else if (msg.what == 2) {
      activity.topContainer.setVisibility(View.INVISIBLE);
      activity.infoView.setVisibility(View.VISIBLE);
    }
  }
}
