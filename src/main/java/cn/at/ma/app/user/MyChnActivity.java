/*
 * Shows the item types as a grid of toggle cells in three columns and keeps the user's choices on
 * the server. onCreate first fetches the user's type ids and only then builds the grid from
 * ItemTypeStore, so each cell's checked style reflects the server's answer; if that request fails,
 * no grid is built. A cell is checked when the user holds its type or when the type is a preset.
 * Tapping a cell that is not a preset sends an add or delete request, and only a successful answer
 * updates userTypes and restyles the cell. A long press shows the type's description in a toast.
 */
package cn.at.ma.app.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.at.ma.R;
import cn.at.ma.data.ItemTypeStore;
import cn.at.ma.atclass.MaToolbarActivity;
import cn.at.ma.response.CachedJsonHandler;
import cn.at.ma.util.HttpHelper;
import cn.at.ma.util.LocaleUtils;
import cn.at.ma.util.ToastUtils;

import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MyChnActivity extends MaToolbarActivity {

	/**
	 * Type ids as strings, first taken from the server and then kept in step with each add or
	 * delete that succeeds.
	 */
	ArrayList userTypes = new ArrayList();
	/**
	 * Ids that always show as checked; their cells get no click listener, so the user cannot
	 * toggle them.
	 */
	List presetTypes = new ArrayList();

	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setTitle(R.string.user_my_box);
		
		// Step 1: 请求用户现有的“TYPE”数据
		HttpHelper.asyncGet("http://api.service.example/usertype", new RequestParams(), new CachedJsonHandler() {

			@Override
			protected void onJsonSuccess(JSONObject response) {
				// 更新具体类型数据到ArrayList
                JSONArray jsonArray = response.optJSONArray("INTERNAL_JSONARRAY");
                // Each entry is stored in its string form so that it matches the String.valueOf
                // ids used as cell tags.
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                	try {
						userTypes.add(jsonArray.get(i).toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
                }
                
				// 加入各预设项
				presetTypes.add("100");
				presetTypes.add("101");
				presetTypes.add("102");
				presetTypes.add("103");
				presetTypes.add("110");
				presetTypes.add("120");


                // Step 2: 加载“TYPE”列表
        		ItemTypeStore typeConfig = ItemTypeStore.getInstance();
        		// The three columns take the first three subtype groups of ItemTypeStore, at
        		// indexes 0 to 2, and the matching titles and summaries.
        		LinearLayout column1 = (LinearLayout)findViewById(R.id.mybox_type_column1);
        		LinearLayout column2 = (LinearLayout)findViewById(R.id.mybox_type_column2);
        		LinearLayout column3 = (LinearLayout)findViewById(R.id.mybox_type_column3);
        		
        		fillTypeRows(column1, typeConfig.subtypeNames[0], typeConfig.subtypeIds[0], typeConfig.subtypeDescriptions[0]);
        		fillTypeRows(column2, typeConfig.subtypeNames[1], typeConfig.subtypeIds[1], typeConfig.subtypeDescriptions[1]);
        		fillTypeRows(column3, typeConfig.subtypeNames[2], typeConfig.subtypeIds[2], typeConfig.subtypeDescriptions[2]);

        		String titles[] = typeConfig.typeNames;
        		String summaries[] = typeConfig.typeSummaries;
        		
        		TextView title1 = (TextView)findViewById(R.id.mybox_title1);
        		TextView title2 = (TextView)findViewById(R.id.mybox_title2);
        		TextView title3 = (TextView)findViewById(R.id.mybox_title3);

        		TextView summary1 = (TextView)findViewById(R.id.mybox_summary1);
        		TextView summary2 = (TextView)findViewById(R.id.mybox_summary2);
        		TextView summary3 = (TextView)findViewById(R.id.mybox_summary3);

        		// Picks the word to replace by region and language: the simplified form in the
        		// China region, the traditional form in other Chinese locales, otherwise "have".
        		// It is always replaced with labelITag, and a title that does not contain the
        		// chosen word is shown unchanged.
        		String labelHave = LocaleUtils.isChinaRegion() ? "有点" :
        				LocaleUtils.isChinese() ? "有點" : "have";
        		String labelITag = "我有";
        		
        		title1.setText(titles[0].replace(labelHave, labelITag));
        		title2.setText(titles[1].replace(labelHave, labelITag));
        		title3.setText(titles[2].replace(labelHave, labelITag));
        		
        		summary1.setText(summaries[0]);
        		summary2.setText(summaries[1]);
        		summary3.setText(summaries[2]);
			}
			
			@Override
			protected void onError(int errorCode, String msg) {
				ToastUtils.showResourceToast(msg);
			}
		});

	}

	@Override
	protected final int getContentLayoutId() {
		return R.layout.activity_my_chn;
	}
	@Override
    protected final boolean usesScrollView() {
        return true;
    }
	
	private boolean isTypeChecked(String type) {
		return userTypes.contains(type) || presetTypes.contains(type);
	}

	private View.OnClickListener typeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// Only cells filled by fillTypeRows carry a tag; any other cell is ignored.
			if(v.getTag() == null) { return ; }
			final String tid = (String) v.getTag();
			// The direction is decided from the membership at tap time: a type the user already
			// holds is deleted, any other type is added.
			final boolean add = !userTypes.contains(tid);
			
			// The type id travels in the URL query; the params object stays empty.
			String url = (add) ? "http://api.service.example/usertype?do=add&tid=" : "http://api.service.example/usertype?do=del&tid=";
			RequestParams params = new RequestParams();
            HttpHelper.asyncGet(url + tid, params, new CachedJsonHandler() {
				@Override
				protected void onJsonSuccess(JSONObject response) {
					// The list changes only after the server confirms, so a failed request leaves
					// both the list and the cell's style as they were.
					if(add) {
						userTypes.add(tid);
					} else {
						userTypes.remove(tid);
					}
					styleTypeView((TextView)v, add);
				}

				@Override
				protected void onError(int statusCode, String error) {
	    			ToastUtils.showResourceToast(error);
	    		}
	        });

		}
	};

	private View.OnLongClickListener typeLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			if(v.getContentDescription() != null) {
				ToastUtils.showToastWithDuration(v.getContentDescription(), 0);
				// Returning true consumes the long press so that no click follows; a cell with no
				// description returns false and behaves normally.
				return true;
			} else {
				return false;
			}
		}

	};
	
	/**
	 * Lays out four cells per row, with (len + 3) / 4 rows, which rounds up. For example, with 6
	 * names there are 2 rows, and in the second row the third and fourth cells (i = 6 and 7) are
	 * hidden.
	 */
	private void fillTypeRows(LinearLayout columnParent, String[]names, Integer[]ids, String[] descriptions) {
		int len = names.length;
    	
		TextView view;
    	int i = 0;
		for(int j = 0; j < (len + 3) / 4; j++) {
    		LinearLayout row = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.my_box_row, null);
    		// The same block repeats for each of the four cells; i advances after every cell,
    		// whether it was filled or not.
    		if(len > i) {
    			view = (TextView)row.findViewById(R.id.mybox_type11);
    			String tid = String.valueOf(ids[i]);
    			view.setTag(tid);
    			view.setText(names[i]);
    			view.setContentDescription(descriptions[i]);

    			styleTypeView(view, isTypeChecked(tid));
    			// Preset cells get no click listener; instead their focus marker is shown.
    			if(!presetTypes.contains(tid)) {
    				view.setOnClickListener(typeClickListener);
    			} else {
    				row.findViewById(R.id.mybox_type11_focus).setVisibility(View.VISIBLE);
    			}
    			view.setOnLongClickListener(typeLongClickListener);
    		} else {
    			// INVISIBLE rather than GONE keeps the empty cell's space, so cells in a short
    			// last row stay aligned with the rows above.
    			row.findViewById(R.id.mybox_type11).setVisibility(View.INVISIBLE);
    		}
    		i++;
    		if(len > i) {
    			view = (TextView)row.findViewById(R.id.mybox_type12);
    			
    			String tid = String.valueOf(ids[i]);
    			view.setTag(tid);
    			view.setText(names[i]);
    			view.setContentDescription(descriptions[i]);
    			
    			styleTypeView(view, isTypeChecked(tid));
    			if(!presetTypes.contains(tid)) {
    				view.setOnClickListener(typeClickListener);
    			} else {
    				row.findViewById(R.id.mybox_type12_focus).setVisibility(View.VISIBLE);
    			}
    			view.setOnLongClickListener(typeLongClickListener);
    		} else {
    			row.findViewById(R.id.mybox_type12).setVisibility(View.INVISIBLE);
    		}
    		i++;
    		if(len > i) {
    			view = (TextView)row.findViewById(R.id.mybox_type13);
    			
    			String tid = String.valueOf(ids[i]);
    			view.setTag(tid);
    			view.setText(names[i]);
    			view.setContentDescription(descriptions[i]);
    			
    			styleTypeView(view, isTypeChecked(tid));
    			if(!presetTypes.contains(tid)) {
    				view.setOnClickListener(typeClickListener);
    			} else {
    				row.findViewById(R.id.mybox_type13_focus).setVisibility(View.VISIBLE);
    			}
    			view.setOnLongClickListener(typeLongClickListener);
    		} else {
    			row.findViewById(R.id.mybox_type13).setVisibility(View.INVISIBLE);
    		}
    		i++;
    		if(len > i) {
    			view = (TextView)row.findViewById(R.id.mybox_type14);
    			  
    			String tid = String.valueOf(ids[i]);
    			view.setTag(tid);
    			view.setText(names[i]);
    			view.setContentDescription(descriptions[i]);
    			
    			styleTypeView(view, isTypeChecked(tid));
    			if(!presetTypes.contains(tid)) {
    				view.setOnClickListener(typeClickListener);
    			} else {
    				row.findViewById(R.id.mybox_type14_focus).setVisibility(View.VISIBLE);
    			}
    			view.setOnLongClickListener(typeLongClickListener);
    		} else {
    			row.findViewById(R.id.mybox_type14).setVisibility(View.INVISIBLE);
    		}
    		i++;
    		columnParent.addView(row);
    	}
	}
	
	/**
	 * A checked cell gets white text on the selected background, an unchecked one black text on
	 * the plain background.
	 */
	static void styleTypeView(TextView view, boolean checked) {
		view.setTextColor(android.support.v4.content.ContextCompat.getColor(view.getContext(),
				checked ? R.color.white : R.color.black));
        view.setBackgroundResource((checked) ? R.drawable.box_sub_bg_selected : R.drawable.box_sub_bg);
	}

}
