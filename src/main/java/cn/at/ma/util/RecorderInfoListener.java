/*
 * Ends an AudioUtils recording once the recorder reports its maximum duration. It stores the
 * returned path, then tells MeetingPanel the volume is -1 and marks it cancelled.
 */
package cn.at.ma.util;

import android.media.MediaRecorder;
import android.media.MediaRecorder.OnInfoListener;

import cn.at.ma.app.MeetingPanel;

final class RecorderInfoListener implements OnInfoListener {

	@Override
	public final void onInfo(MediaRecorder mr, int what, int extra) {
		if(what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
			AudioUtils.recordingPath = AudioUtils.stopRecording();
			
			MeetingPanel.getInstance().onVolumeChanged(-1);
			
			MeetingPanel.getInstance().markCancelled();
		}
	}

}
