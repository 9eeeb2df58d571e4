package cn.at.ma.model;

import org.json.JSONObject;

/**
 * One ledger entry ("way") of the wallet or the praise history, as /userway lists it in "items":
 * its id (sent back as wid to remove it), what it was, the amount as the server writes it
 * (e.g. "+10"), and the time in ms.
 */
public final class WayItem {
    public String id;
    public String title;
    public String fee;
    public long time;

    public static WayItem fromJson(JSONObject json) {
        WayItem item = new WayItem();
        item.id = json.optString("wid");
        item.title = json.optString("title");
        item.fee = json.optString("fee");
        item.time = json.optLong("time");
        return item;
    }
}
