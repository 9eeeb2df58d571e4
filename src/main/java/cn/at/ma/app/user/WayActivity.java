/*
 * Lists the entries of one kind, chosen by the "way" extra ("wallet" or "praise"), and lets the
 * user remove them. The rows live in the shared static WayList.entries. It is cleared here, filled
 * by WayListCallback and trimmed by WayRemoveCallback, and each callback then notifies the
 * adapter. The list and remove requests go to the same endpoint; a remove request adds rm and wid.
 */
package cn.at.ma.app.user;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import cn.at.ma.R;
import cn.at.ma.AppConfig;
import cn.at.ma.atclass.MaToolbarActivity;
import cn.at.ma.model.WayItem;
import cn.at.ma.model.WayList;
import cn.at.ma.util.HttpHelper;

import com.loopj.android.http.RequestParams;

public class WayActivity extends MaToolbarActivity {

    ListView listView;
    WayAdapter adapter;
    View loadingView;
    LayoutInflater inflater;
    String way;
    Handler handler;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_my_way;
    }

    @Override
    protected boolean usesScrollView() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.wallet);

        Bundle bundle = getIntent().getExtras();
        if (bundle == null)
            return;

        // A missing extra, or any way other than the two known ones, returns before any view is
        // set up or any request is made.
        way = bundle.getString("way");
        if (way == null)
            return;

        switch (way) {
            case "wallet":
                setTitle(R.string.wallet_way_wallet);
                break;
            case "praise":
                setTitle(R.string.wallet_way_praise);
                break;
            default:
                return;
        }

        // The list is static, so rows left from an earlier screen are dropped before loading.
        WayList.entries.clear();

        listView = (ListView) findViewById(R.id.listView);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        adapter = new WayAdapter(this, this);
        // the way of animation show
        adapter.setMode(com.daimajia.swipe.util.Attributes.Mode.Single);

        listView.setAdapter(adapter);

        loadingView = findViewById(R.id.progress);

        handler = new Handler();

        loadWay(way);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // Asks the server to remove the entry; the list is updated on success
    void removeWay(WayItem item) {
        // Sends the item's id as wid with rm=1 under the current way; any exception while building
        // the request is only printed, and nothing is removed locally.
        try {
            WayRemoveCallback responseHandler = new WayRemoveCallback(this, item);
            RequestParams params = new RequestParams();
            params.put("way", way);
            params.put("rm", 1);
            params.put("wid", item.id);
            HttpHelper.asyncGet("https://api.payapp.example/userway", params, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the loading view until WayListCallback hides it on success or error.
     */
    private void loadWay(String way) {
        loadingView.setVisibility(View.VISIBLE);

        RequestParams params = new RequestParams();
        params.put("way", way);
        // Language and area are read from AppConfig when the request is built.
        params.put("lang", AppConfig.lang);
        params.put("area", AppConfig.area);

        HttpHelper.asyncGet("https://api.payapp.example/userway", params, new WayListCallback(this));
    }
}
