// Stand-in for AMap's GeocodeSearch, called by its obfuscated name com.amap.api.c.d.c (AMap search
// SDK, not served here). There is no AMap search service here: a reverse-geocode query is taken and
// never answered, so the listener is not called.
package com.amap.api.c.d;

import android.content.Context;

public class c {
    private d listener;
    private f lastQuery;

    public c(Context context) {
    }

    /** setOnGeocodeSearchListener */
    public void a(d listener) {
        this.listener = listener;
    }

    /** getFromLocationAsyn */
    public void a(f query) {
        lastQuery = query;
    }
}
