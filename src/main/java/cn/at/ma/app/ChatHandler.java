/*
 * Polls the server on a timer while a chat screen lives. Each code-1 message sends one GET with
 * the screen's item rid and in=1. It then queues code 1 again on the activity's handler 740000 ms
 * (740 s) later.
 */
package cn.at.ma.app;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.RequestParams;

import cn.at.ma.response.CachedJsonHandler;
import cn.at.ma.util.HttpHelper;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

final class ChatHandler extends Handler {
  /**
   * Weak, so pending messages don't keep the activity alive.
   */
  private final WeakReference<ShowChatActivity> activityRef;

  public ChatHandler(ShowChatActivity activity) {
    activityRef = new WeakReference<ShowChatActivity>(activity);
  }

  public void handleMessage(Message msg) {
    ShowChatActivity activity = activityRef.get();
    // Returning without re-queuing is what stops the polling loop.
    if (activity == null) {
      return;
    }

    if (msg.what == 1) {
      RequestParams params = new RequestParams();
      params.put("rid", activity.itemInfo.rid);
      params.put("in", 1);
      HttpHelper.asyncGet("https://api.app.example/itemrepo", params, new CachedJsonHandler() {
        @Override
        protected void onJsonSuccess(JSONObject response) {
        }

        @Override
        protected void onError(int statusCode, String errorMessage) {
        }
      });
      activity.handler.sendEmptyMessageDelayed(1, 740000);
    }
  }
}
