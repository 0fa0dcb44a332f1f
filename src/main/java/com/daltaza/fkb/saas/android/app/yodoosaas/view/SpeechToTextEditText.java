/*
 * An EditText with the system microphone icon as its right compound drawable. A finger lifted over
 * that icon starts listening, with this field passed to SpeechToTextImage.listen. Taps elsewhere,
 * or taps while no activity is set, get the normal edit text handling.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.daltaza.fkb.saas.android.app.base.IzhuoBaseActivity;

/**
 * An edit text with a microphone at its right end: a tap on the microphone inserts spoken text
 * (see {@link SpeechToTextImage}).
 */
public class SpeechToTextEditText extends EditText {

    private IzhuoBaseActivity activity;

    public SpeechToTextEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(android.R.drawable.ic_btn_speak_now), null);
    }

    public void setIzBaseActivity(IzhuoBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 of the compound drawables is the right one.
        Drawable mic = getCompoundDrawables()[2];
        // The hit zone is the icon's width to the left of the right padding. A 600 px wide view
        // with 16 px padding and a 48 px icon reacts from x 536 on.
        if (event.getAction() == MotionEvent.ACTION_UP && mic != null && activity != null && isEnabled()
                && event.getX() >= getWidth() - getPaddingRight() - mic.getIntrinsicWidth()) {
            SpeechToTextImage.listen(activity, this);
            // Consuming the up event keeps the field from also handling it as a cursor tap.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
