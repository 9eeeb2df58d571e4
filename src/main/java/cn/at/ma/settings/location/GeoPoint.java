package cn.at.ma.settings.location;

/**
 * A latitude/longitude pair in degrees; x is the longitude and y the latitude.
 */
public final class GeoPoint {
    private final double latitude;
    private final double longitude;

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getX() {
        return longitude;
    }

    public double getY() {
        return latitude;
    }
}
