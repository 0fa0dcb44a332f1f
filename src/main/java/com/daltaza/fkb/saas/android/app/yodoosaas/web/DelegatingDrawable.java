/*
 * Placeholder that draws nothing until its delegate is set, then passes each draw call on to that
 * drawable.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.web;

import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 占位图，绘制时交给已加载的图片
 */
public class DelegatingDrawable extends BitmapDrawable {
    protected Drawable delegate;
    @Override
    public void draw(Canvas canvas) {
        if (null != delegate) {
            delegate.draw(canvas);
        }
    }
}
