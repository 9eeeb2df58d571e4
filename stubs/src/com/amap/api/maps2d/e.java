// Stand-in for the AMap 2D map SDK's AMap.OnInfoWindowClickListener, under the obfuscated name the app uses
// (com.amap.api.maps2d.e). The app implements none of its methods and the stand-in map never
// raises such events, so it has none. Not the real SDK.
package com.amap.api.maps2d;

public interface e {
}
