// Stand-in for AMap's RegeocodeQuery, called by its obfuscated name com.amap.api.c.d.f (AMap search
// SDK, not served here): the point to look up and the coordinate type ("autonavi").
package com.amap.api.c.d;

import com.amap.api.c.b.b_2;

public class f {
    private final b_2 point;
    private final String coordType;

    public f(b_2 point, String coordType) {
        this.point = point;
        this.coordType = coordType;
    }

    b_2 point() {
        return point;
    }
}
