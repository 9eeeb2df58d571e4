/*
 * Lists the user's own posts, replies or marks, chosen by the "list_type" extra, and lets the user
 * open or remove items. onCreate sets the title for the type, or finishes on any other value, then
 * wires ItemAdapter and the item click listener. It then calls loadItems, which fetches useritem
 * for that type through ListLoadCallback. updateItem removes marks through itemmark with rm=1, and
 * other items through itemdelete, keyed by pid or, for replies, by rid. Only the "post" list
 * registers as a RepoListener, so push messages refresh its adapter.
 */
package cn.at.ma.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.at.ma.R;
import cn.at.ma.model.AskDraft;
import cn.at.ma.model.ItemList;
import cn.at.ma.app.chat.ChatActivity;
import cn.at.ma.app.receiver.PushDispatcher;
import cn.at.ma.app.receiver.RepoListener;
import cn.at.ma.atclass.MaToolbarActivity;
import cn.at.ma.util.HttpHelper;

import com.daimajia.swipe.util.Attributes;
import com.loopj.android.http.RequestParams;

public class MyListActivity extends MaToolbarActivity implements
		RepoListener {

	ItemAdapter adapter;
	ListView listView;

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_list;
	}

	@Override
	protected boolean usesScrollView() {
		return false;
	}

	protected boolean isToolbarOptionEnabled() {
		return false;
	}

	/**
	 * After onCreate passes its checks this is "post", "repo" or "mark". It is also sent unchanged
	 * as the type query parameter.
	 */
	String listType = null;

	public ItemList pendingState = null;

	/**
	 * Set in onCreate before loadItems runs; loadItems shows it for every request.
	 */
	View progressView = null;

	private void loadItems() {
		progressView.setVisibility(View.VISIBLE);
		String url = new StringBuilder("https://api.sample.example/useritem?type=")
				.append(listType).toString();
		// No request parameters are needed, because the type is already in the URL query.
		HttpHelper.asyncGet(url, null, new ListLoadCallback(this));
	}

	/**
	 * Examples: a mark item with pid 5 sends itemmark with pid=5 and rm=1; a post with pid 5 calls
	 * itemdelete?pid=5; a reply with rid 7 calls itemdelete?rid=7. Any exception, such as a null
	 * myReply on a reply item, is caught and printed, and no request is sent.
	 */
	void updateItem(AskDraft item) {
		try {
			ItemActionCallback callback = new ItemActionCallback(this, item);
			if ("mark".equals(listType)) {
				RequestParams params = new RequestParams();
				params.put("pid", item.pid);
				params.put("rm", 1);
				HttpHelper.asyncGet("https://api.sample.example/itemmark", params, callback);
			} else {
				String url = new StringBuilder("?pid=").append(item.pid)
						.toString();
				// For replies the rid query replaces the pid query that was built first.
				if ("repo".equals(listType)) {
					url = new StringBuilder("?rid=").append(item.myReply.rid)
							.toString();
				}
				url = new StringBuilder("https://api.sample.example/itemdelete")
						.append(url).toString();
				HttpHelper.asyncGet(url, null, callback);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final void openDetail(AskDraft item) {
		Intent intent = new Intent(this, DetailActivity.class);
		intent.putExtra("obj", item);
		startActivity(intent);
	}

	/**
	 * item.myReply must be non-null, since its rid is read directly.
	 */
	final void openChat(AskDraft item) {
		Intent intent = new Intent(this, ChatActivity.class);
		intent.putExtra("reply_id", item.myReply.rid);
		startActivity(intent);
	}

	@Override
	public boolean handle(String s) {
		adapter.refresh();
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extra = getIntent().getExtras();
		// Without extras listType stays null and falls through to finish below.
		if (extra != null) {
			listType = extra.getString("list_type");
		}
		if ("post".equals(listType)) {
			setTitle(R.string.my_ask);
		} else if ("repo".equals(listType)) {
			setTitle(R.string.my_reply);
		} else if ("mark".equals(listType)) {
			setTitle(R.string.my_mark);
		} else {
			// Returns before any view is looked up, so nothing is loaded for an unknown or missing
			// type.
			finish();
			return;
		}

		listView = (ListView) findViewById(R.id.listView);
		adapter = new ItemAdapter(this, this);
		adapter.setMode(Attributes.Mode.Single);
		listView.setAdapter(adapter);
		progressView = findViewById(R.id.progress_view);
		listView.setOnItemClickListener(new MyListItemClickListener(this));
		loadItems();
		// Only the "post" list listens for pushes, but onDestroy calls removeRepoListener for
		// every type.
		if ("post".equals(listType)) {
			PushDispatcher.addRepoListener(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PushDispatcher.removeRepoListener(this);
	}

}
