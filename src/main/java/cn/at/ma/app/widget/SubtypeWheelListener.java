/*
 * When the subtype wheel settles, subtracting wheelOffset from the raw position gives the subtype
 * index; for example, position 3 with offset 2 gives index 1. The container is shown only when
 * that subtype's id is 102 or 202.
 */
package cn.at.ma.app.widget;

import android.view.View;

import cn.at.ma.atclass.OnWheelSelectListener;

final class SubtypeWheelListener extends OnWheelSelectListener {
    final TypeChooseActivity activity;

    SubtypeWheelListener(TypeChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSelected(int position) {
        activity.subtypeIndex = position - activity.wheelOffset;
        int subtypeId = activity.typeData.subtypeIds[activity.typeIndex][activity.subtypeIndex];
        if (subtypeId == 102 || subtypeId == 202) {
            activity.subtypeContainer.setVisibility(View.VISIBLE);
        } else {
            activity.subtypeContainer.setVisibility(View.GONE);
        }
    }
}
