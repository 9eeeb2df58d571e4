package cn.at.ma.atclass;

import android.widget.TextView;

/**
 * One scrolling message of a BarrageRelativeLayout: its text view, the row it runs in (top
 * margin), how far past the left edge it travels (its text width) and how long it takes.
 */
final class BarrageItem {
    TextView view;
    int topMargin;
    int distance;
    int duration;

    /** An empty item; the caller sets the view. */
    BarrageItem(BarrageRelativeLayout layout) {
    }

    /**
     * A message in a random row, with a random text size from minTextSize to textSize and a random
     * duration from minDuration to maxDuration.
     */
    BarrageItem(BarrageRelativeLayout layout, String content) {
        view = new TextView(layout.context);
        view.setText(content);
        view.setTextSize(layout.minTextSize + layout.random.nextInt(layout.textSize - layout.minTextSize + 1));
        topMargin = layout.rowCount > 0 ? layout.random.nextInt(layout.rowCount) * layout.rowHeight : 0;
        distance = (int) BarrageRelativeLayout.measureTextWidth(this, content);
        duration = layout.minDuration + layout.random.nextInt(layout.maxDuration - layout.minDuration + 1);
    }
}
