// Stand-in for AMap's RegeocodeAddress (AMap search SDK, not served here; the app reaches it only
// through g.a()): a() area, b() district, c() place name, d() nearby PoiItems (com.amap.api.c.b.c).
package com.amap.api.c.d;

import java.util.ArrayList;
import java.util.List;

public class e {
    private final String area;
    private final String district;
    private final String place;
    private final List<com.amap.api.c.b.c> pois;

    public e(String area, String district, String place, List<com.amap.api.c.b.c> pois) {
        this.area = area;
        this.district = district;
        this.place = place;
        this.pois = pois != null ? pois : new ArrayList<com.amap.api.c.b.c>();
    }

    public String a() {
        return area;
    }

    public String b() {
        return district;
    }

    public String c() {
        return place;
    }

    public List<com.amap.api.c.b.c> d() {
        return pois;
    }
}
