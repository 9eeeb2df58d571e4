/*
 * Shows the user's feedback thread as a chat list and lets them add to it. onCreate fetches the
 * thread, builds a Post, and creates or refreshes a ChatAdapter over its comments. The activity
 * registers as a ChatInterceptor so pushed messages are appended through consume, and it
 * unregisters in onDestroy. Sending from the keyboard appends a local ChatMessage at once and then
 * posts the text, and the request's result sets that message's status. feedbackData and adapter
 * stay null until a load succeeds, so sending and consume both stop early before then.
 */
package cn.at.ma.app.preference;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.at.ma.R;
import cn.at.ma.app.chat.ChatAdapter;
import cn.at.ma.app.chat.ChatMessage;
import cn.at.ma.app.chat.Post;
import cn.at.ma.app.receiver.ChatInterceptor;
import cn.at.ma.app.receiver.PushDispatcher;
import cn.at.ma.atclass.MaToolbarActivity;
import cn.at.ma.AppConfig;
import cn.at.ma.response.CachedJsonHandler;
import cn.at.ma.util.HttpHelper;
import cn.at.ma.util.StringUtils;
import cn.at.ma.util.ToastUtils;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedbackActivity extends MaToolbarActivity implements ChatInterceptor {

  /**
   * comments is the same list the adapter shows, so appending to it and notifying is how new rows
   * appear.
   */
  Post feedbackData;
  ListView listView;
  EditText inputField;
  TextView emptyView;
  ChatAdapter adapter;

  @Override
  protected final int getContentLayoutId() {
    return R.layout.feedback;
  }

  @Override
  protected final boolean usesScrollView() {
    return false;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle(R.string.feedback);
    setToolbarTitle(R.string.my_messages);
    // Resizes the window for the keyboard so the list and input stay visible above it.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    findViewById(R.id.action_right).setVisibility(View.INVISIBLE);

    listView = (ListView) findViewById(R.id.discuss_chat_list);
    emptyView = (TextView) findViewById(R.id.discuss_chat_empty);

    // 输入
    inputField = (EditText) findViewById(R.id.discuss_chat_input);

    // 获取意见反馈列表
    String url = "https://api.app.example/feedlist";
    // A failed load does nothing, leaving feedbackData null, so sends and pushed messages are
    // refused afterwards.
    HttpHelper.asyncGet(url, null, new CachedJsonHandler() {
      @Override
      protected void onError(int code, String message) {
      }

      @Override
      protected void onJsonSuccess(JSONObject responseJson) {
        // 从 URL 中加载回复列表信息
        feedbackData = Post.fromJson(responseJson);

        // The adapter and its empty view are set up once; later loads only swap items into the
        // existing adapter.
        if (adapter == null) {
          adapter = new ChatAdapter(FeedbackActivity.this, feedbackData.comments);
          listView.setEmptyView(emptyView);
          listView.setAdapter(adapter);
        } else {
          adapter.setItems(feedbackData.comments);
          adapter.notifyDataSetChanged();
        }
        scrollToBottom();
      }
    });

    // Registered before the load completes; consume covers that gap by returning false.
    PushDispatcher.addChatInterceptor(this);

    // Enter 回车事件
    inputField.setHorizontallyScrolling(false);
    inputField.setMaxLines(4);
    inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {

          // 回复评论
          final String body = inputField.getText().toString();
          // Until the list has loaded there is no thread to add to: the text stays in the field.
          if (feedbackData == null) return true;
          if (StringUtils.isNotBlank(body)) {
            // Receiver: ater when the thread is the user's own, asker when the item is the user's
            // own and asker is set, otherwise an empty string.
            String receiver = "";
            if (feedbackData.isSelf) {
              receiver = feedbackData.ater;
            } else if (feedbackData.isItemSelf) {
              if (feedbackData.asker != null) receiver = feedbackData.asker;
            }
            final ChatMessage message =
                new ChatMessage("", 1, 0, receiver, body, true, System.currentTimeMillis());
            // Marked as sent and as the user's own before any request, so it appears in the list
            // immediately.
            message.setSent(true);
            message.isSelf = true;
            message.sex = feedbackData.sex;
            message.isAsker = feedbackData.isItemSelf;
            addFeedbackItem(message);

            final RequestParams params = new RequestParams();
            params.put("body", body);
            params.put("lang", AppConfig.lang);
            params.put("area", AppConfig.area);
            // The zero-delay post runs the request after this callback returns, so the message is
            // shown and the field cleared first.
            new Handler().postDelayed(new Runnable() {
              @Override
              public void run() {
                HttpHelper.asyncPost("https://api.app.example/feedadd", params, new CachedJsonHandler() {
                  @Override
                  protected void onError(int code, String error) {
                    // Failure sets status 2 and the played flag to false; success sets status 1.
                    // Both redraw the list.
                    message.setPlayed(false);
                    message.setStatus(2);
                    adapter.notifyDataSetChanged();
                    ToastUtils.showToastWithDuration(error, 0);
                  }

                  @Override
                  protected void onJsonSuccess(JSONObject responseJson) {
                    message.setStatus(1);
                    adapter.notifyDataSetChanged();
                  }
                });
              }
            }, 0);

            // 清空输入框
            inputField.setText("");
          }
          // The send action is consumed even for a blank body, so the keyboard's default action
          // never runs for it.
          return true;
        }
        return false;
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    PushDispatcher.removeChatInterceptor(this);
  }

  @Override
  public final boolean consume(ChatMessage message) {
    // Until the list has loaded it has no thread to add to: the load brings the message.
    if (feedbackData == null) return false;
    // Returns true only once the message is actually in the list.
    addFeedbackItem(message);
    return true;
  }

  private void addFeedbackItem(ChatMessage message) {
    feedbackData.comments.add(message);
    adapter.notifyDataSetChanged();
    scrollToBottom();
  }

  // 滚动到底部
  final void scrollToBottom() {
    listView.setSelection(adapter.getCount() - 1);
  }
}
