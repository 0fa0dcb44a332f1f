/*
 * A horizontal layout built in code. A single-line EditText takes all the spare width (width 0,
 * weight 1), and a SpeechToTextImage after it is wired to that field so spoken text goes into it.
 * The other methods forward to the field or to the microphone; setIzBaseActivity must be called
 * before the microphone does anything.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.view;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.daltaza.fkb.saas.android.app.base.IzhuoBaseActivity;

/**
 * A one-line text field with a microphone button after it.
 */
public class SpeechOneLineEditText extends LinearLayout {

    private final EditText editText;
    private final SpeechToTextImage speechImage;

    public SpeechOneLineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        editText = new EditText(context);
        editText.setSingleLine();
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        speechImage = new SpeechToTextImage(context, null);
        speechImage.setEditText(editText);
        addView(speechImage, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /** Limits the text to maxLength characters. */
    public void setFilters(int maxLength) {
        // Replaces any filters the field has with this single length limit.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public void setIzBaseActivity(IzhuoBaseActivity activity) {
        speechImage.setIzBaseActivity(activity);
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    public String getContent() {
        // Surrounding whitespace is trimmed from the result.
        return editText.getText().toString().trim();
    }
}
