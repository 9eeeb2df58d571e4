package cn.at.ma.model;

import org.json.JSONObject;

/**
 * One entry of the user's message list, as /usermsg lists it in "items": its id (sent back as
 * mid to delete it), the type that picks its label, the text, the time in ms and the unread flag.
 */
public final class MsgItem {
    public String id;
    public String type;
    public String content;
    public long time;
    public boolean unread;

    public static MsgItem fromJson(JSONObject json) {
        MsgItem msg = new MsgItem();
        msg.id = json.optString("mid");
        msg.type = json.optString("type");
        msg.content = json.optString("content");
        msg.time = json.optLong("time");
        // The server sends the flag as an int; only 1 counts as unread.
        msg.unread = json.optInt("unread") == 1;
        return msg;
    }
}
