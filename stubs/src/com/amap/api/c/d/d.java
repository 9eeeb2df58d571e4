// Stand-in for AMap's OnGeocodeSearchListener, called by its obfuscated name com.amap.api.c.d.d
// (AMap search SDK, not served here): a(result) is onRegeocodeSearched.
package com.amap.api.c.d;

public interface d {
    void a(g result);
}
