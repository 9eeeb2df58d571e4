// Stand-in for the AMap 2D map SDK's LocationSource, under the obfuscated name the app uses
// (com.amap.api.maps2d.r). The app implements only activate; the stand-in map never deactivates.
// Not the real SDK.
package com.amap.api.maps2d;

public interface r {
	/** activate(OnLocationChangedListener) */
	void a(s listener);
}
