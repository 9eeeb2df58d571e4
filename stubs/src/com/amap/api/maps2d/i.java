// Stand-in for the AMap 2D map SDK's AMap.OnMapScreenShotListener, under the obfuscated name the
// app uses (com.amap.api.maps2d.i). Not the real SDK.
package com.amap.api.maps2d;

import android.graphics.Bitmap;

public interface i {
	/** onMapScreenShot(Bitmap): null when the map could not be drawn. */
	void a(Bitmap bitmap);
}
