/*
 * A ViewPager that can ignore touches and can hand vertical gestures to itself instead of its
 * parents. dispatchTouchEvent tracks the gesture from its raw start point. When the pager shows
 * item 0 and the finger moves mostly downward, it asks its parents not to intercept. setLocked
 * stops both intercepting and handling touches. When rotated is set, events have their x and y
 * swapped and scaled by the screen ratio before ViewPager sees them.
 */
package cn.at.ma.atclass;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.at.ma.AppConfig;

public class LockableViewPager extends ViewPager {
    float mStartX;
    float mStartY;
    float mCurrentX;
    float mCurrentY;
    float mDeltaX;
    float mDeltaY;
    private boolean rotated = false;
    private boolean locked = false;
    private float scaleRatio= AppConfig.screenHeight / AppConfig.screenWidth;
    

 
    /**
     * This starts as true, so until the first ACTION_DOWN, events on item 0 already ask the
     * parents not to intercept. After that, up, cancel and other actions keep the last value.
     */
    boolean disallowIntercept = true;
	

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartX = ev.getRawX();
                mStartY = ev.getRawY();

                disallowIntercept = false;

                break;
            case MotionEvent.ACTION_MOVE:
                mCurrentX = ev.getRawX();
                mCurrentY = ev.getRawY();
                mDeltaX = Math.abs(mCurrentX - mStartX);
                mDeltaY = Math.abs(mCurrentY - mStartY);

                // The move must be downward and its vertical distance must be more than twice the
                // horizontal one. For example, from (100,100) to (110,150) gives dx 10 and dy 50,
                // and 50 > 20.
                if (mCurrentY > mStartY && mDeltaY > 2 * mDeltaX) {
                    disallowIntercept = true;
                } else {
                    disallowIntercept = false;
                }

                break;
            default:
                break;
        }
        // Parents are told not to intercept only while the current item is 0.
        if (disallowIntercept && getCurrentItem() == 0) {
            requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }    
    
    public LockableViewPager(Context context) {
        super(context);
    }

    public LockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Mutates the event in place and returns the same object. With a scaleRatio of 2, (100,300)
     * becomes (150,200).
     */
    private MotionEvent rotateEvent(MotionEvent ev){
    	 float eventX = ev.getY() / scaleRatio;
         float eventY = ev.getX() * scaleRatio;
         ev.setLocation(eventX,eventY);
         
         return ev;
    }
    
    public final void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) { 
    	boolean result;
       if (locked) {
    	   result = false;
       }else if (rotated) {
    	  
    	   result =  super.onInterceptTouchEvent(rotateEvent(ev));
    	   // A second rotation undoes the first. With a ratio of 2, (150,200) goes back to
    	   // (100,300), so callers after interception see the event's original coordinates.
    	   rotateEvent(ev);    	   
       }else {
    	   
    	   result = super.onInterceptTouchEvent(ev); 
       }
       
       
    	
    	return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	
        if (locked) { 
        	return false; 
        }
        else if (rotated) {
        	return super.onTouchEvent(rotateEvent(ev)); 
        }else {
        	return super.onTouchEvent(ev); 
        }

        
    }   

    
  
    
    /**
     * Turns off the over-scroll glow and clears rotation, so later touches go through unchanged.
     */
    public final void resetOverScroll(){
    	setOverScrollMode(View.OVER_SCROLL_NEVER);
    	rotated = false;    	
    }
}
