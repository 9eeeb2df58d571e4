package cn.at.ma.app.receiver;

/**
 * Registered through PushDispatcher.addRepoListener. Only a ShowDetailActivity returning true
 * stops the notification.
 */
public interface RepoListener {
	/**
	 * consume the message
	 * return true if the message will not trigger other listeners
	 */
	public boolean handle(String pid);
}
