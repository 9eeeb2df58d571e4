package cn.at.ma.app.receiver;

import cn.at.ma.app.chat.ChatMessage;

public interface ChatInterceptor {
	/**
	 * Return true when msg was handled here; PushDispatcher then posts no notification for it.
	 */
	public boolean consume(ChatMessage msg);
}
