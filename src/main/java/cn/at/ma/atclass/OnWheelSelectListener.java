package cn.at.ma.atclass;

/**
 * WheelSelectListener with the callback named onSelected.
 */
public abstract class OnWheelSelectListener implements WheelSelectListener {

    public abstract void onSelected(int position);

    @Override
    public final void onItemSelected(int position) {
        onSelected(position);
    }
}
