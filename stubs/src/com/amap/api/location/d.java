// Stand-in for AMap's AMapLocationMode, called by its obfuscated name com.amap.api.location.d
// (AMap location SDK, not served here).
package com.amap.api.location;

public enum d {
    Battery_Saving, Device_Sensors, Hight_Accuracy
}
