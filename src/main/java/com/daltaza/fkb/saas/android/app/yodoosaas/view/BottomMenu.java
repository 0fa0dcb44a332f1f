package com.daltaza.fkb.saas.android.app.yodoosaas.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * Bottom menu of two items for the view it is shown for; the listener gets that view and the
 * item picked, 1 or 2.
 */
public class BottomMenu extends MenuSheet {

    public interface BottomMenuListener {
        void onMenuItemClick(View v, int index);
    }

    private final TextView firstItem, secondItem;
    private BottomMenuListener listener;

    public BottomMenu(Context context) {
        super(context);
        firstItem = addOption(null);
        secondItem = addOption(null);
    }

    public void setBottomMenuListener(BottomMenuListener listener) {
        this.listener = listener;
    }

    public void setFirstItem(int textId) {
        firstItem.setText(textId);
    }

    public void setSecondItem(CharSequence text) {
        secondItem.setText(text);
    }

    /** Takes the two items from a string array. */
    public void setItems(int arrayId) {
        String[] items = getContext().getResources().getStringArray(arrayId);
        firstItem.setText(items[0]);
        secondItem.setText(items[1]);
    }

    @Override
    void onOption(int which) {
        if (listener != null) {
            listener.onMenuItemClick(anchor, which);
        }
    }
}
