package cn.at.ma.app.chat;

import cn.at.ma.util.AppPrefs;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built from one post object in the server JSON. Missing keys fall back to the opt* defaults: ""
 * for strings, 0 for numbers, false for flags.
 */
public final class Post {
	public String pid;
	public String rid;
	public String desc;
	public String asker;
	public String ater;
	public int sex;
	public boolean isSelf;
	public String address;
	public int meet = 0;
	public ArrayList<String> imageUrls = new ArrayList<String>();
	public int imageCount = 0;
	public List<String> imageCaptions = new ArrayList<String>();;
	public long time;
	public int count;
	public boolean isItemSelf;
	public boolean isTui = false;
	public int kpnCount;
	public LinkedList<ChatMessage> comments = null;

	public static Post fromJson(JSONObject json) {
		Post chat = new Post();
		try {
			chat.rid = json.optString("rid");
			// The server sends these flags as ints. Only exactly 1 counts as true.
			chat.isSelf = 1 == json.optInt("isself");
			chat.isItemSelf = 1 == json.optInt("itemself");
			chat.pid = json.optString("pid");
			chat.time = json.optLong("time");
			chat.asker = json.optString("asker");
			chat.ater = json.optString("ater");
			chat.sex = json.optInt("sex");
			chat.imageCount = json.optInt("imgn");
			chat.count = json.optInt("count");
			chat.address = json.optString("addr");
			chat.desc = json.optString("desc");
			chat.isTui = 1 == (json.optInt("istui")) ? true : false;
			chat.kpnCount = json.optInt("kpn");
			chat.meet = json.optInt("meet");
			AppPrefs.getInstance();
			String base = AppPrefs.getCdnBase();
			if (json.has("imgu")) {
				// "imgu" holds comma-separated image keys, and each key becomes CDN base + key +
				// ".jpg". An empty "imgu" still splits into one "" entry, which adds one URL.
				String[] images = json.optString("imgu").split(",");
				if (images != null && images.length > 0) {
					for (String img : images) {
						chat.imageUrls.add(base + img + ".jpg");
					}
					// convert images caption
					if (json.has("imgc")) {
						// Captions are split on their own, so this list is not forced to match
						// imageUrls in length.
						String[] captions = json.optString("imgc").split(",");
						for (String img : captions) {
							chat.imageCaptions.add(img);
						}
					}
				}
			}

			// messages is never null after parsing, even without "cms". A JSONException partway
			// through returns the Post with whatever was parsed so far.
			chat.comments = new LinkedList<ChatMessage>();
			if (json.has("cms")) {
				JSONArray jsonFormContent = json.getJSONArray("cms");

				for (int i = 0; i < jsonFormContent.length(); i++) {
					// Every message inherits the post's rid. fromChatJson returns null on failure,
					// and that null is added as is.
					ChatMessage toAddMessage = ChatMessage.fromChatJson(
							chat.rid, jsonFormContent.getJSONObject(i));
					chat.comments.addLast(toAddMessage);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return chat;
	}
}
