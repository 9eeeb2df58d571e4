// Stand-in for AMap's location result AMapLocation, called by its obfuscated name com.amap.api.location.a_2
// (AMap location SDK, not served here). It is an android.location.Location with the address parts
// the app reads and writes; the stand-in client fills only the coordinates (from LocationManager),
// the address parts stay null until the app sets them (LocationHandler, from its reverse lookup).
package com.amap.api.location;

import android.location.Location;

public class a_2 extends Location {
    private String country;
    private String province;
    private String city;
    private String district;
    private String street;
    private String place;
    private String address;

    public a_2(String provider) {
        super(provider);
    }

    public a_2(Location fix) {
        super(fix);
    }

    /** Error code; 0 is a good fix, which is all this stand-in delivers. */
    public int b() {
        return 0;
    }

    /** Error text; none for a good fix. */
    public String c() {
        return "";
    }

    /** Setters: country, province, city, district, street, place, address. */
    public void c(String value) {
        country = value;
    }

    public void f(String value) {
        province = value;
    }

    public void g(String value) {
        city = value;
    }

    public void h(String value) {
        district = value;
    }

    public void l(String value) {
        street = value;
    }

    public void k(String value) {
        place = value;
    }

    public void e(String value) {
        address = value;
    }

    /** Short getters: city, place, street. */
    public String g() {
        return city;
    }

    public String k() {
        return place;
    }

    public String i() {
        return street;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getAddress() {
        return address;
    }

    /** The place (point of interest) name, under the names the app reads it by. */
    public String getPoiName() {
        return place;
    }

    public String getPlaceName() {
        return place;
    }
}
