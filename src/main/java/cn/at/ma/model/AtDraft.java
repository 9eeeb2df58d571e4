package cn.at.ma.model;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One reply ("at") to a post. The same object is a row of the detail screen's reply list (built by
 * fromJson from the server) and the draft that CreateAtActivity fills and AddItemTask sends.
 */
public class AtDraft implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The post this reply belongs to. */
    public String pid;
    /** The reply's own id. */
    public String rid;
    /** The reply text. */
    public String content;
    /** The replier's display name. */
    public String nickname;
    public String userId;
    /** Written by the detail screen for the owner's own post; nothing reads it. */
    public String ownerPid;
    /** The replier's sex, which picks the avatar icon (FormatUtils.getIconForType). */
    public int avatar;
    /** 1 while the reply has unread messages; its row is highlighted. */
    public int unread;
    public int commentCount;
    public int shareCount;
    public int likeCount;
    public int vip;
    /** Milliseconds since the epoch. */
    public long time;
    public boolean marked;

    // Draft fields, filled by CreateAtActivity and sent by AddItemTask.
    public ArrayList<String> photoPaths = new ArrayList<String>();
    public String country;
    public String province;
    public String city;
    public String district;
    public String street;
    public String markName;
    public String address;
    public double latitude;
    public double longitude;
    public float accuracy;
    public double pointX;
    public double pointY;

    public AtDraft() {
    }

    public AtDraft(String pid) {
        this.pid = pid;
    }

    /**
     * Builds a reply from one server object. Missing keys keep the opt* defaults; a null object
     * gives null.
     */
    public static AtDraft fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        AtDraft reply = new AtDraft(json.optString("pid", null));
        reply.rid = json.optString("rid", null);
        reply.content = json.optString("desc", null);
        reply.nickname = json.optString("ater", null);
        reply.userId = json.optString("uid", null);
        reply.avatar = json.optInt("sex");
        reply.unread = json.optInt("unread");
        reply.commentCount = json.optInt("comments");
        reply.shareCount = json.optInt("shares");
        reply.likeCount = json.optInt("likes");
        reply.vip = json.optInt("vip");
        reply.time = json.optLong("time");
        // Flags come as ints, as in Post.fromJson: only exactly 1 counts as true.
        reply.marked = 1 == json.optInt("mark");
        return reply;
    }
}
