package com.daltaza.fkb.saas.android.app.yodoosaas.view;

import android.content.Context;
import android.view.View;

import com.daltaza.fkb.saas.android.R;

/**
 * Bottom menu confirming that a chat's records are to be cleared.
 */
public class ClearRecodeDialog extends MenuSheet {

    public interface ClearRecordListener {
        /** v is the view the menu was shown for, which the option picked (1). */
        void onRecordCleared(View v, int which);
    }

    private ClearRecordListener listener;

    public ClearRecodeDialog(Context context) {
        super(context);
        addOption(context.getText(R.string.clear_all_records)).setTextColor(0xFFE53935);
    }

    public void setClearRecordListener(ClearRecordListener listener) {
        this.listener = listener;
    }

    @Override
    void onOption(int which) {
        if (listener != null) {
            listener.onRecordCleared(anchor, which);
        }
    }
}
