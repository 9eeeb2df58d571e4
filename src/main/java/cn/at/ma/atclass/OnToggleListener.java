package cn.at.ma.atclass;

/**
 * Told when a SwitchButton changes state by tap or drag.
 */
public interface OnToggleListener {
    void onToggle(SwitchButton view, boolean on);
}
