/*
 * Plays a staggered fade-in over a logo and four images when the view is created. A single running
 * offset is advanced after each image is scheduled, so each start time depends on the one before
 * it. The slowEntrance flag stretches the initial delay, the step and the fade length, and it must
 * be set before onCreateView runs, since it is read only there.
 */
package cn.at.ma.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;

import cn.at.ma.R;

public final class FadeInFragment extends android.support.v4.app.Fragment {
    /**
     * Read only in onCreateView, so changing it after the view exists has no effect until the view
     * is created again.
     */
    boolean slowEntrance;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fillin_main, container, false);
        AlphaAnimation logoFade = new AlphaAnimation(0.0f, 1.0f);
        AlphaAnimation cat1Fade = new AlphaAnimation(0.0f, 1.0f);
        AlphaAnimation cat3Fade = new AlphaAnimation(0.0f, 1.0f);
        AlphaAnimation cat4Fade = new AlphaAnimation(0.0f, 1.0f);
        AlphaAnimation cat5Fade = new AlphaAnimation(0.0f, 1.0f);

        int fadeMillis = 400;
        int stepMillis = 200;
        int offset = 400;

        // Slow entrance delays the logo by 1600 ms instead of 400, widens the step to 300 ms and
        // lengthens each fade to 600 ms.
        if (slowEntrance) {
            offset = 400 + 1200;
            stepMillis += 100;
            fadeMillis = 600;
        }

        logoFade.setDuration(fadeMillis);
        logoFade.setStartOffset(offset);
        // Fill-after keeps the fully opaque end state applied once each fade ends.
        logoFade.setFillAfter(true);

        // the rest start once the first has finished, one after another
        cat1Fade.setDuration(fadeMillis);
        // Later images start stepMillis apart but still run fadeMillis each, so they
        // overlap. Default starts are 400, 800, 1000, 1200 and 1400 ms; slow starts are 1600,
        // 2200, 2500, 2800 and 3100 ms.
        cat1Fade.setStartOffset(offset += fadeMillis);
        cat1Fade.setFillAfter(true);

        cat3Fade.setDuration(fadeMillis);
        cat3Fade.setStartOffset(offset += stepMillis);
        cat3Fade.setFillAfter(true);

        cat4Fade.setDuration(fadeMillis);
        cat4Fade.setStartOffset(offset += stepMillis);
        cat4Fade.setFillAfter(true);

        cat5Fade.setDuration(fadeMillis);
        cat5Fade.setStartOffset(offset += stepMillis);
        cat5Fade.setFillAfter(true);

        view.findViewById(R.id.view_logo).startAnimation(logoFade);
        view.findViewById(R.id.img_cat1).startAnimation(cat1Fade);
        view.findViewById(R.id.img_cat3).startAnimation(cat3Fade);
        view.findViewById(R.id.img_cat4).startAnimation(cat4Fade);
        view.findViewById(R.id.img_cat5).startAnimation(cat5Fade);
        return view;
    }
}
