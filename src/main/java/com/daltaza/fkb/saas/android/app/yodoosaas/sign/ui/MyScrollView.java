/*
 * Passes the new vertical scroll offset to one optional listener after each scroll change. The
 * offset is handed on after ScrollView has handled the change.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.sign.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A scroll view that reports its vertical scroll position as it changes.
 */
public class MyScrollView extends ScrollView {

    public interface OnScrollListener {
        void onScroll(int scrollY);
    }

    private OnScrollListener onScrollListener;

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        onScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            // t is the new vertical offset in pixels; the horizontal values are not passed on.
            onScrollListener.onScroll(t);
        }
    }
}
