package cn.at.ma.data;

/**
 * One nearby place offered by MarkChooseActivity: its POI id, its name (mark) and its address.
 * checked marks the place chosen before.
 */
public final class PoiEntry {
    public String poiId;
    public String mark;
    public String address;
    public boolean checked;

    public PoiEntry(String poiId, String mark, String address, boolean checked) {
        this.poiId = poiId;
        this.mark = mark;
        this.address = address;
        this.checked = checked;
    }
}
