package cn.at.ma.app.chat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cn.at.ma.R;
import cn.at.ma.app.MainActivity;

import java.util.zip.Adler32;

/**
 * Show system notifications for new repos and chat messages.
 */
public final class Notifier {

	/**
	 * Looked up from the first context passed in and reused for all later calls.
	 */
	private static NotificationManager notificationManager;

	public static void showRepoNotification(Context ctx, String title,
			String msg, String pid, String replyId) {
		showNotification(ctx, title, msg, pid, replyId, "repo");
	}

	public static void showChatNotification(Context ctx, String title,
			String msg, String pid, String replyId) {
		showNotification(ctx, title, msg, pid, replyId, "chat");
	}

	private static void showNotification(Context ctx, String title, String msg,
			String pid, String replyId, String type) {
		try {
			if (notificationManager == null) {
				notificationManager = (NotificationManager) ctx
						.getSystemService(Context.NOTIFICATION_SERVICE);
			}

			Intent intent = new Intent();
			intent.setClass(ctx, MainActivity.class);
			intent.putExtra("pid", pid);
			if(type.equals("repo")) {
				intent.putExtra("no_slogan", true);
			} else if(type.equals("chat")) {
				intent.putExtra("reply_id", replyId);
			}
			// CLEAR_TOP reuses an existing MainActivity in the task rather than stacking a new
			// one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			int code = 0; // checksum of the reply id, so notifications for
							// different replies get different ids
			if (!TextUtils.isEmpty(replyId)) {
				Adler32 checksum = new Adler32();
				// getBytes uses the platform default charset, so the id depends on it for
				// non-ASCII ids.
				checksum.update(replyId.getBytes());
				// getValue is an unsigned 32-bit value, so the int cast can be negative. Math.abs
				// leaves Integer.MIN_VALUE negative.
				code = (int) checksum.getValue();

				if (code < 0) {
					code = Math.abs(code);
				}
			}

			// FLAG_UPDATE_CURRENT replaces the extras of an existing intent with the same code.
			PendingIntent pendingIntent = PendingIntent.getActivity(ctx, code, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			Bitmap largeIcon = BitmapFactory.decodeResource(ctx.getResources(),
					R.drawable.ic_launcher);
			// build the notification through the support library builder
			NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);
			builder.setContentTitle(title);
			builder.setContentText(msg);
			builder.setLargeIcon(largeIcon);
			builder.setSmallIcon(R.drawable.clock);
			builder.setTicker(msg);
			builder.setContentIntent(pendingIntent);
			// From Android 8 a notification shows only in a channel; the app's pushes share one.
			if (android.os.Build.VERSION.SDK_INT >= 26) {
				notificationManager.createNotificationChannel(new android.app.NotificationChannel("push",
						ctx.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
				builder.setChannelId("push");
			}

			Notification notification = builder.build();

			// The LED blinks green, 300 ms on and 1000 ms off.
			notification.ledARGB = Color.GREEN; // the color of light
			notification.ledOnMS = 300; // time (ms) to at which the light comes on
			notification.ledOffMS = 1000; // time (ms) at which the light off
			notification.flags |= Notification.FLAG_SHOW_LIGHTS; // specify whether the led
														// indicator is started
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			// default value of sound and vibrate
			notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
			notificationManager.notify(code, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
