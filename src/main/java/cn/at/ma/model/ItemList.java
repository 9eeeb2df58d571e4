package cn.at.ma.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One of the user's lists (posts, replies, marks or pushes) as /useritem answers it in "items".
 */
public final class ItemList {
    public final List<AskDraft> entries = new ArrayList<AskDraft>();

    /**
     * Returns null for a missing array, so callers keep their current list.
     */
    public static ItemList fromJsonArray(JSONArray array) {
        if (array == null) {
            return null;
        }
        ItemList list = new ItemList();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json != null) {
                list.entries.add(AskDraft.fromJson(json, true));
            }
        }
        return list;
    }
}
