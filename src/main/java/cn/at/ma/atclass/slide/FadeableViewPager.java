/*
 * A SwipeBlockableViewPager that wraps whatever is passed to a(am) in an AdapterWrapper and
 * whatever is passed to a(cf) in a PageChangeWrapper, both given this pager.
 */
package cn.at.ma.atclass.slide;

import android.content.Context;
import android.support.v4.view.am;
import android.support.v4.view.cf;
import android.util.AttributeSet;

public class FadeableViewPager extends SwipeBlockableViewPager {

    public FadeableViewPager(Context context) {
        super(context);
    }

    public FadeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final am a() {
        // The getter unwraps the AdapterWrapper stored by a(am) and returns its
        // getWrappedAdapter(). A null stored adapter returns null.
        AdapterWrapper fadeAdapter = (AdapterWrapper) super.a();
        return fadeAdapter == null ? null : fadeAdapter.getWrappedAdapter();
    }

    @Override
    public final void a(am adapter) {
        super.a(new AdapterWrapper(this, adapter));
    }

    @Override
    public final void a(cf listener) {
        super.a(new PageChangeWrapper(this, listener));
    }
}
