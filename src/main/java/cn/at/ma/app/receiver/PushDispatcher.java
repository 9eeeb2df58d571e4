package cn.at.ma.app.receiver;

import android.content.Context;

import cn.at.ma.R;
import cn.at.ma.app.ProfileFragment;
import cn.at.ma.app.ShowChatActivity;
import cn.at.ma.app.ShowDetailActivity;
import cn.at.ma.app.chat.ChatMessage;
import cn.at.ma.app.chat.Notifier;
import cn.at.ma.app.meet.MeetEvent;
import cn.at.ma.app.meet.MeetingCode;
import cn.at.ma.app.preference.FeedbackActivity;
import cn.at.ma.app.user.MyListActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes push JSON to the registered listeners and interceptors. If none of them consumes the
 * message, it posts a notification that carries an unread count per id.
 */
public final class PushDispatcher {

	private static List<RepoListener> repoListeners = new ArrayList<>();

	private static List<ChatInterceptor> chatInterceptors = new ArrayList<>();

	private static List<MeetingInterceptor> meetInterceptors = new ArrayList<>();

	/**
	 * Unread counters are keyed by pid for repo and by rid for chat and meet. An entry stays until
	 * the matching clear method removes it.
	 */
	private static ConcurrentHashMap<String, Integer> repoCounts = new ConcurrentHashMap<>();

	private static ConcurrentHashMap<String, Integer> chatCounts = new ConcurrentHashMap<>();

	private static ConcurrentHashMap<String, Integer> meetCounts = new ConcurrentHashMap<>();

	/**
	 * Re-checks login state on the current ProfileFragment, if there is one, so badges follow the
	 * new counts. Exceptions are only printed, so a push never fails here.
	 */
	private static void refreshBadge() {
		try {
			if (ProfileFragment.getInstance() != null) {
				ProfileFragment.getInstance().refreshBadgeCounts();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses the push payload and routes it by "type" ("info", "item" or "meet"). Text that is not
	 * JSON, or an unknown or missing type, is dropped. optString returns "" for missing keys, so
	 * the action switches never see null.
	 */
	public static void dispatch(Context context, String dataString) {
		JSONObject data;
		try {
			data = new JSONObject(dataString);
		} catch (JSONException e) {
			// Not json data, ignore;
			e.printStackTrace();
			return;
		}
		String pushType = data.optString("type");

		String action = data.optString("action");
		switch (pushType) {
			case "info":
				handleInfo(context, data, action);
				break;
			case "item":
				handleItem(context, data, action);
				break;
			case "meet":
				handleMeet(context, data, action);
				break;
		}
	}

	private static void handleInfo(Context context, JSONObject data,
						String action) {
		ChatMessage msg = ChatMessage.fromSystemJson(data, context);
		switch (action) {
			// 反馈
			case "fdbk":
				// Only a FeedbackActivity may consume a feedback message. Every other action goes
				// straight to refreshBadge.
				for (int j = 0; j < chatInterceptors.size(); j++) {
					ChatInterceptor interceptor = chatInterceptors.get(j);
					if (interceptor instanceof FeedbackActivity
								&& interceptor.consume(msg)) {
						return;
					}
				}
		}
		refreshBadge();
	}

	private static void handleItem(Context context, JSONObject data,
						String action) {
		String pid = data.optString("pid");
		// If "rid" is missing, the current millisecond time is used, so each such push gets its
		// own counter key.
		String rid = data.optString("rid", System.currentTimeMillis() + "");

		switch (action) {
			case "repo":
				// a ShowDetailActivity that consumes the event suppresses the notification
				for (int i = 0; i < repoListeners.size(); i++) {
					RepoListener listener = repoListeners.get(i);
					boolean consumed;
					if (listener instanceof ShowDetailActivity) {
						consumed = listener.handle(pid);
						if (consumed) {
							return;
						}
					} else {
						listener.handle(pid);
					}
				}

				if (pid != null) {
					int repoCount = 1;
					if (repoCounts.containsKey(pid)) {
						repoCount = repoCounts.get(pid) + 1;
					}
					repoCounts.put(pid, repoCount);
				}

				// The optional "ater" is joined to desc with a full-width colon. For example, ater
				// "A" and desc "ok" give "A：ok".
				String repoTitle = data.optString("title");
				String ater = data.optString("ater");
				if (ater.equals("")) {
					ater = "";
				} else {
					ater += "：";
				}

				String repoDesc = ater + data.optString("desc");

				Notifier.showRepoNotification(context,
							context.getString(R.string.repo_commit) + repoTitle
										+ "]", repoDesc, pid, rid);
				break;

			case "post":
				String postTitle = data.optString("title");
				String postDesc = data.optString("desc");
				String asker = data.optString("asker");
				if (asker.equals("")) {
					asker = "";
				} else {
					asker += "：";
				}

				postDesc = asker + postDesc;
				Notifier.showRepoNotification(context,
							context.getString(R.string.repo_post_push_title) + postTitle
										+ "]", postDesc, pid, rid);
				break;

			// Order matters. A consuming ShowChatActivity returns before the count is bumped, so
			// an open chat never accumulates unread messages. ShowDetailActivity and
			// MyListActivity are tried after counting and refresh the badge. FeedbackActivity is
			// tried last and does not refresh.
			case "chat":
				ChatMessage msg = ChatMessage.fromPushJson(data);
				for (int j = 0; j < chatInterceptors.size(); j++) {
					ChatInterceptor interceptor = chatInterceptors.get(j);
					if (interceptor instanceof ShowChatActivity
								&& interceptor.consume(msg)) {
						return;
					}
				}

				int chatCount = 1;
				if (chatCounts.containsKey(rid)) {
					chatCount = chatCounts.get(rid) + 1;
				}
				chatCounts.put(rid, chatCount);

				for (int j = 0; j < chatInterceptors.size(); j++) {
					ChatInterceptor interceptor = chatInterceptors.get(j);
					if (interceptor instanceof ShowDetailActivity
								&& interceptor.consume(msg)) {
						refreshBadge();
						return;
					}
				}
				for (int j = 0; j < chatInterceptors.size(); j++) {
					ChatInterceptor interceptor = chatInterceptors.get(j);
					if (interceptor instanceof MyListActivity
								&& interceptor.consume(msg)) {
						refreshBadge();
						return;
					}
				}
				for (int j = 0; j < chatInterceptors.size(); j++) {
					ChatInterceptor interceptor = chatInterceptors.get(j);
					if (interceptor instanceof FeedbackActivity
								&& interceptor.consume(msg)) {
						return;
					}
				}
				String chater = data.optString("chater");
				// When the count is above 1, the body is prefixed with "[" + count + message_item.
				// For the third unread message that gives "[3" + message_item + body.
				Notifier.showChatNotification(context,
							chater + context.getString(R.string.chat_title),
							(chatCount > 1 ? "[" + chatCount
										+ context.getString(R.string.message_item)
										: "") + data.optString("body"), pid,
							rid);
				break;
		}
		// Also reached for unknown item actions.
		refreshBadge();
	}

	public static void addRepoListener(RepoListener listener) {
		repoListeners.add(listener);
	}

	public static void removeRepoListener(RepoListener listener) {
		repoListeners.remove(listener);
	}

	public static void addChatInterceptor(ChatInterceptor interceptor) {
		chatInterceptors.add(interceptor);
	}

	public static void removeChatInterceptor(ChatInterceptor interceptor) {
		chatInterceptors.remove(interceptor);
	}

	/**
	 * True while rid has chat pushes counted since its last clear.
	 */
	public static boolean hasChatCount(String rid) {
		return chatCounts.containsKey(rid);
	}

	public static void clearChatCount(String rid) {
		if (chatCounts.containsKey(rid)) {
			chatCounts.remove(rid);
		}
	}

	/** The unread replies on the user's posts, all pids together (the older profile page's badge). */
	public static int getUnreadCount() {
		int n = 0;
		for (int c : repoCounts.values()) n += c;
		return n;
	}

	public static void clearRepoCount(String pid) {
		if (pid != null && repoCounts.containsKey(pid)) {
			repoCounts.remove(pid);
		}
	}


	/**
	 * Interceptors are tried in a fixed order: MeetingCode, ShowChatActivity, ShowDetailActivity,
	 * then MyListActivity. The first one that consumes the event ends dispatch before meetCounts
	 * is touched. Events without "rid" all share the "" counter.
	 */
	private static void handleMeet(Context context, JSONObject data,
								   String action) {
		MeetEvent msg = MeetEvent.fromJson(data);
		String pid = data.optString("pid");
		String rid = data.optString("rid");

		String body = context.getString(R.string.conduct_title);

		for (int j = 0; j < meetInterceptors.size(); j++) {
			MeetingInterceptor interceptor = meetInterceptors.get(j);
			if (interceptor instanceof MeetingCode && interceptor.consume(msg)) {
				return;
			}
		}
		for (int j = 0; j < meetInterceptors.size(); j++) {
			MeetingInterceptor interceptor = meetInterceptors.get(j);
			if (interceptor instanceof ShowChatActivity
						&& interceptor.consume(msg)) {
				return;
			}
		}
		for (int j = 0; j < meetInterceptors.size(); j++) {
			MeetingInterceptor interceptor = meetInterceptors.get(j);
			if (interceptor instanceof ShowDetailActivity
						&& interceptor.consume(msg)) {
				refreshBadge();
				return;
			}
		}
		for (int j = 0; j < meetInterceptors.size(); j++) {
			MeetingInterceptor interceptor = meetInterceptors.get(j);
			if (interceptor instanceof MyListActivity
						&& interceptor.consume(msg)) {
				refreshBadge();
				return;
			}
		}
		// Unknown actions keep the conduct_title text.
		switch (action) {
			case "audio":
				body = context.getString(R.string.text_meet_audio);
				break;
			case "place":
				body = context.getString(R.string.place_title);
				break;
		}

		int meetCount = 1;
		if (meetCounts.containsKey(rid)) {
			meetCount = meetCounts.get(rid) + 1;
		}

		meetCounts.put(rid, meetCount);
		Notifier.showChatNotification(context, body,
					(meetCount > 1 ? "[" + meetCount
								+ context.getString(R.string.message_item)
								: "") + context.getString(R.string.meet_notification),
					pid, rid);
		refreshBadge();

	}

	public static void addMeetInterceptor(MeetingInterceptor interceptor) {
		meetInterceptors.add(interceptor);
	}

	public static void removeMeetInterceptor(MeetingInterceptor interceptor) {
		meetInterceptors.remove(interceptor);
	}

	public static void clearMeetCount(String rid) {
		if (meetCounts.containsKey(rid)) {
			meetCounts.remove(rid);
		}
	}

}
