// Stand-in for the AMap search SDK's route.RouteSearch, under the obfuscated names the app calls
// (com.amap.api.c.j.m; a(q) setRouteSearchListener, a(n|o|r) calculateBus/Drive/WalkRouteAsyn).
// Planning a route needs the road and transit network of a map service, which is not here: every
// search answers "no result" (a null result with rCode 1000) through the listener, on the main
// thread, as the SDK answers asynchronously. Not the real SDK.
package com.amap.api.c.j;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class m {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private q listener;

	public m(Context context) {
	}

	public final void a(q listener) {
		this.listener = listener;
	}

	public final void a(n query) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.a((b_2) null, 1000);
				}
			}
		});
	}

	public final void a(o query) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.a((g) null, 1000);
				}
			}
		});
	}

	public final void a(r query) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.a((w) null, 1000);
				}
			}
		});
	}
}
