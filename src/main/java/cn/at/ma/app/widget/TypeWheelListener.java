/*
 * When the type wheel settles, subtracting wheelOffset from the raw position gives the type index.
 * selectItem then resets the subtype wheel to that type's first subtype. The container is shown
 * only if that first subtype's id is 102 or 202, and hidden otherwise.
 */
package cn.at.ma.app.widget;

import android.view.View;

import cn.at.ma.atclass.OnWheelSelectListener;
import cn.at.ma.atclass.WheelView;

final class TypeWheelListener extends OnWheelSelectListener {
    final TypeChooseActivity activity;
    final WheelView wheelView;

    TypeWheelListener(TypeChooseActivity activity, WheelView wheelView) {
        this.activity = activity;
        this.wheelView = wheelView;
    }

    @Override
    public final void onSelected(int position) {
        activity.selectItem(wheelView, activity.typeData.subtypeNames, position - activity.wheelOffset, 0);
        int subtypeId = activity.typeData.subtypeIds[activity.typeIndex][activity.subtypeIndex];
        if (subtypeId == 102 || subtypeId == 202) {
            activity.subtypeContainer.setVisibility(View.VISIBLE);
        } else {
            activity.subtypeContainer.setVisibility(View.GONE);
        }
    }
}
