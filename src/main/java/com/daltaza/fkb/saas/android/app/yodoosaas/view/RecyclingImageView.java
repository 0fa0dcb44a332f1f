package com.daltaza.fkb.saas.android.app.yodoosaas.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that lets go of its image when it leaves the window, so that grid cells scrolled
 * away do not hold their bitmaps.
 */
public class RecyclingImageView extends ImageView {

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        setImageDrawable(null);
        super.onDetachedFromWindow();
    }
}
