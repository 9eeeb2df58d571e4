package cn.at.ma.app.widget;

import android.view.View;

import cn.at.ma.atclass.OnWheelSelectListener;
import cn.at.ma.atclass.WheelView;

/**
 * Handles the upper wheel. Changing the type reloads the lower wheel.
 */
final class TypeChooseActivity$3 extends OnWheelSelectListener {
    final TypeChooseActivity activity;
    final WheelView wheelView;

    TypeChooseActivity$3(TypeChooseActivity activity, WheelView wheelView) {
        this.activity = activity;
        this.wheelView = wheelView;
    }

    @Override
    public final void onSelected(int position) {
        // A new type always resets the subtype to 0, so the visibility test below checks that
        // type's first subtype.
        activity.selectItem(wheelView, activity.typeData.subtypeNames, position - activity.wheelOffset, 0);
        int ns = activity.typeData.subtypeIds[activity.typeIndex][activity.subtypeIndex];
        if (ns == 102 || ns == 202) {
            activity.subtypeContainer.setVisibility(View.VISIBLE);
        } else {
            activity.subtypeContainer.setVisibility(View.GONE);
        }
    }
}
