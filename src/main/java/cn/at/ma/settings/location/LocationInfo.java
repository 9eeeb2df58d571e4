/*
 * Snapshot of one location fix. It keeps the raw coordinates in latitude and longitude, converts
 * point with CoordConverter.transform when it lies in China, and as a side effect sets the global
 * AppConfig.region from the resulting point.
 */
package cn.at.ma.settings.location;

import cn.at.ma.AppConfig;

public final class LocationInfo
{

    public LocationInfo(com.amap.api.location.a_2 amapLocation)
    {
        location = amapLocation;
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        point = new GeoPoint(latitude, longitude);
        inChina = CoordConverter.isInChina(point);
        if (inChina)
        {
            point = CoordConverter.transform(latitude, longitude);
        }
        AppConfig.region = CoordConverter.getRegion(point);
    }

    public com.amap.api.location.a_2 location;
    public GeoPoint point;
    public double latitude;
    public double longitude;
    boolean inChina;
}
