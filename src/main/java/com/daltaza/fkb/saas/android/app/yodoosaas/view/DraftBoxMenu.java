/*
 * Shows a draft report's three actions in a popup and turns the clicked item's index into a
 * MenuAction for the listener.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.view;

import android.content.Context;
import android.view.View;

import com.daltaza.fkb.saas.android.R;

/**
 * Drop-down menu of a draft report: edit, delete or submit it.
 */
public class DraftBoxMenu extends PopupMenuWindow {

    public enum MenuAction {
        EDIT, DELETE, SUBMIT
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(View view, MenuAction action);
    }

    private OnMenuItemClickListener listener;

    public DraftBoxMenu(Context context) {
        super(context, R.string.btn_edit, R.string.btn_delete, R.string.btn_menu_submit);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    void onItemClick(View view, int index) {
        if (listener != null) {
            // values() is indexed directly, so the labels given to super must stay in the order
            // EDIT, DELETE, SUBMIT; an index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
            listener.onMenuItemClick(view, MenuAction.values()[index]);
        }
    }
}
