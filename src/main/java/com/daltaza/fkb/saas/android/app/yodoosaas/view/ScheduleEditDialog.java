/*
 * Bottom sheet built on MenuSheet with a prompt title and two options. The chosen option reaches
 * onOption and is turned into a SendMode for the callback.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.view;

import android.content.Context;

import com.daltaza.fkb.saas.android.R;

/**
 * Bottom menu asking, before a changed schedule is sent, whether its participants are notified
 * again.
 */
public class ScheduleEditDialog extends MenuSheet {

    public enum SendMode {
        RESEND, NO_RESEND
    }

    public interface Callback {
        void onSend(SendMode mode);
    }

    private Callback callback;

    public ScheduleEditDialog(Context context) {
        super(context);
        setTitle(R.string.lable_schedule_resend_prompt);
        addOption(context.getText(R.string.btn_schedule_resend));
        addOption(context.getText(R.string.btn_schedule_no_resend));
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    void onOption(int which) {
        if (callback != null) {
            // A which equal to 1 gives RESEND and any other value gives NO_RESEND, so the result
            // depends on how MenuSheet numbers the options added above. Nothing happens when no
            // callback is set.
            callback.onSend(which == 1 ? SendMode.RESEND : SendMode.NO_RESEND);
        }
    }
}
