/*
 * Lists nearby places for the coordinates passed in the launching intent and returns the tapped
 * one as the activity result. onCreate reads the lat, lng and poid extras, shows a loading view
 * and hands the adapter to LocationHelper.loadNearbyPois. The adapter reads straight from the
 * shared PoiStore.pois list, so each row reflects whatever that list holds when the ListView asks
 * for it. A tap puts the entry's poid, mark and addr into a result intent with RESULT_OK and
 * finishes.
 */
package cn.at.ma.app.widget;

import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.at.ma.R;
import cn.at.ma.atclass.MaToolbarActivity;
import cn.at.ma.data.PoiEntry;
import cn.at.ma.model.PoiStore;
import cn.at.ma.settings.location.LocationHelper;

public class MarkChooseActivity extends MaToolbarActivity {
    /**
     * Used by the adapter to inflate rows, so it must be set before setAdapter lets the list
     * request views.
     */
    LayoutInflater inflater;
    private ListView listView;
    private View loadingView;
    private String poiId;
    private double latitude;
    private double longitude;

    @Override
    protected final int getContentLayoutId() {
        return R.layout.activity_mark_choose;
    }

    @Override
    protected final boolean usesScrollView() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.enter_location_alert_title);
        setToolbarTitle(R.string.cancel);
        inflater = LayoutInflater.from(this);
        listView = (ListView) findViewById(R.id.markchoose_listView);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The adapter is a field initializer, so it already exists here even though it is declared
        // further down.
        listView.setAdapter(adapter);
        loadingView = findViewById(R.id.markchoose_loadingView);
        // The search ends with notifyDataSetChanged, which hides the spinner.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                loadingView.setVisibility(View.GONE);
            }
        });
        // Without extras, latitude and longitude stay 0.0 and poiId stays null, and the search
        // runs with those values.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            latitude = extras.getDouble("lat");
            longitude = extras.getDouble("lng");
            poiId = extras.getString("poid");
        }
        // Shown before the search starts and hidden by the observer on the first data change.
        loadingView.setVisibility(View.VISIBLE);
        LocationHelper.loadNearbyPois(this, latitude, longitude, adapter,poiId);
    }

    private BaseAdapter adapter = new BaseAdapter() {
        // Row kinds returned by getItemViewType; both kinds inflate the same layout and differ
        // only in styling.
        private final int headerType = 0;
        private final int itemType = 1;

        private PoiEntry getEntry(int i) {
            return PoiStore.pois.get(i);
        }

        @Override
        public final int getCount() {
            return PoiStore.pois.size();
        }

        @Override
        public final Object getItem(int i) {
            return getEntry(i);
        }

        @Override
        public final long getItemId(int i) {
            return i;
        }

        @Override
        public final int getItemViewType(int i) {
            PoiEntry entry = getEntry(i);
            // Only position 0 with poiId "0" becomes the header; for entries with poiIds "0" and
            // "42", the types are 0 and 1, but an entry with poiId "0" at position 3 is an
            // ordinary item.
            return (i == 0 && entry.poiId.equals("0")) ? headerType : itemType;
        }

        @Override
        public final View getView(final int i, View convertView, ViewGroup parent) {
            // A single layout serves both kinds, so a recycled view may have been a header or an
            // item, and every property below is set in both branches to undo the other kind's
            // styling.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_simple, parent, false);
            }
            int type = getItemViewType(i);
            // 复用 ViewHolder
            ItemViewHolder itemViewHolder =
                    (ItemViewHolder) convertView.getTag();
            if (itemViewHolder == null) {

                itemViewHolder = new ItemViewHolder(convertView);
                convertView.setTag(itemViewHolder);
            }
            // 设置信息
            final PoiEntry entry = getEntry(i);
            if (type == headerType) {
                itemViewHolder.nameView.setText(R.string.markchoose_first_item);
                itemViewHolder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                itemViewHolder.nameView.setTypeface(null, Typeface.BOLD);
                itemViewHolder.valueView.setVisibility(View.GONE);
            } else {
                itemViewHolder.nameView.setText(entry.mark);
                itemViewHolder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                itemViewHolder.nameView.setTypeface(null, Typeface.NORMAL);
                itemViewHolder.valueView.setVisibility(View.VISIBLE);
                itemViewHolder.valueView.setText(entry.address);
            }
            // The listener captures position i and re-reads PoiStore.pois on click, so it returns
            // whatever entry sits at that position when the user taps.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PoiEntry entry = PoiStore.pois.get(i);
                    Intent intent = new Intent();
                    intent.putExtra("poid", entry.poiId);
                    intent.putExtra("mark", entry.mark);
                    intent.putExtra("addr", entry.address);
                    MarkChooseActivity.this.setResult(RESULT_OK, intent);
                    MarkChooseActivity.this.finish();
                }
            });
            // Visibility is set in both branches so a recycled row does not keep the previous
            // entry's check mark.
            if (entry.checked) {
                convertView.findViewById(R.id.item_LocCheckBox).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.item_LocCheckBox).setVisibility(View.GONE);
            }
            return convertView;
        }
    };

}
