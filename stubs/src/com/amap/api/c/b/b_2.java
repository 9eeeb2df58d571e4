// Stand-in for AMap's LatLonPoint, called by its obfuscated name com.amap.api.c.b.b_2 (AMap search
// SDK, not served here): a latitude/longitude pair, Serializable so it can travel in an Intent.
package com.amap.api.c.b;

import java.io.Serializable;

public class b_2 implements Serializable {
    private final double latitude;
    private final double longitude;

    public b_2(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
