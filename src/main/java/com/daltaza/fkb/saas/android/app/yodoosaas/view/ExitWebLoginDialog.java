/*
 * Asks for confirmation of the web logout in a one-option bottom sheet and calls the listener when
 * that option is tapped; the cancel button calls nothing.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.view;

import android.content.Context;

import com.daltaza.fkb.saas.android.R;

/**
 * Bottom menu confirming the logout of the web version.
 */
public class ExitWebLoginDialog extends MenuSheet {

    public interface ExitLoginListener {
        void onExitLogin();
    }

    private ExitLoginListener listener;

    public ExitWebLoginDialog(Context context) {
        super(context);
        setTitle(R.string.lable_exit_web_login_prompt);
        addOption(context.getText(R.string.btn_exit_web_login)).setTextColor(0xFFE53935);
    }

    public void setExitLoginListener(ExitLoginListener listener) {
        this.listener = listener;
    }

    @Override
    void onOption(int which) {
        if (listener != null) {
            listener.onExitLogin();
        }
    }
}
