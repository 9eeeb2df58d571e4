/*
 * Parses one post JSON object into public fields. Full image URLs are built from the CDN base in
 * AppPrefs, and each entry of the "cms" array becomes a ChatMessage comment through
 * ChatMessage.fromChatJson. A JSONException is caught, and the partly filled Post is still
 * returned, so the result is never null.
 */
package cn.at.ma.app.chat;

import cn.at.ma.util.AppPrefs;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
	/**
	 * Read from "imgn" and set independently of how many URLs imageUrls ends up holding.
	 */
	public int imageCount = 0;
	public List<String> imageCaptions = new ArrayList<String>();;
	public long time;
	public int count;
	public boolean isItemSelf;
	public boolean isTui = false;
	public int kpnCount;
	public LinkedList<ChatMessage> comments = null;

	public static Post fromJson(JSONObject json) {
		Post post = new Post();
		try {
			post.rid = json.optString("rid");
			post.isSelf = 1 == json.optInt("isself");
			post.isItemSelf = 1 == json.optInt("itemself");
			post.pid = json.optString("pid");
			post.time = json.optLong("time");
			post.asker = json.optString("asker");
			post.ater = json.optString("ater");
			post.sex = json.optInt("sex");
			post.imageCount = json.optInt("imgn");
			post.count = json.optInt("count");
			post.address = json.optString("addr");
			post.desc = json.optString("desc");
			post.isTui = 1 == (json.optInt("istui"));
			post.kpnCount = json.optInt("kpn");
			post.meet = json.optInt("meet");
			AppPrefs.getInstance();
			String base = AppPrefs.getCdnBase();
			if (json.has("imgu")) {
				// Image ids are comma separated; each gets the CDN base in front and ".jpg" after.
				// For example "a,b" yields base + "a.jpg" and base + "b.jpg".
				String[] images = json.optString("imgu").split(",");
				if (images != null && images.length > 0) {
					for (String img : images) {
						post.imageUrls.add(base + img + ".jpg");
					}
					// convert images caption
					if (json.has("imgc")) {
						// Captions are split the same way but are read only when "imgu" is
						// present, and their count is not checked against the image count.
						String[] captions = json.optString("imgc").split(",");
						for (String caption : captions) {
							post.imageCaptions.add(caption);
						}
					}
				}
			}

			// comments is never null after parsing, even without "cms". A JSONException partway
			// through returns the Post with whatever was parsed so far.
			post.comments = new LinkedList<ChatMessage>();
			if (json.has("cms")) {
				JSONArray chatLines = json.getJSONArray("cms");

				for (int i = 0; i < chatLines.length(); i++) {
					// Every comment is parsed with the post's rid as its own rid.
					ChatMessage message = ChatMessage.fromChatJson(
							post.rid, chatLines.getJSONObject(i));
					post.comments.addLast(message);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return post;
	}
}
