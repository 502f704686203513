/*
 * The public enabled flag gates both touch handling and touch interception. Setting it false stops
 * swipes while leaving code-driven page changes working.
 */
package com.zalverel.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** The home screen's category pager; it doesn't swipe while enabled is false. */
public class HomePageViewPager extends ViewPager {
    public boolean enabled = true;

    public HomePageViewPager(Context context) {
        super(context);
    }

    public HomePageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return enabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false here also leaves touches with the child views, which the pager would
        // otherwise take over.
        return enabled && super.onInterceptTouchEvent(event);
    }
}
