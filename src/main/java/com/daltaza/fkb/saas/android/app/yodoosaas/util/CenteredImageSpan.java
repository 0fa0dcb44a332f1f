/*
 * Draws an image span centred vertically in its text line. getSize widens the line's font metrics
 * around the drawable's height, and draw offsets the drawable to the middle of the line box it is
 * given.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

/**
 * 使图片在文字行内垂直居中显示
 */
public class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Drawable d) {
        super(d, DynamicDrawableSpan.ALIGN_BASELINE);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        canvas.save();
        // Centres the drawable within [top, bottom]. For example, top=0, bottom=60 and a drawable
        // bounds bottom of 40 give (60-0-40)/2+0 = 10, leaving 10px above and below.
        int transY = (bottom - top - b.getBounds().bottom) / 2 + top;
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;
            // For drHeight=40 and fontHeight=20: top = 20-5 = 15 and bottom = 20+5 = 25, so
            // ascent=-25 and descent=15, a 40px span matching the drawable's height.
            int top = drHeight / 2 - fontHeight / 4;
            int bottom = drHeight / 2 + fontHeight / 4;
            fm.ascent = -bottom;
            fm.top = -bottom;
            fm.bottom = top;
            fm.descent = top;
        }
        // The span's width is the bounds' right edge, which equals the drawable width only when
        // bounds start at 0.
        return rect.right;
    }
}
