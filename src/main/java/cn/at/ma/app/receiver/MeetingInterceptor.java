package cn.at.ma.app.receiver;

import cn.at.ma.app.meet.MeetEvent;

public interface MeetingInterceptor {
	/**
	 * Return true when msg was handled here; PushDispatcher then posts no notification for it.
	 */
	public boolean consume(MeetEvent msg);
}
