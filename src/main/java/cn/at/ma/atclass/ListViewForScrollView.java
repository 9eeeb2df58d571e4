/*
 * A ListView that measures itself tall enough to show every row, so it can sit inside a ScrollView
 * and scroll with it rather than on its own.
 */
package cn.at.ma.atclass;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Listview 在scrollview里显示
 */
public class ListViewForScrollView extends ListView {
    public ListViewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewForScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 高度使用 Integer.MAX_VALUE >> 2 的 AT_MOST，使列表完全展开
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry, because the top two
        // bits hold the mode. AT_MOST with that bound makes ListView measure the height of all its
        // items.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
