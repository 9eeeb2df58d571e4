/*
 * Builds the welcome screen from a layout and reveals its texts with alpha fades, in one of two
 * timings picked by the animate flag. With animate set, the logo first rises, then the name and
 * the four lines fade in one after another. Without it, a static logo is shown and every text
 * starts fading at 500 ms but finishes at a staggered time. Each animation keeps its end state
 * through fillAfter, so the texts stay shown once their fade ends.
 */
package cn.at.ma.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import cn.at.ma.R;
import cn.at.ma.util.ViewUtils;

public class WelcomeFragment extends Fragment{
    /**
     * Wall-clock time at which onCreateView built the view.
     */
    long startTime;
    boolean animate = false;
    /**
     * Picks the rising-logo sequence; a fragment made with the no-argument constructor keeps
     * animate false and gets the short sequence.
     */
    public WelcomeFragment(boolean animate){
        this.animate = animate;
    }

    /** The fragment manager recreates a fragment through this; IntroActivity then puts a new one in its place. */
    public WelcomeFragment(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragm_welcome, container,false);

        startTime = System.currentTimeMillis();

        View nameView =  view.findViewById(R.id.wt_a);
        View line1 = view.findViewById(R.id.wt_4);
        View line2 = view.findViewById(R.id.wt_5);
        View line3 = view.findViewById(R.id.wt_6);
        View line4 = view.findViewById(R.id.wt_7);

        // Hidden up front so none of the texts appears before its own fade starts.
        nameView.setVisibility(View.INVISIBLE);
        line1.setVisibility(View.INVISIBLE);
        line2.setVisibility(View.INVISIBLE);
        line3.setVisibility(View.INVISIBLE);
        line4.setVisibility(View.INVISIBLE);

        if(animate){
            // The logo moves up by 40 dp converted to pixels, from 500 ms to 2300 ms, slowing
            // towards the end, and stays at its raised position afterwards.
            int rise = ViewUtils.dpToPx(40);
            Animation logoRise = new TranslateAnimation(0,0,0,-rise);
            logoRise.setDuration(1800);
            logoRise.setStartOffset(500);
            logoRise.setFillAfter(true);
            logoRise.setInterpolator(new DecelerateInterpolator(1.5f));
            View logo = view.findViewById(R.id.iv_logo);
            logo.startAnimation(logoRise);

            AlphaAnimation nameFade = new AlphaAnimation(0f,1f);
            nameFade.setDuration(800);
            // The name fades in from 1800 ms to 2600 ms, while the logo is still in its last
            // stretch of movement.
            nameFade.setStartOffset(1800);
            nameFade.setFillAfter(true);
            nameView.startAnimation(nameFade);

            AlphaAnimation line1Fade = new AlphaAnimation(0f,1f);
            line1Fade.setDuration(800);
            // Line starts work out to 2600, 2900, 3200 and 3500 ms, so each line begins 300 ms
            // after the one before, and the last one ends at 4300 ms.
            line1Fade.setStartOffset(1800+800);
            line1Fade.setFillAfter(true);

            AlphaAnimation line2Fade = new AlphaAnimation(0f,1f);
            line2Fade.setDuration(800);
            line2Fade.setStartOffset(1800+600+500);
            line2Fade.setFillAfter(true);

            AlphaAnimation line3Fade = new AlphaAnimation(0f,1f);
            line3Fade.setDuration(800);
            line3Fade.setStartOffset(1800+600+800);
            line3Fade.setFillAfter(true);

            AlphaAnimation line4Fade = new AlphaAnimation(0f,1f);
            line4Fade.setDuration(800);
            line4Fade.setStartOffset(1800+600+1100);
            line4Fade.setFillAfter(true);

            line1.startAnimation(line1Fade);
            line2.startAnimation(line2Fade);
            line3.startAnimation(line3Fade);
            line4.startAnimation(line4Fade);


        }else{
            // Shows the welcome_logo view and hides iv_logo, which only the animated path moves.
            view.findViewById(R.id.welcome_logo).setVisibility(View.VISIBLE);
            view.findViewById(R.id.iv_logo).setVisibility(View.INVISIBLE);

            // Every fade here starts at 500 ms; durations of 500, 600, 800, 1000 and 1200 ms make
            // the name finish first, at 1000 ms, and the fourth line last, at 1700 ms.
            AlphaAnimation nameFade = new AlphaAnimation(0f,1f);
            nameFade.setDuration(500);
            nameFade.setStartOffset(500);
            nameFade.setFillAfter(true);
            nameView.startAnimation(nameFade);

            AlphaAnimation line1Fade = new AlphaAnimation(0f,1f);
            line1Fade.setDuration(600);
            line1Fade.setStartOffset(500);
            line1Fade.setFillAfter(true);

            AlphaAnimation line2Fade = new AlphaAnimation(0f,1f);
            line2Fade.setDuration(800);
            line2Fade.setStartOffset(500);
            line2Fade.setFillAfter(true);

            AlphaAnimation line3Fade = new AlphaAnimation(0f,1f);
            line3Fade.setDuration(1000);
            line3Fade.setStartOffset(500);
            line3Fade.setFillAfter(true);

            AlphaAnimation line4Fade = new AlphaAnimation(0f,1f);
            line4Fade.setDuration(1200);
            line4Fade.setStartOffset(500);
            line4Fade.setFillAfter(true);

            line1.startAnimation(line1Fade);
            line2.startAnimation(line2Fade);
            line3.startAnimation(line3Fade);
            line4.startAnimation(line4Fade);
        }

        return view;
    }
}
