/*
 * Pager whose swiping can be switched off: with scanScroll false both touch hooks return false
 * without calling the superclass, so a drag neither turns the page nor is taken from child views.
 * Page changes made in code are not affected by these overrides.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A pager whose paging by swipe can be turned off ({@link #setScanScroll(boolean)}).
 */
public class CustomViewPager extends ViewPager {

    private boolean scanScroll = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isScanScroll() {
        return scanScroll;
    }

    public void setScanScroll(boolean scanScroll) {
        this.scanScroll = scanScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && short-circuits, so when off the superclass never sees the event.
        return scanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scanScroll && super.onTouchEvent(ev);
    }
}
