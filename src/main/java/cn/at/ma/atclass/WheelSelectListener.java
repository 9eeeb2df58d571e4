package cn.at.ma.atclass;

/**
 * Told the position a WheelView settles on after the user scrolls it; the position counts the
 * WheelView.getOffset() blank rows above the first item.
 */
public interface WheelSelectListener {
    void onItemSelected(int position);
}
