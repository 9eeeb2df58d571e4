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

/**
 * Welcome screen with two intro sequences. With animate set, the logo slides up and the texts fade
 * in one after another; otherwise the static logo shows at once and all texts start fading
 * together.
 */
public class WelcomeFragment extends Fragment{
    long startTime;
    boolean animate = false;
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

        View wa =  view.findViewById(R.id.wt_a);
        View w1 = view.findViewById(R.id.wt_4);
        View w2 = view.findViewById(R.id.wt_5);
        View w3 = view.findViewById(R.id.wt_6);
        View w4 = view.findViewById(R.id.wt_7);

        // All five texts start hidden, so none shows before its fade-in.
        wa.setVisibility(View.INVISIBLE);
        w1.setVisibility(View.INVISIBLE);
        w2.setVisibility(View.INVISIBLE);
        w3.setVisibility(View.INVISIBLE);
        w4.setVisibility(View.INVISIBLE);

        if(animate){
            int hp = ViewUtils.dpToPx(40);
            // Moves the logo up by 40 dp, for example 80 px at density 2.
            Animation a_logo = new TranslateAnimation(0,0,0,-hp);
            a_logo.setDuration(1800);
            a_logo.setStartOffset(500);
            // Keeps the logo at its raised position after the animation ends instead of snapping
            // back.
            a_logo.setFillAfter(true);
            a_logo.setInterpolator(new DecelerateInterpolator(1.5f));
            View logo = view.findViewById(R.id.iv_logo);
            logo.startAnimation(a_logo);

            AlphaAnimation aa_ = new AlphaAnimation(0f,1f);
            aa_.setDuration(800);
            // The first text starts at 1800 ms and is fully shown at 2600 ms, while the logo is
            // still rising until 500 + 1800 = 2300 ms.
            aa_.setStartOffset(1800);
            aa_.setFillAfter(true);
            wa.startAnimation(aa_);

            AlphaAnimation aa1 = new AlphaAnimation(0f,1f);
            aa1.setDuration(800);
            // The four lines start 300 ms apart, at 2600, 2900, 3200 and 3500 ms, each fading for
            // 800 ms.
            aa1.setStartOffset(1800+800);
            aa1.setFillAfter(true);

            AlphaAnimation aa2 = new AlphaAnimation(0f,1f);
            aa2.setDuration(800);
            aa2.setStartOffset(1800+600+500);
            aa2.setFillAfter(true);

            AlphaAnimation aa3 = new AlphaAnimation(0f,1f);
            aa3.setDuration(800);
            aa3.setStartOffset(1800+600+800);
            aa3.setFillAfter(true);

            AlphaAnimation aa4 = new AlphaAnimation(0f,1f);
            aa4.setDuration(800);
            aa4.setStartOffset(1800+600+1100);
            aa4.setFillAfter(true);

            w1.startAnimation(aa1);
            w2.startAnimation(aa2);
            w3.startAnimation(aa3);
            w4.startAnimation(aa4);


        }else{
            // Swaps the moving logo for the static one, so the layout matches where the animated
            // logo would end up.
            view.findViewById(R.id.welcome_logo).setVisibility(View.VISIBLE);
            view.findViewById(R.id.iv_logo).setVisibility(View.INVISIBLE);

            AlphaAnimation aa_ = new AlphaAnimation(0f,1f);
            aa_.setDuration(500);
            aa_.setStartOffset(500);
            aa_.setFillAfter(true);
            wa.startAnimation(aa_);

            AlphaAnimation aa1 = new AlphaAnimation(0f,1f);
            // All lines start at 500 ms. The stagger comes only from the durations, so they finish
            // at 1100, 1300, 1500 and 1700 ms.
            aa1.setDuration(600);
            aa1.setStartOffset(500);
            aa1.setFillAfter(true);

            AlphaAnimation aa2 = new AlphaAnimation(0f,1f);
            aa2.setDuration(800);
            aa2.setStartOffset(500);
            aa2.setFillAfter(true);

            AlphaAnimation aa3 = new AlphaAnimation(0f,1f);
            aa3.setDuration(1000);
            aa3.setStartOffset(500);
            aa3.setFillAfter(true);

            AlphaAnimation aa4 = new AlphaAnimation(0f,1f);
            aa4.setDuration(1200);
            aa4.setStartOffset(500);
            aa4.setFillAfter(true);

            w1.startAnimation(aa1);
            w2.startAnimation(aa2);
            w3.startAnimation(aa3);
            w4.startAnimation(aa4);
        }

        return view;
    }
}
