// Stand-in for AMap's PoiItem, called by its obfuscated name com.amap.api.c.b.c (AMap search SDK,
// not served here): a() id, b() title, c() snippet (address).
package com.amap.api.c.b;

public class c {
    private final String id;
    private final String title;
    private final String snippet;

    public c(String id, String title, String snippet) {
        this.id = id;
        this.title = title;
        this.snippet = snippet;
    }

    public String a() {
        return id;
    }

    public String b() {
        return title;
    }

    public String c() {
        return snippet;
    }
}
