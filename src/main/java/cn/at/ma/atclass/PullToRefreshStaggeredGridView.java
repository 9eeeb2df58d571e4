/*
 * Pull-to-refresh wrapper around a StaggeredGridView that scrolls vertically and picks a grid
 * subclass by API level when it creates its content view. When the styled boolean at index 14 is
 * true, which is its default, it also builds its own header and footer loading layouts, both
 * hidden at first. Its overrides a(boolean) and b() then work with those in-grid layouts alongside
 * the base class's layouts, choosing the header or footer from the mode returned by i().
 * a(boolean) shows the layout for the active end and hides the opposite one, and b() hides it
 * again before delegating to the base class.
 */
package cn.at.ma.atclass;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import cn.at.ma.R;

import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.k;
import com.handmark.pulltorefresh.library.m;

public class PullToRefreshStaggeredGridView extends PullToRefreshAdapterViewBase {
    /**
     * When false, a(boolean) and b() delegate straight to the base class, and the header and
     * footer layouts are never created.
     */
    private boolean loadingLayoutsEnabled;
    private com.handmark.pulltorefresh.library.a.d headerLayout;
    private com.handmark.pulltorefresh.library.a.d footerLayout;
    /**
     * Wraps footerLayout once a(TypedArray) has built it; it stays null when loading layouts are
     * disabled.
     */
    FrameLayout footerContainer;

    public PullToRefreshStaggeredGridView(Context context) {
        super(context);
    }

    public PullToRefreshStaggeredGridView(final Context context, final com.handmark.pulltorefresh.library.e mode) {
        super(context, mode);
    }

    public PullToRefreshStaggeredGridView(final Context context, final com.handmark.pulltorefresh.library.e mode,
            final com.handmark.pulltorefresh.library.d type) {
        super(context, mode, type);
    }

    public PullToRefreshStaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final k a() {
        return k.VERTICAL;
    }

    protected StaggeredGridView createGridView(Context context, AttributeSet attrs) {
        StaggeredGridView gridView;
        // GINGERBREAD is API level 9, so devices on 9 or newer get Api9StaggeredGridView and older
        // ones get FallbackStaggeredGridView. Both are given this view along with the context and
        // attributes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            gridView = new Api9StaggeredGridView(this, context, attrs);
        } else {
            gridView = new FallbackStaggeredGridView(this, context, attrs);
        }
        return gridView;
    }

    @Override
    protected void a(TypedArray attrs) {
        super.a(attrs);

        // Index 14 is read with a default of true, so loading layouts are on unless the attribute
        // turns them off.
        loadingLayoutsEnabled = attrs.getBoolean(14, true);

        if (loadingLayoutsEnabled) {
            // One set of params, full width, wrap-content height and centred horizontally, is
            // shared by the header and footer frames.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);

            FrameLayout frame = new FrameLayout(getContext());

            headerLayout = a(getContext(), com.handmark.pulltorefresh.library.e.PULL_FROM_START, attrs);
            // Both layouts start GONE. a(boolean) is what later makes one of them visible, and b()
            // hides it again.
            headerLayout.setVisibility(View.GONE);
            frame.addView(headerLayout, params);
            StaggeredGridView gridView = (StaggeredGridView) k();
            gridView.a(frame, null, false);

            footerContainer = new FrameLayout(getContext());
            footerLayout = a(getContext(), com.handmark.pulltorefresh.library.e.PULL_FROM_END, attrs);
            footerLayout.setVisibility(View.GONE);
            footerContainer.addView(footerLayout, params);

            if (!attrs.hasValue(13)) {
                c(true);
            }
        }
    }

    protected StaggeredGridView createGridViewWithId(Context context, AttributeSet attrs) {
        final StaggeredGridView gridView = createGridView(context, attrs);
        // Every grid gets R.id.gridview as its id, whichever subclass createGridView chose.
        gridView.setId(R.id.gridview);
        return gridView;
    }

    @Override
    protected View c(Context context, AttributeSet attrs) {
        return createGridViewWithId(context, attrs);
    }

    @Override
    protected void b() {
        if (!loadingLayoutsEnabled) {
            super.b();
            return;
        }

        final com.handmark.pulltorefresh.library.a.d originalLoadingLayout, listViewLoadingLayout;
        final int selection, scrollToY;
        final boolean scavengeForFooterView;
        // The mode from i() picks the active end. PULL_FROM_END and MANUAL_REFRESH_ONLY use the
        // footer and the last position; every other mode uses the header and position 0.
        switch (i()) {
            case PULL_FROM_END:
            case MANUAL_REFRESH_ONLY:
                originalLoadingLayout = s();
                listViewLoadingLayout = footerLayout;
                selection = ((StaggeredGridView) k()).getCount() - 1;
                scrollToY = t();
                // True when the last visible position is within one of the last item. For example,
                // with 20 items the selection is 19, and a last visible position of 18 gives |18 −
                // 19| = 1, so it counts as near.
                scavengeForFooterView = Math.abs(((StaggeredGridView) k()).getLastVisiblePosition()
                        - selection) <= 1;
                break;
            case PULL_FROM_START:
            default:
                originalLoadingLayout = u();
                listViewLoadingLayout = headerLayout;
                selection = 0;
                scrollToY = -v();
                scavengeForFooterView = Math.abs(((StaggeredGridView) k()).getFirstVisiblePosition()
                        - selection) <= 1;
                break;
        }

        // The layout is hidden and the base layout's m() is called only while the in-grid layout
        // is showing; if it is already GONE, nothing changes before super.b().
        if (listViewLoadingLayout.getVisibility() == View.VISIBLE) {
            originalLoadingLayout.m();
            listViewLoadingLayout.setVisibility(View.GONE);

            // The grid returns to the selection and a(scrollToY) is applied only when that end was
            // near the visible range and m() does not report MANUAL_REFRESHING.
            if (scavengeForFooterView && m() != m.MANUAL_REFRESHING) {

                ((StaggeredGridView) k()).setSelection(selection);
                a(scrollToY);
            }
        }

        // The base class's b() runs on every path, after the in-grid layout has been dealt with.
        super.b();
    }

    @Override
    protected void a(boolean doScroll) {

        final ListAdapter adapter = ((StaggeredGridView) k()).a();

        // Falls back to the base behaviour when loading layouts are off, when l() is false, or
        // when there is no adapter or it has no items to select.
        if (!loadingLayoutsEnabled || !l() || adapter == null || adapter.isEmpty()) {
            super.a(doScroll);
            return;
        }

        // The base class is always called with false here, so any scrolling is done below with the
        // in-grid layout instead.
        super.a(false);

        final com.handmark.pulltorefresh.library.a.d originalLoadingLayout, listViewLoadingLayout,
                oppositeListViewLoadingLayout;
        final int selection, scrollToY;


        switch (i()) {
            case PULL_FROM_END:
            case MANUAL_REFRESH_ONLY:
                originalLoadingLayout = s();
                listViewLoadingLayout = footerLayout;
                oppositeListViewLoadingLayout = headerLayout;
                selection = ((StaggeredGridView) k())
                        .getCount() - 1;
                // The target is shifted from the current scrollY: t() is subtracted for the end,
                // and v() is added for the start. For example, scrollY 0 with v() of 120 gives
                // 120.
                scrollToY = getScrollY() - t();
                break;
            case PULL_FROM_START:
            default:
                originalLoadingLayout = u();
                listViewLoadingLayout = headerLayout;
                oppositeListViewLoadingLayout = footerLayout;
                selection = 0;
                scrollToY = getScrollY() + v();
                break;
        }

        originalLoadingLayout.l();
        originalLoadingLayout.h();

        // Hiding the opposite layout keeps at most one in-grid layout visible at a time.
        oppositeListViewLoadingLayout.setVisibility(View.GONE);

        listViewLoadingLayout.setVisibility(View.VISIBLE);
        listViewLoadingLayout.j();

        // With doScroll false the layouts are switched but the grid itself does not move.
        if (doScroll) {
            r();

            a(scrollToY);

            ((StaggeredGridView) k()).setSelection(selection);
            b(0);
        }
    }

}
