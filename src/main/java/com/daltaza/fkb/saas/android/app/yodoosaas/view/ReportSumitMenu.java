/*
 * Drop-down with two rows, save draft and submit. It turns the row index reported by
 * PopupMenuWindow into a SubmitAction and passes it, with the clicked row view, to the listener
 * set.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.view;

import android.content.Context;
import android.view.View;

import com.daltaza.fkb.saas.android.R;

/**
 * Drop-down menu of a report being written: save it as a draft or submit it.
 */
public class ReportSumitMenu extends PopupMenuWindow {

    public enum SubmitAction {
        SAVE, SUBMIT
    }

    public interface SubmitMenuListener {
        void onSubmitAction(View submitButton, SubmitAction action);
    }

    private SubmitMenuListener listener;

    public ReportSumitMenu(Context context) {
        // The order of these string ids must match the SubmitAction order: row 0 is SAVE and row 1
        // is SUBMIT.
        super(context, R.string.btn_menu_save_draft, R.string.btn_menu_submit);
    }

    public void setSubmitMenuListener(SubmitMenuListener listener) {
        this.listener = listener;
    }

    @Override
    void onItemClick(View view, int index) {
        if (listener != null) {
            // values()[index] relies on that ordering. A row added without a matching enum
            // constant would throw ArrayIndexOutOfBoundsException.
            listener.onSubmitAction(view, SubmitAction.values()[index]);
        }
    }
}
