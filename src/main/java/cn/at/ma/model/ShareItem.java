package cn.at.ma.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One of the user's shares as /usershare lists it in "items": its id, its title and the subtype
 * (sid) it was shared under, which MyShareActivity labels through SubtypeFormatter. A picked one
 * goes back to the caller as the "obj" extra, so it is Serializable.
 */
public final class ShareItem implements Serializable {
    public String id;
    public String title;
    public String sid;

    public static ShareItem fromJson(JSONObject json) {
        ShareItem item = new ShareItem();
        item.id = json.optString("id");
        item.title = json.optString("title");
        item.sid = json.optString("sid");
        return item;
    }
}
