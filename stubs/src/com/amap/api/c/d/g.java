// Stand-in for AMap's RegeocodeResult, called by its obfuscated name com.amap.api.c.d.g (AMap search
// SDK, not served here): a() is getRegeocodeAddress.
package com.amap.api.c.d;

public class g {
    private final e address;

    public g(e address) {
        this.address = address;
    }

    public e a() {
        return address;
    }
}
