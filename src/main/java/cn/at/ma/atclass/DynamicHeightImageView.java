/*
 * An ImageView whose size can be fixed from code. setDimensions stores a width and height and
 * requests a layout, and onMeasure then uses them in place of the normal measurement.
 */
package cn.at.ma.atclass;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 动态设定高度
 */
public class DynamicHeightImageView extends ImageView {
    public DynamicHeightImageView(Context context) {
        super(context);
    }

    public DynamicHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int measuredWidth;
    private int measuredHeight;

    /**
     * 设定尺寸
     */
    public final void setDimensions(int width, int height) {
        this.measuredWidth = width;
        this.measuredHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A height of zero or less, including the initial unset state, keeps the ImageView's own
        // measuring; a positive height forces both stored values regardless of the parent's specs.
        if (measuredHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(this.measuredWidth, this.measuredHeight);
        }
    }
}
