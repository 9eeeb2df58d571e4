// Stand-in for AMap's AMapLocationClientOption, called by its obfuscated name com.amap.api.location.c
// (AMap location SDK, not served here). It keeps the mode; the client stand-in reports the held fix
// in every mode.
package com.amap.api.location;

public class c {
    private d mode = d.Hight_Accuracy;

    /** setLocationMode */
    public c a(d mode) {
        this.mode = mode;
        return this;
    }

    /** Two option switches, called without their arguments; they change nothing here. */
    public c e() {
        return this;
    }

    public c g() {
        return this;
    }
}
