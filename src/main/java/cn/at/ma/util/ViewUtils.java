package cn.at.ma.util;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import cn.at.ma.AppConfig;

/**
 * Layout-parameter and unit helpers for views.
 */
public final class ViewUtils {

    /**
     * Sets the view's height and, when width is not 0, its width; a width of 0 keeps the width the
     * layout gave.
     */
    public static void setSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        if (width != 0) {
            params.width = width;
        }
        params.height = height;
        view.setLayoutParams(params);
    }

    /** Needs margin layout parameters, as the children of the usual layouts have. */
    public static void setTopMargin(View view, int topMargin) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.topMargin = topMargin;
        view.setLayoutParams(params);
    }

    /**
     * Euclidean distance truncated to int: (0,0) to (3,4) is 5, and (0,0) to (1,1) is 1.414, which
     * becomes 1.
     */
    public static int distance(float x1, float y1, float x2, float y2) {
        float x = x1 - x2;
        float y = y1 - y2;
        return (int) Math.sqrt(x * x + y * y);
    }

    /** A solid drawable of a colour given as "#rrggbb", "#aarrggbb" or without the "#". */
    public static Drawable colorFromHex(String hex) {
        return new ColorDrawable(Color.parseColor(hex.startsWith("#") ? hex : "#" + hex));
    }

    /** dp to whole pixels, rounded. */
    public static int dpToPx(float dp) {
        return (int) (dp * AppConfig.density + 0.5f);
    }

    private ViewUtils() {
    }
}
