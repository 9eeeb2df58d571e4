package cn.at.ma.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the item list: the posts plus the counters the feed pages with. The next page starts
 * at beforeCount + count + afterCount; total is the number of new posts the server reports.
 */
public class ListResponse {
    public List<AskDraft> items = new ArrayList<>();
    public int beforeCount;
    public int count;
    public int afterCount;
    public int total;

    /** Returns null when the answer holds no "items" array. */
    public static ListResponse parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        JSONArray array = json.optJSONArray("items");
        if (array == null) {
            return null;
        }
        ListResponse response = new ListResponse();
        for (int i = 0; i < array.length(); i++) {
            JSONObject entry = array.optJSONObject(i);
            if (entry != null) {
                response.items.add(AskDraft.fromJson(entry, true));
            }
        }
        response.beforeCount = json.optInt("before");
        response.count = json.optInt("count", response.items.size());
        response.afterCount = json.optInt("after");
        response.total = json.optInt("total");
        return response;
    }
}
