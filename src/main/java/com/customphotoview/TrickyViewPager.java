/*
 * While locked, both touch hooks return false without reaching ViewPager, so the pager neither
 * intercepts a drag nor changes page. Unlocking restores normal swiping from the next event.
 */
package com.customphotoview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be locked.
 */
public class TrickyViewPager extends ViewPager {

    private boolean locked;

    public TrickyViewPager(Context context) {
        super(context);
    }

    public TrickyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !locked && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both hooks have to be blocked. Blocking only interception would still let touches that
        // land on the pager itself scroll it.
        return !locked && super.onTouchEvent(event);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
