package cn.at.ma.atclass;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: the items stand in rows of equal height with getOffset() blank rows above and
 * below, so 2 * offset + 1 rows show and the middle one is the selection. After the user scrolls,
 * the wheel settles on the nearest row and tells its listener the row's position, which counts the
 * blank rows above (item index + offset). Setting the selection in code tells nobody.
 */
public class WheelView extends ScrollView {

    /** Blank rows above and below the items, shared by every wheel. */
    private static int offset = 1;

    public static int getOffset() {
        return offset;
    }

    public static void setOffset(int rows) {
        offset = rows;
    }

    /** Which wheel of a two-wheel picker this is. */
    public boolean isUpperWheel;
    public boolean isLowerWheel;

    private final LinearLayout rows;
    private final List<String> items = new ArrayList<>();
    private final int rowHeight;
    /** The offset the rows were built with. */
    private int rowOffset = offset;
    private int selectedIndex;
    private boolean scrollEnabled = true;
    private WheelSelectListener listener;
    private int lastScrollY = -1;

    private final Runnable settleCheck = new Runnable() {
        @Override
        public void run() {
            int y = getScrollY();
            if (y != lastScrollY) {
                lastScrollY = y;
                postDelayed(this, 50);
                return;
            }
            lastScrollY = -1;
            settle();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        rowHeight = (int) (40 * context.getResources().getDisplayMetrics().density + 0.5f);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows);
    }

    /** Replaces the items; the selected index is kept when it still fits, else the last item. */
    public void setItems(List<?> list) {
        items.clear();
        for (Object item : list) {
            items.add(String.valueOf(item));
        }
        rowOffset = offset;
        rows.removeAllViews();
        for (int i = 0; i < rowOffset; i++) {
            rows.addView(createRow(""));
        }
        for (String item : items) {
            rows.addView(createRow(item));
        }
        for (int i = 0; i < rowOffset; i++) {
            rows.addView(createRow(""));
        }
        requestLayout();
        setCurrentItem(selectedIndex);
    }

    /** Selects the item at the index (without the offset) and scrolls it to the middle. */
    public void setCurrentItem(int index) {
        selectedIndex = Math.max(0, Math.min(index, items.size() - 1));
        final int y = selectedIndex * rowHeight;
        scrollTo(0, y);
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, y);
            }
        });
    }

    public void setSelection(int index) {
        setCurrentItem(index);
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    public void setOnItemSelectedListener(WheelSelectListener listener) {
        this.listener = listener;
    }

    public void setOnWheelSelectListener(OnWheelSelectListener listener) {
        this.listener = listener;
    }

    private TextView createRow(String text) {
        TextView row = new TextView(getContext());
        row.setText(text);
        row.setGravity(Gravity.CENTER);
        row.setSingleLine(true);
        row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
        return row;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(rowHeight * (rowOffset * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!scrollEnabled) {
            return false;
        }
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            removeCallbacks(settleCheck);
            lastScrollY = getScrollY();
            postDelayed(settleCheck, 50);
        }
        return handled;
    }

    /** Snaps to the nearest row and reports it when it differs from the selection. */
    private void settle() {
        if (items.isEmpty()) {
            return;
        }
        int index = Math.round(getScrollY() / (float) rowHeight);
        index = Math.max(0, Math.min(index, items.size() - 1));
        smoothScrollTo(0, index * rowHeight);
        if (index != selectedIndex) {
            selectedIndex = index;
            if (listener != null) {
                listener.onItemSelected(index + rowOffset);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(settleCheck);
        super.onDetachedFromWindow();
    }
}
