package cn.at.ma.atclass;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 自带蒙版的layout
 */
public class MaskedLayout extends RelativeLayout {
    public MaskedLayout(Context context) {
        super(context);
    }

    public MaskedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaskedLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** 离屏位图 */
    private Bitmap maskBitmap;
    /** 离屏画布 */
    private Canvas maskCanvas;
    /** 混合模式 */
    private Xfermode maskMode;
    /** 蒙版 */
    NinePatchDrawable maskDrawable;

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn into the off-screen bitmap. onSizeChanged must have run first, and
        // the background must be a NinePatchDrawable.
        // The bitmap is cleared first, so nothing of the last frame stays.
        maskBitmap.eraseColor(Color.TRANSPARENT);
        super.dispatchDraw(maskCanvas);

        Paint paint = maskDrawable.getPaint();
        // DST_IN keeps the drawn children only where the nine-patch is opaque.
        paint.setXfermode(maskMode);
        maskDrawable.draw(maskCanvas);

        // The drawable's paint is reused, so its mode is cleared before drawing the result.
        paint.setXfermode(null);
        canvas.drawBitmap(maskBitmap, 0, 0, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Buffers are rebuilt only when the size changes.
        if (w != oldw || h != oldh) {
            maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            maskCanvas = new Canvas(maskBitmap);
            maskMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
            maskDrawable = (NinePatchDrawable) getBackground();
        }
    }
}
