package cn.at.ma.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 接收推送的相关 Intent 广播
 * 
 */
public class PushReceiver extends BroadcastReceiver {

	public static StringBuilder log = new StringBuilder();

	/**
	 * Only action 10001 is handled. Any other action is ignored.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		Bundle bundle = intent.getExtras();

		switch (bundle.getInt("action")) {

			// payload message
			case 10001: {
				// 获取透传（payload）数据
				byte[] payload = bundle.getByteArray("payload");
				if (payload != null) {
					// Decodes the bytes with the platform default charset before handing them to
					// PushDispatcher.
					String data = new String(payload);
					PushDispatcher.dispatch(context, data);
				}

				break;
			}
			default:
				break;
		}
	}

}
