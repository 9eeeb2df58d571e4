/*
 * Records microphone audio to AMR files and plays local or downloaded clips. One recorder and one
 * player live in static fields that every call shares. startRecording sets recordingPath,
 * configures and starts the recorder, and begins a loudness poll that reposts itself through the
 * handler for as long as the recorder field is set. stopRecording, or the max-duration listener,
 * ends the recording and returns that path. Playback releases any earlier player before creating a
 * new one. Remote clips are cached under a name built from the URL's hash and are fetched with
 * AsyncHttpClient only when no cached file exists.
 */
package cn.at.ma.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;

import cn.at.ma.MaApplication;
import cn.at.ma.app.MeetingPanel;

import com.loopj.android.http.AsyncHttpClient;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public final class AudioUtils {

	/**
	 * Set by startRecording and returned by stopRecording; it is package-visible so
	 * RecorderInfoListener can write it back.
	 */
	static String recordingPath = null;

	private static MediaPlayer player = null;
	private static MediaRecorder recorder = null;

	/**
	 * Divides the raw max amplitude before the decibel conversion; at 1 the raw value is used as
	 * is.
	 */
	private static int amplitudeDivisor = 1;

	/**
	 * Delay in milliseconds between loudness samples.
	 */
	private static int pollInterval = 500;

	/**
	 * Created when the class loads, so it posts the poller to the Looper of that thread.
	 */
	private static final Handler handler = new Handler();

	private static Runnable amplitudePoller = new AmplitudePoller();

	/**
	 * Truncates to whole seconds: a 2900 ms clip gives 2.
	 */
	public static int getAudioDuration(Context context, String path) {
		Uri fileUri = Uri.parse(path);
		MediaPlayer durationPlayer = MediaPlayer.create(context, fileUri);
		int duration = durationPlayer.getDuration();
		durationPlayer.release();
		return duration / 1000;
	}

	/**
	 * Releases the recorder and clears the field, which also ends the loudness poll at its next
	 * run. Returns the path set by the last startRecording.
	 */
	public static String stopRecording() {
		try {
			recorder.stop();
			recorder.release();
			recorder = null;
			recordingPath.toString();
		} catch (Exception e) {
			// stop throws when nothing was recorded yet; the recorder is let go all the same.
			if (recorder != null) {
				recorder.release();
				recorder = null;
			}
		}

		return recordingPath.toString();
	}

	/**
	 * Builds the cache path from the URL's hashCode: a hash of -42 gives ".../1/-42.ma". The
	 * folder is created on first use.
	 */
	public static String getAudioPath(String url) {
		String filePath = MaApplication.getInstance().getExternalFilesDir("v")
				+ "/1/";
		File file = new File(filePath);
		if (!file.exists())
			file.mkdirs();
		filePath += url.hashCode() + ".ma";
		return filePath;
	}

	/**
	 * Converts the amplitude to decibels. With a divisor of 1, a raw amplitude of 1000 gives
	 * 20·log10(1000) = 60, and values of 1 or less report 0. It reposts itself only while the
	 * recorder is set, so clearing the field ends the loop.
	 */
	static void updateAmplitude() {
		if (recorder != null) {
			double level = (double) recorder.getMaxAmplitude()
					/ amplitudeDivisor;
			if (level > 1) {
				level = 20 * Math.log10(level);
			} else {
				level = 0;
			}
			MeetingPanel.getInstance().onVolumeChanged(level);
			handler.postDelayed(amplitudePoller, pollInterval);
		}
	}

	/**
	 * Stops and releases any earlier player first, so only one clip plays at a time. The same
	 * listener is also called on a playback error, through ErrorCompletionListener.
	 */
	public static void playAudio(Context context, String path,
			OnCompletionListener listener) {
		if (player != null && player.isPlaying()) {
			player.stop();
		}
		if (player != null) {
			player.release();
		}
		Uri fileUri = Uri.parse(path);
		player = MediaPlayer.create(context, fileUri);
		player.setOnCompletionListener(listener);
		player.setOnErrorListener(new ErrorCompletionListener(listener));
		player.start();
	}

	public static void playRemoteAudio(final String relUrl,
			final OnCompletionListener listener) {
		String url = buildAudioUrl(relUrl);
		String localPath = AudioUtils.getAudioPath(url);

		// A file left by an earlier download is played directly, without going to the network.
		if (FileUtils.exists(localPath)) {
			AudioUtils
					.playAudio(MaApplication.getInstance(), localPath, listener);
		} else {
			try {
				
				DownloadCallback callback = new DownloadCallback(localPath,
						listener);
				AsyncHttpClient client = new AsyncHttpClient();

				// Content types the download handler will accept for the audio body.
				String[] allowedTypes = new String[] {
						"application/octet-stream", "text/html; charset=ISO-8859-1",
						"image/png", "image/jpeg", "image/bmp",
						"application/pdf",
						"text/html; charset=UTF-8", "image/png;charset=UTF-8",
						"audio/amr" };

				client.get(url, new DownloadResponseHandler(allowedTypes, localPath, callback));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each call records to a new UUID-named .amr path. If any setup step fails, the recorder is
	 * released and cleared and the method returns false, so the next call starts with a new
	 * recorder.
	 */
	public static boolean startRecording(Context context) {
		recordingPath = context.getExternalFilesDir("v")
				+ UUID.randomUUID().toString() + ".amr";

		File file = new File(recordingPath);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}

		if (recorder == null) {
			recorder = new MediaRecorder();
		}

		try {
			recorder.setOutputFile(recordingPath);
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			// Caps a recording at 61000 ms. Reaching the cap fires RecorderInfoListener, which
			// stops the recording.
			recorder.setMaxDuration(61000);
			recorder.setAudioChannels(1);
		} catch (Exception e) {
			e.printStackTrace();
			recorder.release();
			recorder = null;
			return false;
		}

		try {
			recorder.prepare();
		} catch (IOException e1) {
			e1.printStackTrace();
			recorder.release();
			recorder = null;
			return false;
		}
		try {
			recorder.start();
			// The first loudness sample is taken right away; later samples repost through the
			// handler.
			updateAmplitude();
		} catch (Exception e) {
			e.printStackTrace();
			recorder.release();
			recorder = null;
			return false;
		}

		// The listener is attached only once start has succeeded; the failure paths above return
		// before this point.
		recorder.setOnInfoListener(new RecorderInfoListener());

		return true;
	}

	/**
	 * Joins the CDN base, "_mip/" and the relative path: ".../upload/" plus "a.amr" gives
	 * ".../upload/_mip/a.amr".
	 */
	public static String buildAudioUrl(String relUrl) {
		return AppPrefs.getInstance().getCdnBase() + "_mip/" + relUrl;
	}

	/**
	 * Stops playback without releasing, so the player stays allocated until releasePlayer or the
	 * next playAudio.
	 */
	public static void stopPlaying() {
		if (player != null && player.isPlaying()) {
			player.stop();
		}
	}

	/**
	 * Frees the player and clears the field, so later calls treat it as absent.
	 */
	public static void releasePlayer() {
		if (player != null) {
			if (player.isPlaying()) {
				player.stop();
			}
			player.release();
			player = null;
		}
	}
}
