/*
 * Turns a coordinate into a Bundle of address strings under the keys country, province, city,
 * district, street, address and place. geocodeAsync works on a new thread: it tries Android's
 * Geocoder through parseAddress and falls back to fetchAddress, which calls Google's Geocoding web
 * service. parseAddress also falls back to fetchAddress itself when country or province is blank.
 * The bundle reaches the given Handler as a message with what 1, and a failed fetch still sends
 * one, with an empty bundle.
 */
package cn.at.ma.settings.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.at.ma.util.AppPrefs;
import cn.at.ma.util.HttpHelper;
import cn.at.ma.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReverseGeocoder
{


    private static AppPrefs config = AppPrefs.getInstance();

    /**
     * Blocking network call, so it must run off the main thread, where Android forbids network
     * I/O. A non-200 response, a status other than OK, a JSON parse error or an IOException each
     * yield an empty bundle.
     */
    public static Bundle fetchAddress(double latitude, double longitude)
    {
        Bundle bundle = new Bundle();
        try
        {
            // The coordinates are appended in Java's default double format, for example 35.0, and
            // the URL passes through HttpHelper.withApiBase before the connection opens.
            String url = (new StringBuilder()).append("https://maps.googleapis.com/maps/api/geocode/json?latlng=").append(latitude).append(",").append(longitude).append("&result_type=street_address&key=").append(AppPrefs.getKeyValue()).toString();
            HttpURLConnection connection = (HttpURLConnection)(new URL(HttpHelper.withApiBase(url))).openConnection();
            connection.setRequestMethod("GET");
            connection.connect();
            if (connection.getResponseCode() == 200)
            {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder body = new StringBuilder();
                for (String line = reader.readLine(); line != null; line = reader.readLine())
                {
                    body.append((new StringBuilder()).append(line).append("\n").toString());
                }
                reader.close();
                try
                {
                    JSONObject json = new JSONObject(body.toString());
                    if (json.optString("status").equalsIgnoreCase("OK"))
                    {
                        // Only the first result is used.
                        JSONObject result = (JSONObject)json.optJSONArray("results").opt(0);
                        JSONArray components = result.optJSONArray("address_components");
                        components = byType(components);
                        // Components are taken by position, from 5 for the country down to 0 for
                        // the name, where byType has put each by its type.
                        String country = nullToEmpty(((JSONObject)components.opt(5)).optString("long_name"));
                        String province = nullToEmpty(((JSONObject)components.opt(4)).optString("long_name"));
                        String city = nullToEmpty(((JSONObject)components.opt(3)).optString("long_name"));
                        String district = nullToEmpty(((JSONObject)components.opt(2)).optString("long_name"));
                        String street = nullToEmpty(((JSONObject)components.opt(1)).optString("long_name"));
                        String name = nullToEmpty(((JSONObject)components.opt(0)).optString("long_name"));
                        String address = nullToEmpty(result.optString("formatted_address"));
                        // place is the street, a space, then the street number when the street is
                        // known, else the number alone. For example, route "Main St" and number
                        // "12" give "Main St 12".
                        String place = (new StringBuilder()).append(StringUtils.isBlank(street) ? "" : (new StringBuilder()).append(street).append(" ").toString()).append(name).toString();
                        bundle.putString("country", country);
                        bundle.putString("province", province);
                        bundle.putString("city", city);
                        bundle.putString("district", district);
                        bundle.putString("street", street);
                        bundle.putString("address", address);
                        bundle.putString("place", place);
                    }
                    return bundle;
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    return bundle;
                }
            }
        }
        catch (IOException e)
        {
            // a failed request yields an empty bundle
        }
        return bundle;
    }

    /**
     * Google's address component types at the positions fetchAddress reads: 0 the name (street
     * number), 1 street, 2 district, 3 city, 4 province, 5 country.
     */
    private static final String[] COMPONENT_TYPES = {"street_number", "route", "sublocality", "locality", "administrative_area_level_1", "country"};

    /**
     * The response's components put at those positions by their types, an empty one where the
     * response has none of a type; others, such as a postal code, are left out.
     */
    private static JSONArray byType(JSONArray components)
    {
        JSONArray ordered = new JSONArray();
        for (String type : COMPONENT_TYPES)
        {
            JSONObject found = new JSONObject();
            // The scan stops at the first component carrying the type, so when several carry it
            // the earliest wins; the inner loop still checks the rest of that component's types.
            for (int i = 0; i < components.length() && found.length() == 0; i++)
            {
                JSONObject component = components.optJSONObject(i);
                JSONArray types = component == null ? null : component.optJSONArray("types");
                for (int j = 0; types != null && j < types.length(); j++)
                {
                    if (type.equals(types.optString(j)))
                    {
                        found = component;
                    }
                }
            }
            // Every type yields one entry, so the array always has six. Components tagged
            // [postal_code], [route] and [country] give {}, route, {}, {}, {}, country.
            ordered.put(found);
        }
        return ordered;
    }

    /**
     * Builds the bundle from an Android Address with fallbacks: city from the sub-admin area,
     * street from the sub-thoroughfare, and place from the street. If country or province is still
     * blank, all of this is discarded and fetchAddress's result is returned instead, a network
     * call on the caller's thread.
     */
    public static Bundle parseAddress(Address address, double latitude, double longitude)
    {
        Bundle bundle = new Bundle();
        String country = nullToEmpty(address.getCountryName());
        String province = nullToEmpty(address.getAdminArea());
        String city = nullToEmpty(address.getLocality());
        if (StringUtils.isBlank(city))
        {
            city = nullToEmpty(address.getSubAdminArea());
        }
        String district = nullToEmpty(address.getSubLocality());
        String street = nullToEmpty(address.getThoroughfare());
        if (StringUtils.isBlank(street))
        {
            street = nullToEmpty(address.getSubThoroughfare());
        }
        String place = nullToEmpty(address.getFeatureName());
        if (StringUtils.isBlank(place))
        {
            place = street;
        }
        // Lists the non-blank parts, most specific first, joined by ", ". The street is skipped
        // when it equals the place and the city when it equals the district, ignoring case. Place
        // Tower, street Main St, district Central, city Central, province State and country Land
        // give "Tower, Main St, Central, State, Land".
        String fullAddress = (new StringBuilder()).append(StringUtils.isBlank(place) ? "" : (new StringBuilder()).append(place).append(", ").toString()).append(place.equalsIgnoreCase(street) ? "" : (new StringBuilder()).append(street).append(", ").toString()).append(StringUtils.isBlank(district) ? "" : (new StringBuilder()).append(district).append(", ").toString()).append(district.equalsIgnoreCase(city) ? "" : (new StringBuilder()).append(city).append(", ").toString()).append(StringUtils.isBlank(province) ? "" : (new StringBuilder()).append(province).append(", ").toString()).append(country).toString();
        if (StringUtils.isBlank(country) || StringUtils.isBlank(province))
        {
            bundle = fetchAddress(latitude, longitude);
        } else
        {
            bundle.putString("country", country);
            bundle.putString("province", province);
            bundle.putString("city", city);
            bundle.putString("district", district);
            bundle.putString("street", street);
            bundle.putString("address", fullAddress);
            bundle.putString("place", place);
        }
        return bundle;
    }

    private static String nullToEmpty(String s)
    {
        if (s == null)
        {
            s = "";
        }
        return s;
    }

    /**
     * Returns at once; the lookup and the send run on a new thread, and the handler delivers the
     * message on its own looper.
     */
    public static void geocodeAsync(final Context context, final double latitude, final double longitude, final Handler handler)
    {
        (new Thread() {

            @Override
            public final void run()
            {
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                Bundle bundle;
                Message message;
                try
                {
                    // Any exception here, such as an IOException from the Geocoder or get(0) on an
                    // empty result list, sends the lookup to fetchAddress instead.
                    bundle = parseAddress(geocoder.getFromLocation(latitude, longitude, 1).get(0), latitude, longitude);
                    message = new Message();
                    message.what = 1;
                    message.setData(bundle);
                    handler.sendMessage(message);
                    return;
                }
                catch (Exception exception)
                {
                    bundle = fetchAddress(latitude, longitude);
                }
                message = new Message();
                message.what = 1;
                message.setData(bundle);
                handler.sendMessage(message);
            }

        }).start();
    }

}
