/*
 * Shows one of four user lists, picked by the "list_type" extra ("post", "repo", "mark" or
 * "push"), fetched from the useritem endpoint and shown through MyListAdapter. reload() replaces
 * the public items field and notifies the adapter. It runs on create, on swipe-to-refresh, on some
 * results from the detail screen, and, for post and repo lists only, on events from
 * PushDispatcher. deleteItem picks an endpoint and key per list type and removes the entry locally
 * only after the server succeeds. Push lists add a banner that clears every entry.
 */
package cn.at.ma.app.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.at.ma.R;
import cn.at.ma.model.AskDraft;
import cn.at.ma.model.ItemList;
import cn.at.ma.app.ProfileFragment;
import cn.at.ma.app.ShowChatActivity;
import cn.at.ma.app.ShowDetailActivity;
import cn.at.ma.app.chat.ChatMessage;
import cn.at.ma.app.meet.MeetEvent;
import cn.at.ma.app.receiver.ChatInterceptor;
import cn.at.ma.app.receiver.MeetingInterceptor;
import cn.at.ma.app.receiver.PushDispatcher;
import cn.at.ma.app.receiver.RepoListener;
import cn.at.ma.atclass.MaToolbarActivity;
import cn.at.ma.response.CachedJsonHandler;
import cn.at.ma.util.HttpHelper;
import cn.at.ma.util.ToastUtils;

import com.daimajia.swipe.util.Attributes;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyListActivity extends MaToolbarActivity
        implements ChatInterceptor, MeetingInterceptor, RepoListener {

    SwipeRefreshLayout refreshLayout;
    MyListAdapter adapter;
    ListView listView;
    View loadingView;
    /**
     * Assigned only in the "push" branch of onCreate, so for other list types it stays null.
     */
    View pushBanner;

    /**
     * Replaced whole by each successful reload rather than merged, and null until the first one
     * succeeds.
     */
    public ItemList items;
    /**
     * Comes from the launching intent; onCreate finishes the activity for any value other than the
     * four list types, so the code after it relies on one of them.
     */
    String listType;

    UserManager userManager = UserManager.getInstance();
    ProfileFragment profileFragment = ProfileFragment.getInstance();

    final void reload() {
        loadingView.setVisibility(View.VISIBLE);
        // listType goes into the query unencoded; the four accepted values are plain words that
        // need no escaping.
        HttpHelper.asyncGet("https://api.service.example/useritem?type=" + listType, null, new CachedJsonHandler() {
            @Override
            protected void onError(final int statusCode, String content) {
                loadingView.setVisibility(View.GONE);
                // Setting the empty view only after a response keeps the empty layout from showing
                // behind the loading view while the request runs.
                listView.setEmptyView(findViewById(R.id.empty_view_layout));
                // Stops the swipe spinner whether or not this reload came from a swipe, so a
                // failed request does not leave it spinning.
                refreshLayout.setRefreshing(false);
            }

            @Override
            protected void onJsonSuccess(JSONObject response) {
                loadingView.setVisibility(View.GONE);
                listView.setEmptyView(findViewById(R.id.empty_view_layout));
                try {
                    JSONArray dataArray = response.optJSONArray("items");
                    // If parsing throws, the catch below leaves the previous list in place; if it
                    // returns null, the adapter is not notified.
                    items = ItemList.fromJsonArray(dataArray);

                    if (items != null) {
                        adapter.notifyDataSetChanged();
                        if (items.entries.size() == 0) {
                            // With no entries there is nothing for the banner to clear, so it is
                            // hidden.
                            pushBanner.setVisibility(View.INVISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Uses the id of the item's own reply, not its pid, as the chat key.
     */
    final void openChat(AskDraft item) {
        Intent showChat = new Intent(this, ShowChatActivity.class);
        showChat.putExtra("reply_id", item.myReply.rid);
        startActivity(showChat);
    }

    final void deleteItem(final AskDraft item) {
        try {
            RequestParams requestParams = new RequestParams();
            String url = "https://api.service.example/itemdelete";
            // Maps list type to request: "mark" sends pid and rm=1 to itemmark; "post" sends pid
            // to itemdelete; "repo" sends the reply's rid; "push" sends the item's pid under the
            // name nid. The default branch cannot run, because onCreate rejects other types.
            switch (listType) {
                case "mark":
                    requestParams.put("pid", item.pid);
                    requestParams.put("rm", 1);
                    url = "https://api.service.example/itemmark";
                    break;
                case "post":
                    requestParams.put("pid", item.pid);
                    break;
                case "repo":
                    requestParams.put("rid", item.myReply.rid);
                    break;
                case "push":
                    requestParams.put("nid", item.pid);
                    break;
                default:
                    break;
            }
            HttpHelper.asyncGet(url, requestParams, new CachedJsonHandler() {
                @Override
                protected void onError(int statusCode, String message) {
                    ToastUtils.showResourceToast(message);
                }

                @Override
                protected void onJsonSuccess(JSONObject response) {
                    // The entry leaves the local list only after the server confirms, so a failed
                    // delete leaves the row shown and a toast explains why.
                    items.entries.remove(item);
                    adapter.notifyDataSetChanged();
                    if (listType.equals("push")) {
                        // The banner is hidden after a push deletion only when the current user's
                        // type is 1.
                        if (userManager.getUser().type == 1) {
                            pushBanner.setVisibility(View.INVISIBLE);
                        }
                        // Lets the profile screen's badge counts reflect the removed push.
                        profileFragment.refreshBadgeCounts();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    Handler handler;

    @Override
    protected final int getContentLayoutId() {
        return R.layout.activity_my_list;
    }

    @Override
    protected final boolean usesScrollView() {
        return false;
    }

    @Override
    public final boolean handle(String message) {
        // Every pushed message, chat or meeting event causes a full reload whatever its content,
        // and each handler returns false.
        reload();
        return false;
    }

    @Override
    public final boolean consume(ChatMessage message) {
        reload();
        return false;
    }

    @Override
    public final boolean consume(MeetEvent meetEvent) {
        reload();
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 matches the detail screen started on row click; result codes 16, 17 and 4
        // each reload, and any other code leaves the list as it is.
        if (requestCode == 3) {
            if (resultCode == 16) {
                reload();
            } else if (resultCode == 17) {
                reload();
            } else if (resultCode == 4) {
                reload();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // With no extras, listType stays null, no title branch matches, and the activity finishes.
        if (extras != null) {
            listType = extras.getString("list_type");
        }

        if ("post".equals(listType)) {
            setTitle(R.string.my_post);
        } else if ("repo".equals(listType)) {
            setTitle(R.string.my_repo);
        } else if ("mark".equals(listType)) {
            setTitle(R.string.my_mark);
        } else if ("push".equals(listType)) {
            setTitle(R.string.my_push);
        } else {
            finish();
            // Returning here keeps the switch at the end from running on a null listType, which
            // would throw.
            return;
        }

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(new int[]{R.color.textPrimaryDark});
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });

        listView = (ListView) findViewById(R.id.list_view);
        adapter = new MyListAdapter(MyListActivity.this, this);
        // Single mode of the swipe library lets only one row be swiped open at a time.
        adapter.setMode(Attributes.Mode.Single);
        listView.setAdapter(adapter);

        loadingView = findViewById(R.id.loading_view);
        handler = new Handler();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Disabling the tapped row for 800 ms keeps a double tap from opening the detail
                // screen twice.
                view.setEnabled(false);
                final AskDraft item = adapter.getItemAt(position);
                Intent showDetail = new Intent(MyListActivity.this, ShowDetailActivity.class);
                showDetail.putExtra("list_type", listType);
                showDetail.putExtra("obj", item);
                startActivityForResult(showDetail, 3);

                if (listType.equals("push")) {
                    // For push lists, an opened entry is dropped locally 800 ms after the detail
                    // screen starts, with no server call from here, and the banner and badges are
                    // updated as in deleteItem.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            items.entries.remove(item);
                            adapter.notifyDataSetChanged();
                            if (userManager.getUser().type == 1) {
                                pushBanner.setVisibility(View.INVISIBLE);
                            }
                            profileFragment.refreshBadgeCounts();
                        }
                    }, 800);
                }

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                    }
                }, 800);
            }
        });
        // The first load starts before the listeners below are registered, so a push arriving in
        // between is not reloaded for.
        reload();

        // Post and repo lists reload on three kinds of pushed events; a push list sets up the
        // clear-all banner; a mark list only hides its profile badge.
        switch (listType) {
            case "post":
            case "repo":
                PushDispatcher.addRepoListener(this);
                PushDispatcher.addChatInterceptor(this);
                PushDispatcher.addMeetInterceptor(this);
                break;
            case "push":
                pushBanner = findViewById(R.id.empty_banner);
                pushBanner.setVisibility(View.VISIBLE);
                ((TextView) pushBanner.findViewById(R.id.handle_text)).setText(R.string.clear_my_push);

                pushBanner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            RequestParams requestParams = new RequestParams();
                            requestParams.put("clear", 1);
                            // clear=1 asks itemdelete to remove every push; on success the local
                            // list is emptied, the "pushed" user field is reset to "0", and the
                            // profile's push badge is hidden.
                            HttpHelper.asyncGet("https://api.service.example/itemdelete", requestParams, new CachedJsonHandler() {
                                @Override
                                protected void onError(int statusCode, String message) {
                                    ToastUtils.showResourceToast(message);
                                }

                                @Override
                                protected void onJsonSuccess(JSONObject response) {
                                    items.entries.clear();
                                    adapter.notifyDataSetChanged();
                                    pushBanner.setVisibility(View.INVISIBLE);
                                    userManager.updateField("pushed", "0");
                                    profileFragment.setBadgeVisible("push", false);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;

            case "mark":
                profileFragment.setBadgeVisible(listType, false);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from all three dispatcher lists for every list type, including mark and
        // push, which never registered.
        PushDispatcher.removeRepoListener(this);
        PushDispatcher.removeChatInterceptor(this);
        PushDispatcher.removeMeetInterceptor(this);
    }
}
