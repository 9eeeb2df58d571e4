/*
 * Holds one chat entry, both as ChatAdapter draws it and as built from server data. Four static
 * factories build a message from a meet event, a chat JSON object, a push JSON object or a system
 * JSON object. Where they read a type string, "audio" maps to 2, "place" to 3 and anything else to
 * text 1. status and the flags are boxed, so status or played can be null, and the adapter checks
 * for that.
 */
package cn.at.ma.app.chat;

import android.content.Context;

import cn.at.ma.R;
import cn.at.ma.app.meet.MeetEvent;

import org.json.JSONObject;

public final class ChatMessage {
	public String rid;
	/**
	 * Type codes as the adapter reads them: 0 info, 1 text, 2 audio, 3 place, 4 notification.
	 */
	private Integer type;
	private Integer status;
	private String sender;
	private String body;
	private Boolean sent = false;
	private Boolean played = false;
	private Boolean deleted = false;
	private Boolean heard = false;
	private long time;

	public String pid;
	public boolean isAsker = false;
	public boolean isSelf = false;
	public boolean cut = false;
	public String file;
	public String place; // Location name
	public String puid;
	public long chatId = -1;
	public String ruid;
	public int sex;
	public int length;
	public double x;
	public double y;

	/**
	 * sent keeps its default of false, so the adapter shows no status or unread icon until
	 * setSent(true) is called.
	 */
	public ChatMessage(String rid, Integer type, Integer status, String sender, String body,
			Boolean played, long time) {
		this.rid = rid;
		this.type = type;
		this.status = status;
		this.sender = sender;
		this.body = body;
		this.played = played;
		this.time = time;
	}

	/**
	 * For rows that carry only a type and a body, such as info or notification lines; time stays 0
	 * and the flags keep their false defaults.
	 */
	public ChatMessage(int type, String content) {
		this.type = type;
		body = content;
	}

	/**
	 * Builds with status 1 and played true, so even once marked sent the row shows neither the
	 * resend nor the unread icon. heard is true only when the event's value is 1.
	 */
	public static ChatMessage fromMeetEvent(MeetEvent event) {
		int type = 1;
		if (event.type.equals("audio")) {
			type = 2;
		} else if (event.type.equals("place")) {
			type = 3;
		}

		ChatMessage message = new ChatMessage(event.rid, type, 1, event.sender,
				event.body, true, event.time);
		message.chatId = event.chatId;
		message.sex = event.sex;
		message.file = event.file;
		message.length = event.length;
		message.heard = (1 == event.heard);
		message.isAsker = event.isAsker;
		message.x = event.x;
		message.y = event.y;
		message.place = event.place;
		return message;
	}

	/**
	 * Convert json object into ChatMessage, if exception occurs, will return NULL
	 * 
	 * @param rid
	 *            id the message belongs to
	 * @param json
	 *            json object of a single chat message
	 * @return ChatMessage object
	 */
	public static ChatMessage fromChatJson(String rid, JSONObject json) {
		ChatMessage msg = null;
		try {
			// The opt getters return defaults rather than throwing for missing or mistyped keys.
			long cid = json.optLong("cid");
			String sender = json.optString("cmer");
			String body = json.optString("body");
			int sex = json.optInt("sex");
			long time = json.optLong("time");
			String type = json.optString("type");

			int msgType = 1;
			if (type.equals("audio")) {
				msgType = 2;
			} else if (type.equals("place")) {
				msgType = 3;
			}

			msg = new ChatMessage(rid, msgType, 1, sender, body, true, time);
			msg.chatId = cid;
			msg.sex = sex;
			// Integer flags count as true only when exactly 1; 0, a missing key or any other value
			// gives false.
			msg.isAsker = 1 == json.optInt("isasker");
			msg.isSelf = 1 == json.optInt("isself");
			msg.heard = 1 == json.optInt("isheard");
			msg.file = json.optString("file");
			msg.length = json.optInt("length");
			msg.x = json.optDouble("x");
			msg.y = json.optDouble("y");
			msg.place = json.optString("place");
		} catch (Exception e) {
			e.printStackTrace();
			msg = null;
		}
		return msg;
	}

	/**
	 * Convert json object into ChatMessage, if exception occurs, will return NULL
	 * 
	 * @param json
	 *            json object which contains the rid of the message
	 * @return ChatMessage object
	 */
	public static ChatMessage fromPushJson(JSONObject json) {
		ChatMessage msg = null;
		try {
			String rid = json.optString("rid");
			String sender = json.optString("chater");
			int sex = json.optInt("sex");
			String body = json.optString("body");
			long time = json.optLong("time");

			// Push messages are always text (type 1); file, length and coordinates keep their
			// defaults.
			msg = new ChatMessage(rid, 1, 1, sender, body, true, time);
			msg.sex = sex;
			msg.isAsker = 1 == json.optInt("isasker");
			msg.pid = json.optString("pid");
			msg.chatId = json.optLong("cid");
			msg.puid = json.optString("puid");
			msg.ruid = json.optString("ruid");
			msg.cut = json.optInt("cut") == 1;
		} catch (Exception e) {
			e.printStackTrace();
			msg = null;
		}
		return msg;
	}

	public static ChatMessage fromSystemJson(JSONObject json, Context ctx) {
		ChatMessage msg = null;
		try {
			String sender = ctx.getString(R.string.system_notification);
			String body = json.optString("body");
			long time = json.optLong("time");

			// System notices use an empty rid and the localized system sender. They are marked as
			// asker, so the adapter draws them with the asker layout and bubble.
			msg = new ChatMessage("", 1, 1, sender, body, true, time);
			msg.isAsker = true;
		} catch (Exception e) {
			e.printStackTrace();
			msg = null;
		}
		return msg;
	}

	public final Integer getType() {
		return type;
	}

	public final void setSent(Boolean sent) {
		this.sent = sent;
	}

	public final void setStatus(Integer status) {
		this.status = status;
	}

	public final void setBody(String body) {
		this.body = body;
	}

	public final Integer getStatus() {
		return status;
	}

	public final void setPlayed(Boolean played) {
		this.played = played;
	}

	public final String getSender() {
		return sender;
	}

	public final void setHeard(Boolean heard) {
		this.heard = heard;
	}

	public final String getBody() {
		return body;
	}

	public final Boolean getSent() {
		return sent;
	}

	public final Boolean getPlayed() {
		return played;
	}

	public final Boolean getDeleted() {
		return deleted;
	}

	public final Boolean getHeard() {
		return heard;
	}

	public final long getTime() {
		return time;
	}
}
