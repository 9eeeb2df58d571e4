/*
 * Converts coordinates inside a fixed latitude/longitude box by subtracting an offset built from
 * polynomial and sine terms. It also decides whether a point lies in China, using rectangle tables
 * in AppConfig. transform computes the offset at the input point, converts it from distance to
 * degrees on an ellipsoid, and mirrors the shifted point around the input. isInChina and getRegion
 * are pure checks over AppConfig.chinaBounds and AppConfig.excludedBounds, with inRect doing each
 * rectangle test.
 */
package cn.at.ma.settings.location;

import cn.at.ma.AppConfig;

public final class CoordConverter
{

    public static double PI = 3.141592653589793;
    public static double semiMajorAxis = 6.378245E06;
    public static double eccentricitySq = 0.006693421622965943;

    /**
     * Returns the input minus the offset: with shifted = input + offset, 2*input - shifted = input
     * - offset. Outside the box shifted equals the input, so for example (48.85, 2.35), whose
     * longitude is below 72.004, comes back unchanged.
     */
    public static GeoPoint transform(double latitude, double longitude)
    {
        GeoPoint shifted;
        boolean outsideBox;
        // The box limits are inclusive: a point exactly on an edge, such as longitude 72.004, is
        // still shifted.
        if (longitude < 72.004 || longitude > 137.8347 || latitude < 0.8293 || latitude > 55.8271)
        {
            outsideBox = true;
        } else
        {
            outsideBox = false;
        }
        if (outsideBox)
        {
            shifted = new GeoPoint(latitude, longitude);
        } else
        {
            // x and y are the distances in degrees from longitude 105 and latitude 35, and every
            // polynomial and sine term below takes them as input.
            double x = longitude - 105.0;
            double y = latitude - 35.0;
            double latBase = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
            double sin6x = 20.0 * Math.sin(6.0 * x * PI);
            double latPartial = (Math.sin(x * 2.0 * PI) * 20.0 + sin6x) * 2.0 / 3.0 + latBase
                    + (20.0 * Math.sin(PI * y) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
            double sinY12 = 160.0 * Math.sin(y / 12.0 * PI);
            double dLat = latPartial + (Math.sin(y * PI / 30.0) * 320.0 + sinY12) * 2.0 / 3.0;
            double lonPartial = y * (0.1 * x) + (300.0 + x + 2.0 * y + 0.1 * x * x) + 0.1 * Math.sqrt(Math.abs(x))
                    + (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0
                    + (20.0 * Math.sin(PI * x) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
            double sinX12 = 150.0 * Math.sin(x / 12.0 * PI);
            double dLon = (Math.sin(x / 30.0 * PI) * 300.0 + sinX12) * 2.0 / 3.0 + lonPartial;
            double radLat = latitude / 180.0 * PI;
            double sinLat = Math.sin(radLat);
            double magic = 1.0 - sinLat * (eccentricitySq * sinLat);
            double sqrtMagic = Math.sqrt(magic);
            // Converts dLat to degrees by dividing by the meridian radius of curvature
            // a(1-e²)/(1-e²sin²φ)^(3/2), where magic is 1-e²sin²φ, and multiplying by 180/π.
            double latOffset = dLat * 180.0 / (semiMajorAxis * (1.0 - eccentricitySq) / (magic * sqrtMagic) * PI);
            double radius = semiMajorAxis / sqrtMagic;
            // Does the same for longitude with the prime vertical radius a/√magic times cos φ, the
            // radius of the latitude circle. cos φ reaches 0 only at the poles, which lie outside
            // the box.
            double lonOffset = dLon * 180.0 / (Math.cos(radLat) * radius * PI);
            shifted = new GeoPoint(latitude + latOffset, lonOffset + longitude);
        }
        double lng = 2.0 * longitude - shifted.getLongitude();
        double lat = 2.0 * latitude - shifted.getLatitude();
        return new GeoPoint(lat, lng);
    }

    /**
     * True when the point lies in some AppConfig.chinaBounds rectangle and in no
     * AppConfig.excludedBounds rectangle. Exclusions are checked only once a containing rectangle
     * is found, and an empty chinaBounds makes every point false.
     */
    public static boolean isInChina(GeoPoint point)
    {
        for (int j = 0; j < AppConfig.chinaBounds.length; j++)
        {
            if (inRect(point, AppConfig.chinaBounds[j]))
            {
                for (int i = 0; i < AppConfig.excludedBounds.length; i++)
                {
                    if (inRect(point, AppConfig.excludedBounds[i]))
                    {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    // bounds are {north, west, south, east}
    private static boolean inRect(GeoPoint point, double[] bounds)
    {
        double north = bounds[0];
        double west = bounds[1];
        double south = bounds[2];
        double east = bounds[3];
        double lat = point.getLatitude();
        double lng = point.getLongitude();
        // All four tests are strict, so a point on an edge is outside. A rectangle whose north is
        // not above its south, or whose east is not beyond its west, contains nothing, so a
        // rectangle cannot wrap across the 180th meridian.
        return lat < north && lat > south && lng > west && lng < east;
    }

    public static String getRegion(GeoPoint point)
    {
        // Applies the same test as isInChina but returns the tag "cn" or "other"; LocationInfo
        // stores it in AppConfig.region.
        return isInChina(point) ? "cn" : "other";
    }
}
