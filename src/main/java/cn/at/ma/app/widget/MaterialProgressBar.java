/*
 * A ProgressBar that is always indeterminate: each constructor chains to the three-argument one,
 * which turns indeterminate mode on after the superclass has applied the attributes.
 */
package cn.at.ma.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Indeterminate spinner shown while a full-size photo loads in the photo viewer.
 */
public class MaterialProgressBar extends ProgressBar {

    public MaterialProgressBar(Context context) {
        this(context, null);
    }

    public MaterialProgressBar(Context context, AttributeSet attrs) {
        // Without a style argument the platform's default progress bar style is used.
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    public MaterialProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setIndeterminate(true);
    }
}
