/*
 * Download listener that, on a successful result, plays the audio file at the stored path through
 * AudioUtils with the given completion listener; a failed download does nothing.
 */
package cn.at.ma.util;

import android.media.MediaPlayer.OnCompletionListener;

import cn.at.ma.MaApplication;

final class DownloadCallback implements DownloadListener {
	final String path;
	final OnCompletionListener listener;

	DownloadCallback(String path, OnCompletionListener listener) {
		this.path = path;
		this.listener = listener;
	}

	@Override
	public final void onResult(boolean success) {
		if (success) {
			AudioUtils.playAudio(MaApplication.getInstance(), path, listener);
		}
	}
}
