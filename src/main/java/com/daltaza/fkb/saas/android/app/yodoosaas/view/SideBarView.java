/*
 * Draws 27 labels, A to Z then #, each centred in an equal horizontal band of the view's height,
 * and maps the touch Y to a band index. A down or move that enters a new band stores it as
 * touched, calls the listener with that label, shows it in the optional text view and redraws so
 * the band is highlighted. Up or cancel clears touched, hides the text view and redraws.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * A vertical bar of the letters A to Z and #. Touching or sliding over it reports the letter
 * under the finger, and shows it in the text view given, while the finger is down.
 */
public class SideBarView extends View {

    public interface SideBarTouchListener {
        void onTouchingLetterChanged(String s);
    }

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SideBarTouchListener listener;
    private TextView textView;
    /**
     * -1 means no band is touched, so no label is highlighted.
     */
    private int touched = -1;

    public SideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // 12 sp turned into pixels with scaledDensity, so the labels follow the user's font scale.
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnTouchingLetterChangedListener(SideBarTouchListener listener) {
        this.listener = listener;
    }

    /** The view that shows the touched letter. */
    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Band height: for example, a 540 px view gives 20 px per label.
        float cell = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == touched ? 0xFF1E88E5 : 0xFF666666);
            // Offsetting the baseline by half of descent plus ascent centres the glyph vertically
            // in its band. Ascent is negative, so for ascent -11 and descent 3 the baseline sits 4
            // px below the band centre.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell / 2 - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Uses the same bands as onDraw: y 250 in a 540 px view gives (int)(250/540*27) = 12, the
        // letter M. A Y above or below the view gives an index outside 0 to 26, which the check
        // below ignores.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Only a change of band is reported, so sliding within one letter does not call
                // the listener again.
                if (index != touched && index >= 0 && index < LETTERS.length) {
                    touched = index;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    if (textView != null) {
                        textView.setText(LETTERS[index]);
                        textView.setVisibility(VISIBLE);
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touched = -1;
                if (textView != null) {
                    textView.setVisibility(INVISIBLE);
                }
                invalidate();
                break;
        }
        // Every event is consumed, so the move and up events keep coming to this view.
        return true;
    }
}
