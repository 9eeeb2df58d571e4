package cn.at.ma.model;

import java.util.ArrayList;
import java.util.List;

import cn.at.ma.data.PoiEntry;

/**
 * The nearby places of the last POI search (LocationHelper.loadNearbyPois), read by
 * MarkChooseActivity's list. Row 0 is the "current position" entry with POI id "0".
 */
public final class PoiStore {

    public static List<PoiEntry> pois = new ArrayList<PoiEntry>();

    /**
     * Each entry is "poiId|title|snippet". key is the POI id chosen before; that row is checked.
     */
    public static void save(ArrayList<String> entries, String key) {
        List<PoiEntry> list = new ArrayList<PoiEntry>();
        list.add(new PoiEntry("0", null, null, "0".equals(key)));
        for (String entry : entries) {
            String[] parts = entry.split("\\|", 3);
            String poiId = parts[0];
            String mark = parts.length > 1 ? parts[1] : "";
            String address = parts.length > 2 ? parts[2] : "";
            list.add(new PoiEntry(poiId, mark, address, poiId.equals(key)));
        }
        pois = list;
    }
}
