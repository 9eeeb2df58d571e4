package cn.at.ma.app.meet;

import org.json.JSONObject;

/**
 * One meeting push ("type":"meet"). The push's "action" (new, cancel, agree, scan, done, rate,
 * snap, audio, place) is kept as type; audio and place events also carry a message line, read
 * under the same keys as a chat line (see ChatMessage.fromChatJson) with the push sender "chater".
 */
public final class MeetEvent {
	public String rid;
	public String pid;
	public String type;
	/** Set only when the push names a member who joined by the meeting code; else null. */
	public String member;
	public String sender;
	public String body;
	public String file;
	public String place;
	public long time;
	public long chatId;
	public int sex;
	public int length;
	public int heard;
	public boolean isAsker;
	public double x;
	public double y;

	public static MeetEvent fromJson(JSONObject json) {
		MeetEvent event = new MeetEvent();
		event.rid = json.optString("rid");
		event.pid = json.optString("pid");
		event.type = json.optString("action");
		event.member = json.has("member") ? json.optString("member") : null;
		event.sender = json.optString("chater");
		event.body = json.optString("body");
		event.file = json.optString("file");
		event.place = json.optString("place");
		event.time = json.optLong("time");
		event.chatId = json.optLong("cid");
		event.sex = json.optInt("sex");
		event.length = json.optInt("length");
		event.heard = json.optInt("isheard");
		event.isAsker = 1 == json.optInt("isasker");
		event.x = json.optDouble("x");
		event.y = json.optDouble("y");
		return event;
	}
}
