package cn.at.ma.model;

import cn.at.ma.util.AppPrefs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One post ("ask"). fromJson builds it for the feed, the user's lists and the detail screen; the
 * same class is the draft that CreateAskActivity fills, ItemDraftStore saves with
 * ObjectOutputStream and ItemPublishTask sends. Two posts are equal when their pids are equal, so
 * a copy passed back through an Intent finds the list's instance with indexOf.
 */
public class AskDraft implements Serializable {
    private static final long serialVersionUID = 1L;

    public String pid;
    public String title;
    public String content;
    /** The author's display name. */
    public String nickname;
    public String authorId;
    /** The author's sex, which picks the avatar icon (FormatUtils.getIconForType). */
    public int type;
    public boolean mine;
    /** Milliseconds since the epoch. */
    public long time;
    /** "typeId|subTypeId"; shown as "a > b". */
    public String category;
    public String itemType;
    /** The post's price in coins. */
    public int coins;
    public String location;
    public String imageUrl;
    public int width;
    public int height;
    /** Hex colour shown behind the image while it loads. */
    public String color;
    public String authorInfo;
    public String subtitle;
    public String date;
    public String banInfo;
    public boolean meet;
    public boolean loginRequired;
    public boolean marked;
    public boolean showCountdown;
    public boolean highlighted;
    public boolean showBadge;
    public int peopleCount;
    public int meetCount;
    public int replyCount;
    /** Seconds since the epoch, compared with TimeUtils.nowSeconds(). */
    public long endTime;

    public AtDraft leadReply;
    /** The current user's own reply. */
    public AtDraft myReply;
    /** The author's pinned comment. */
    public AtDraft pinned;
    /** Never null. */
    public ArrayList<AtDraft> replies = new ArrayList<AtDraft>();

    // Draft fields, filled by CreateAskActivity and ItemDraftStore and sent by ItemPublishTask.
    public String photo;
    public int rewardAmount;
    public boolean multiFlag;
    public boolean pickNow;
    public boolean timeNow;
    public long pickTimestamp;
    public String country;
    public String province;
    public String city;
    public String district;
    public String street;
    public String place;
    public String address;
    public double latitude;
    public double longitude;
    public float accuracy;
    public double pointX;
    public double pointY;

    /**
     * Builds a post from one server object. Missing keys keep the opt* defaults, and flags come
     * as ints where only exactly 1 counts as true (as in Post.fromJson). The image key is turned
     * into a URL on the CDN base, as Post does with "imgu". The reply array is read only for the
     * detail screen (listRow false); list rows carry their single replies only.
     */
    public static AskDraft fromJson(JSONObject json, boolean listRow) {
        if (json == null) {
            return null;
        }
        AskDraft item = new AskDraft();
        item.pid = json.optString("pid", null);
        item.title = json.optString("title", null);
        item.content = json.optString("desc", null);
        item.nickname = json.optString("asker", null);
        item.authorId = json.optString("uid", null);
        item.type = json.optInt("sex");
        item.mine = 1 == json.optInt("isself");
        item.time = json.optLong("time");
        item.category = json.optString("category", null);
        item.itemType = json.optString("itemtype", null);
        item.coins = json.optInt("pay");
        item.location = json.optString("place", null);
        String image = json.optString("imgu", "");
        if (!image.equals("")) {
            AppPrefs.getInstance();
            item.imageUrl = AppPrefs.getCdnBase() + image + ".jpg";
        }
        item.width = json.optInt("width");
        item.height = json.optInt("height");
        item.color = json.optString("color", null);
        item.authorInfo = json.optString("author", null);
        item.subtitle = json.optString("subtitle", null);
        item.date = json.optString("date", null);
        item.banInfo = json.optString("ban", null);
        item.meet = 1 == json.optInt("meet");
        item.loginRequired = 1 == json.optInt("login");
        item.marked = 1 == json.optInt("mark");
        item.showCountdown = 1 == json.optInt("countdown");
        item.highlighted = 1 == json.optInt("unread");
        item.showBadge = 1 == json.optInt("badge");
        item.peopleCount = json.optInt("people");
        item.meetCount = json.optInt("meets");
        item.replyCount = json.optInt("replies");
        item.endTime = json.optLong("stop");
        item.leadReply = AtDraft.fromJson(json.optJSONObject("lead"));
        item.myReply = AtDraft.fromJson(json.optJSONObject("myreply"));
        item.pinned = AtDraft.fromJson(json.optJSONObject("pinned"));
        if (!listRow) {
            JSONArray array = json.optJSONArray("ats");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    AtDraft reply = AtDraft.fromJson(array.optJSONObject(i));
                    if (reply != null) {
                        item.replies.add(reply);
                    }
                }
            }
        }
        return item;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AskDraft) || pid == null) {
            return false;
        }
        return pid.equals(((AskDraft) o).pid);
    }

    @Override
    public int hashCode() {
        return pid != null ? pid.hashCode() : System.identityHashCode(this);
    }
}
