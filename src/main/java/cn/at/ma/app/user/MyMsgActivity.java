/*
 * Shows the user's messages from the usermsg endpoint, kept in the static MsgStore.items list that
 * this activity changes before notifying MyMsgAdapter. onCreate loads the list once, with no
 * refresh gesture, and marks messages as read by zeroing the "msg" user field and hiding its
 * profile badge. deleteMessage removes one message by id, and the banner clears all messages but
 * keeps a leading feedback item. Server changes are mirrored locally only after success.
 */
package cn.at.ma.app.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.at.ma.R;
import cn.at.ma.app.ProfileFragment;
import cn.at.ma.app.preference.FeedbackActivity;
import cn.at.ma.model.MsgItem;
import cn.at.ma.model.MsgStore;
import cn.at.ma.response.CachedJsonHandler;
import cn.at.ma.util.HttpHelper;
import cn.at.ma.util.ToastUtils;
import cn.at.ma.atclass.MaToolbarActivity;

import com.daimajia.swipe.util.Attributes;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyMsgActivity extends MaToolbarActivity {

    MyMsgAdapter adapter;
    ListView listView;
    View loadingView, emptyBanner;
    Handler handler;
    LayoutInflater inflater;

    UserManager userManager = UserManager.getInstance();
    ProfileFragment profileFragment = ProfileFragment.getInstance();

    final void deleteMessage(final MsgItem msg) {
        try {
            RequestParams requestParams = new RequestParams();
            // The message id goes out as mid with rm=1, to the same endpoint that lists and clears
            // messages.
            requestParams.put("mid", msg.id);
            requestParams.put("rm", 1);
            HttpHelper.asyncGet("https://api.service.example/usermsg", requestParams, new CachedJsonHandler() {
                @Override
                protected void onError(int statusCode, String message) {
                    ToastUtils.showResourceToast(message);
                }

                @Override
                protected void onJsonSuccess(JSONObject response) {
                    // MsgStore.items is static, so the removal reaches any other code that reads
                    // the store, not just this screen.
                    MsgStore.items.remove(msg);
                    adapter.notifyDataSetChanged();
                    if (MsgStore.items.size() == 0) {
                        // With no messages left there is nothing to clear, so the banner is
                        // hidden.
                        emptyBanner.setVisibility(View.INVISIBLE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void openFeedback() {
        startActivity(new Intent(this, FeedbackActivity.class));
    }

    @Override
    protected final int getContentLayoutId() {
        return R.layout.activity_my_msg;
    }

    @Override
    protected final boolean usesScrollView() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.app_tab_msg);

        listView = (ListView) findViewById(R.id.list_view);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        adapter = new MyMsgAdapter(this, this);
        adapter.setMode(Attributes.Mode.Single);
        listView.setAdapter(adapter);

        loadingView = findViewById(R.id.loading_view);
        handler = new Handler();

        // attach banner view
        emptyBanner = findViewById(R.id.empty_banner);
        // Shown by default; the load below hides it when the store comes back empty or starts with
        // a feedback item.
        emptyBanner.setVisibility(View.VISIBLE);
        ((TextView) emptyBanner.findViewById(R.id.handle_text)).setText(R.string.clear_my_push);

        emptyBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    RequestParams requestParams = new RequestParams();
                    requestParams.put("clear", 1);
                    HttpHelper.asyncGet("https://api.service.example/usermsg", requestParams, new CachedJsonHandler() {
                        @Override
                        protected void onError(int statusCode, String message) {
                            ToastUtils.showResourceToast(message);
                        }

                        @Override
                        protected void onJsonSuccess(JSONObject response) {
                            // A leading feedback item survives a clear: for example, a store of
                            // [feedback, a, b] is reloaded from its one-item head and becomes
                            // [feedback], while [a, b] becomes empty.
                            if (!MsgStore.items.isEmpty() && MsgStore.items.get(0).type.equals("feedback")) {
                                MsgStore.load(MsgStore.items.subList(0, 1));
                            } else {
                                MsgStore.items.clear();
                            }
                            adapter.notifyDataSetChanged();
                            emptyBanner.setVisibility(View.INVISIBLE);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        loadingView.setVisibility(View.VISIBLE);
        // Messages load only here, so new ones appear only when the activity is created again.
        HttpHelper.asyncGet("https://api.service.example/usermsg", null, new CachedJsonHandler() {
            @Override
            protected void onError(final int statusCode, String content) {
                loadingView.setVisibility(View.GONE);
                listView.setEmptyView(findViewById(R.id.empty_view_layout));
            }

            @Override
            protected void onJsonSuccess(JSONObject response) {
                loadingView.setVisibility(View.GONE);
                listView.setEmptyView(findViewById(R.id.empty_view_layout));
                try {
                    JSONArray itemArray = response.optJSONArray("items");
                    MsgStore.load(itemArray);
                    int count = MsgStore.items.size();
                    adapter.notifyDataSetChanged();

                    // Marks messages as read as soon as the list loads, whether or not it has any
                    // items.
                    userManager.updateField("msg", "0");
                    profileFragment.setBadgeVisible("msg", false);
                    // count == 0 is tested first, so get(0) is never called on an empty store.
                    // The banner is also hidden when the first item is feedback.
                    if (count == 0 || MsgStore.items.get(0).type.equals("feedback")) {
                        emptyBanner.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Only calls super; this activity registers nothing that needs undoing.
        super.onDestroy();
    }
}
