/*
 * Vertical pull-to-refresh view whose content is a StaggeredGridView with id R.id.gridview. It is
 * created as Api9StaggeredGridView2 on API level 9 and up, and as a plain StaggeredGridView below
 * that. Every instance installs the same static DefaultRefreshAnimator in its constructor. The
 * overrides d() and f_() decide from the grid's child views whether its last or first item is
 * fully in view, and the two Bundle overrides only delegate to the base class.
 */
package cn.at.ma.atclass;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import cn.at.ma.R;

import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.h;
import com.handmark.pulltorefresh.library.k;

public class PullToRefreshStaggeredGridView2 extends PullToRefreshBase {

    /**
     * A single instance shared by every view of this class, created once when the class is loaded.
     */
    private final static h defaultAnimator = new DefaultRefreshAnimator();

    public PullToRefreshStaggeredGridView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        a(defaultAnimator);
    }

    @Override
    public final k a() {
        return k.VERTICAL;
    }

    protected StaggeredGridView createGridView(Context context, AttributeSet attrs) {
        final StaggeredGridView gv;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            gv = new Api9StaggeredGridView2(this, context, attrs);
        } else {
            gv = new StaggeredGridView(context, attrs);
        }

        gv.setId(R.id.gridview);
        return gv;
    }

    @Override
    protected void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
    }

    @Override
    protected void b(Bundle saveState) {
        super.b(saveState);
    }

    @Override
    protected View c(Context context, AttributeSet attrs) {
        return createGridView(context, attrs);
    }

    @Override
    protected boolean d() {
        // childCount − 1 is the index of the last attached child; getChildAt returns null for it
        // when the grid has no children.
        int itemCount = ((StaggeredGridView) k()).getChildCount() - 1;
        final View lastVisibleChild = ((StaggeredGridView) k()).getChildAt(itemCount);
        // The last item counts as visible only when the first visible position plus the child
        // count reaches the item count from the grid's a(), and the last child's bottom lies
        // within the grid's height. For example, first position 10, 6 children, 16 items and a
        // bottom of 780 in an 800-high grid gives true.
        boolean lastItemVisible = ((StaggeredGridView) k()).getFirstVisiblePosition() + ((StaggeredGridView) k()).getChildCount() >=
                ((StaggeredGridView) k()).a().getCount() && lastVisibleChild != null ?
                lastVisibleChild.getBottom() <= ((StaggeredGridView) k()).getHeight() : false;
        return lastItemVisible;
    }

    @Override
    protected boolean f_() {
        final View firstVisibleChild = ((StaggeredGridView) k()).getChildAt(0);
        // True only at position 0 with a first child whose top is not above the grid's top edge. A
        // child partly scrolled off the top has a negative top, which gives false.
        boolean firstItemVisible = ((StaggeredGridView) k()).getFirstVisiblePosition() == 0 && firstVisibleChild != null ?
                firstVisibleChild.getTop() >= 0 : false;
        return firstItemVisible;
    }
}
