/*
 * Centred list menu that reports a pick together with the menu, which stays open so the listener
 * can decide when to close it. The menu registers itself as its own SelectListMenu listener and
 * forwards each pick.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.sign.ui;

import android.content.Context;

import com.daltaza.fkb.saas.android.app.yodoosaas.view.SelectListMenu;

/**
 * A menu in the centre of the screen that stays open on a pick; the listener closes it.
 */
public class SelectListCenterMenu extends SelectListMenu implements SelectListMenu.OnMenuItemSelectedListener {

    public interface OnItemSelectListener {
        void onItemSelected(SelectListCenterMenu menu, int position);
    }

    private OnItemSelectListener listener;

    public SelectListCenterMenu(Context context) {
        super(context);
        setMenuPosition(MenuPosition.CENTER);
        setDismissOnSelect(false);
        // The receiver of a pick is this menu, so callers set OnItemSelectListener rather than
        // replacing this listener.
        setOnMenuItemSelectedListener(this);
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onMenuItemSelected(SelectListMenu menu, int position) {
        if (listener != null) {
            // Passing the menu lets the receiver dismiss it.
            listener.onItemSelected(this, position);
        }
    }
}
