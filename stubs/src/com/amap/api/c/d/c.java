// Stand-in for AMap's GeocodeSearch, called by its obfuscated name com.amap.api.c.d.c (AMap search
// SDK, not served here). There is no AMap search service here: a reverse-geocode query goes, as AMap's
// web API path /v3/geocode/regeo, to the app's api_base setting (the stub server, which answers from
// the places of its data) and its answer reaches the listener on the main looper. Without that
// setting, or when nothing lies near the point, the query is never answered.
package com.amap.api.c.d;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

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
        final String url = cn.at.ma.util.HttpHelper.withApiBase("https://restapi.amap.com/v3/geocode/regeo?location="
                + query.point().getLongitude() + "," + query.point().getLatitude());
        if (url.startsWith("https://restapi.amap.com")) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
                    JSONObject answer = new JSONObject(scanner.useDelimiter("\\A").next());
                    JSONObject regeo = answer.optJSONObject("regeocode");
                    if (!"1".equals(answer.optString("status")) || regeo == null) {
                        return;
                    }
                    JSONArray items = regeo.optJSONArray("pois");
                    List<com.amap.api.c.b.c> pois = new ArrayList<com.amap.api.c.b.c>();
                    for (int i = 0; items != null && i < items.length(); i++) {
                        JSONObject poi = items.getJSONObject(i);
                        pois.add(new com.amap.api.c.b.c(poi.optString("id"), poi.optString("name"), poi.optString("address")));
                    }
                    JSONObject part = regeo.optJSONObject("addressComponent");
                    final g result = new g(new e(part == null ? "" : part.optString("city"),
                            part == null ? "" : part.optString("district"),
                            pois.isEmpty() ? "" : pois.get(0).b(), pois));
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.a(result);
                            }
                        }
                    });
                } catch (Exception e) {
                    // no answer, as a search that failed
                }
            }
        }.start();
    }
}
