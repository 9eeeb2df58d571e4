// Stand-in for the Getui push SDK's com.igexin.sdk.PushManager (not served from Maven Central).
// There is no Getui service here: initialize only remembers the application context, and the alias
// calls keep the alias locally and answer false (no request could be sent). Pushes reach the app
// only as the SDK would hand them over: a broadcast to cn.at.ma.app.receiver.PushReceiver with the
// int extra "action" 10001 (PushConsts.GET_MSG_DATA) and the byte[] extra "payload" (JSON text).
// Not the real SDK.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
	private static final PushManager instance = new PushManager();

	private Context context;
	private String alias;

	public static PushManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
		this.context = context.getApplicationContext();
	}

	public boolean bindAlias(Context context, String alias) {
		this.alias = alias;
		return false;
	}

	public boolean unBindAlias(Context context, String alias, boolean isSelf) {
		if (alias != null && alias.equals(this.alias)) {
			this.alias = null;
		}
		return false;
	}
}
