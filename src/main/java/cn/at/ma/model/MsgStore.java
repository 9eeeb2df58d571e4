package cn.at.ma.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's messages, shared by MyMsgActivity and its adapter. Each load replaces the whole list.
 */
public final class MsgStore {
    public static final List<MsgItem> items = new ArrayList<MsgItem>();

    public static void load(JSONArray array) {
        items.clear();
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json != null) {
                items.add(MsgItem.fromJson(json));
            }
        }
    }

    public static void load(List<MsgItem> list) {
        // Copied first: the list may be a view of items itself (subList), which clear() would empty.
        List<MsgItem> copy = new ArrayList<MsgItem>(list);
        items.clear();
        items.addAll(copy);
    }
}
