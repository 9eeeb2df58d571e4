// Stand-in for AMap's AMapLocationListener, called by its obfuscated name com.amap.api.location.e
// (AMap location SDK, not served here): a(location) is onLocationChanged.
package com.amap.api.location;

public interface e {
    void a(a_2 location);
}
