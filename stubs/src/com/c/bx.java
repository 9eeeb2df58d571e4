// Stand-in for the AMap SDK's internal coverage check, called by its obfuscated name com.c.bx
// (CoordinateConverter.isAMapDataAvailable; AMap SDK, not served here). a(lat, lng) tells whether
// AMap has address data for the point. The stand-in has no AMap data anywhere, so it answers false
// and callers take their own reverse-lookup path.
package com.c;

public final class bx {
    public static boolean a(double latitude, double longitude) {
        return false;
    }

    private bx() {
    }
}
