package cn.at.ma.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;

import cn.at.ma.R;

public final class FadeInFragment extends android.support.v4.app.Fragment {
    boolean slowEntrance;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fillin_main, container, false);
        AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
        AlphaAnimation aa2 = new AlphaAnimation(0.0f, 1.0f);
        AlphaAnimation aa3 = new AlphaAnimation(0.0f, 1.0f);
        AlphaAnimation aa4 = new AlphaAnimation(0.0f, 1.0f);
        AlphaAnimation aa5 = new AlphaAnimation(0.0f, 1.0f);

        int durationMillis = 400;
        int durationMillis2 = 200;
        int offset = 400;

        // Slow mode delays the logo to 1600 ms and stretches each fade to 600 ms and each later
        // step to 300 ms.
        if (slowEntrance) {
            offset = 400 + 1200;
            durationMillis2 += 100;
            durationMillis = 600;
        }

        aa.setDuration(durationMillis);
        aa.setStartOffset(offset);
        // Fill-after keeps every view at full opacity once its fade ends.
        aa.setFillAfter(true);

        // the rest start once the first has finished, one after another
        aa2.setDuration(durationMillis);
        // Later images start durationMillis2 apart but still run durationMillis each, so they
        // overlap. Default starts are 400, 800, 1000, 1200 and 1400 ms; slow starts are 1600,
        // 2200, 2500, 2800 and 3100 ms.
        aa2.setStartOffset(offset += durationMillis);
        aa2.setFillAfter(true);

        aa3.setDuration(durationMillis);
        aa3.setStartOffset(offset += durationMillis2);
        aa3.setFillAfter(true);

        aa4.setDuration(durationMillis);
        aa4.setStartOffset(offset += durationMillis2);
        aa4.setFillAfter(true);

        aa5.setDuration(durationMillis);
        aa5.setStartOffset(offset += durationMillis2);
        aa5.setFillAfter(true);

        view.findViewById(R.id.view_logo).startAnimation(aa);
        view.findViewById(R.id.img_cat1).startAnimation(aa2);
        view.findViewById(R.id.img_cat3).startAnimation(aa3);
        view.findViewById(R.id.img_cat4).startAnimation(aa4);
        view.findViewById(R.id.img_cat5).startAnimation(aa5);
        return view;
    }
}
