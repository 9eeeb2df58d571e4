/*
 * Turns the JSON array of shares into ShareItem objects, keeping array order and skipping entries
 * that are not objects.
 */
package cn.at.ma.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The shares MyShareActivity lists, in the server's order; null for a missing array.
 */
public final class ShareList {
    public final List<ShareItem> items = new ArrayList<ShareItem>();

    public static ShareList fromJson(JSONArray array) {
        if (array == null) {
            return null;
        }
        ShareList list = new ShareList();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            // optJSONObject gives null for a non-object entry, so the list can hold fewer items
            // than the array.
            if (json != null) {
                list.items.add(ShareItem.fromJson(json));
            }
        }
        return list;
    }
}
