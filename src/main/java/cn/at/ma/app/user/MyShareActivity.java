/*
 * Lists the user's shares for a given tid and sid and hands the tapped one back to the caller.
 * onCreate reads tid, sid and reply_type from the intent extras, closes the screen at once unless
 * reply_type is "list" or "pick", and then wires the pull-to-refresh, the list and the click
 * handler before the first loadShares call. loadShares fetches the shares over HTTP, replaces the
 * shares field and redraws the list. A tap returns the chosen ShareItem with RESULT_OK.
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
import cn.at.ma.model.SubtypeFormatter;
import cn.at.ma.model.ShareItem;
import cn.at.ma.model.ShareList;
import cn.at.ma.app.ProfileFragment;
import cn.at.ma.atclass.MaToolbarActivity;
import cn.at.ma.response.CachedJsonHandler;
import cn.at.ma.util.HttpHelper;
import cn.at.ma.util.StringUtils;

import com.daimajia.swipe.util.Attributes;

import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyShareActivity extends MaToolbarActivity {

	/**
	 * The shared ProfileFragment instance is held so that its post count can be refetched after a
	 * result with request code 6.
	 */
	private ProfileFragment profileFragment = ProfileFragment.getInstance();	
	View loadingView;
	ListView listView;
	ShareAdapter adapter;

	public ShareList shares;
	Handler handler;	
	SwipeRefreshLayout refreshLayout;
	

	private String tid;
	private String sid;
	private String replyType;
	SubtypeFormatter formatter;

	/**
	 * Builds "[name | description]" from the formatter. For example, name "A" and description "B"
	 * give "[A | B]". The formatter is only created when tid is non-empty, so this needs a
	 * non-empty tid.
	 */
	String formatReplyLabel(String key) {
		return "[" + formatter.getName(key) + " | " + formatter.getDescription(key) + "]";
	}
	
	/**
	 * When silent is true, the full-screen loading view stays hidden because the swipe spinner
	 * already shows progress. Both callbacks hide the loading view, attach the empty view and stop
	 * the spinner.
	 */
	private void loadShares(boolean silent) {
				
		if (!silent) {
			loadingView.setVisibility(View.VISIBLE);
		}
				
		RequestParams params = new RequestParams();		
		params.put("tid", tid);		
		params.put("sid", sid);
		HttpHelper.asyncGet("https://api.sample-host.example/usershare", params,
				new CachedJsonHandler() {

					@Override
					protected final void onError(int statusCode, String response){
						loadingView.setVisibility(View.GONE);
						listView.setEmptyView(findViewById(R.id.empty));
						refreshLayout.setRefreshing(false);
					}

					@Override
					protected final void onJsonSuccess(JSONObject response) {
					
						loadingView.setVisibility(View.GONE);
						listView.setEmptyView(findViewById(R.id.empty));

						try {
							JSONArray json = response.optJSONArray("items");
							// The whole list is replaced rather than merged. The adapter is only
							// told to redraw, and it is skipped if parsing gives null.
							shares = ShareList.fromJson(json);
							// 刷新列表数据
							if (shares !=null) {
								adapter.notifyDataSetChanged();						
							}				
						} catch (Exception e) {
							e.printStackTrace();
						}
						// This sits after the try/catch, so the spinner stops even when parsing
						// throws.
						refreshLayout.setRefreshing(false);
						
					}
				});
	}


	@Override
	protected final int getContentLayoutId() {
		return R.layout.f_share_refresh_list;
	}

	@Override
	protected final boolean usesScrollView() {
		return false;
	}

	protected final boolean isToolbarEnabled() {
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 6 with RESULT_OK reloads the list with the loading view and refreshes the
		// profile counts.
		if (requestCode == 6) {
			if (resultCode == RESULT_OK) {				
				loadShares(false);	
				profileFragment.fetchPostCount();
			}
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getIntent().getExtras();
		// reply type
		if (args != null) {
			replyType = args.getString("reply_type");
			tid = args.getString("tid", "");
			sid = args.getString("sid", "");			
		}

		if (!StringUtils.isEmpty(tid) ) {
			// A non-empty tid must hold "|" followed by an integer. For example, "abc|3" creates
			// the formatter for 3, while a tid without "|" or with a non-number there throws
			// during onCreate.
			formatter = SubtypeFormatter.create(Integer.parseInt(tid.split("\\|")[1]));
		}
		
		if ("list".equals(replyType)) {
			setTitle(R.string.share_new);
		} else if ("pick".equals(replyType)) {
			setTitle(R.string.back);
			((TextView) findViewById(R.id.toolbar_action_text)).setText(R.string.award);
		} else {
			// Any other reply_type, including a missing one, ends the activity before the views
			// are looked up.
			finish();
			return;
		}
		
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);		
		// Set the color scheme of the SwipeRefreshLayout
		refreshLayout.setColorSchemeResources(R.color.refresh_progress_3);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {					
			@Override
			public final void onRefresh() {

				// Passing true keeps the loading overlay hidden during a pull-to-refresh.
				loadShares(true);
			}
		});
		
		listView = (ListView) findViewById(R.id.list);
		adapter = new ShareAdapter(MyShareActivity.this, MyShareActivity.this);
		adapter.setMode(Attributes.Mode.Single);
		listView.setAdapter(adapter);
		
		loadingView = findViewById(R.id.loading_layout);
		handler = new Handler();
		// 设置列表点击事件，点击返回所选分享
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {				
			@Override
			public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// The list position indexes shares.items directly, so the adapter rows must be in
				// the same order as that list.
				ShareItem item =shares.items.get(position);
				Intent result = new Intent();
				result.putExtra("obj", item);
				MyShareActivity.this.setResult(RESULT_OK, result);
				MyShareActivity.this.finish();			
											
			}
		});
		loadShares(false);

	}

}
