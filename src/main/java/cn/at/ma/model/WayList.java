package cn.at.ma.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The ledger shown by WayActivity. It is static, so WayActivity clears it before loading.
 */
public final class WayList {
    public static final List<WayItem> entries = new ArrayList<WayItem>();

    public static void load(JSONArray array) {
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json != null) {
                entries.add(WayItem.fromJson(json));
            }
        }
    }
}
