/*
 * Passes a MediaPlayer error to the given completion listener, so callers see failed playback end
 * the same way as finished playback; returning false marks the error as unhandled.
 */
package cn.at.ma.util;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;

final class ErrorCompletionListener implements OnErrorListener {

	final OnCompletionListener listener;

	ErrorCompletionListener(OnCompletionListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		listener.onCompletion(mp);
		return false;
	}
}
