// Stand-in for AMap's CoordinateConverter, called by its obfuscated name com.amap.api.location.g
// (AMap location SDK, not served here). The app only creates one; it converts nothing.
package com.amap.api.location;

import android.content.Context;

public class g {
    public g(Context context) {
    }
}
