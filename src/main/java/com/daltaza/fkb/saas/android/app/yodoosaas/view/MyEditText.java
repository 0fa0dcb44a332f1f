/*
 * Intercepts the paste command of an edit text: instead of the default paste, the clipboard's
 * first item is turned into text, passed through SmileUtils.getSmiledText at the emoji size, and
 * put in place of the selection. Every other context-menu command, and a paste with no clip, goes
 * to the default handling.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.view;

import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.daltaza.fkb.saas.android.app.yodoosaas.util.SmileUtils;

/**
 * The chat input. Pasted text has its emoji codes shown as emoji images of the set size.
 */
public class MyEditText extends EditText {

    private int emojiconSize;

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The emoji size starts as the text size in pixels, so pasted emoji match the text until
        // setEmojiconSize changes it.
        emojiconSize = (int) getTextSize();
    }

    public void setEmojiconSize(int size) {
        emojiconSize = size;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (id != android.R.id.paste || clipboard == null || !clipboard.hasPrimaryClip()) {
            return super.onTextContextMenuItem(id);
        }
        CharSequence text = clipboard.getPrimaryClip().getItemAt(0).coerceToText(getContext());
        // Selection ends are -1 when there is no cursor, so they are clamped to 0. The min and max
        // below keep replace valid even for a backwards selection: start 7 and end 3 replace 3 to
        // 7.
        int start = Math.max(getSelectionStart(), 0);
        int end = Math.max(getSelectionEnd(), 0);
        getText().replace(Math.min(start, end), Math.max(start, end), SmileUtils.getSmiledText(getContext(), text, emojiconSize));
        return true;
    }
}
