package com.daltaza.fkb.saas.android.app.yodoosaas.view;

import android.content.Context;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.ChatSdkHelper;

/**
 * Bottom menu that stops, or recovers, the phone's message notifications while the web version
 * is logged in. Confirming applies the change to the chat settings, then tells the listener.
 */
public class StopNotifyDialog extends MenuSheet {

    /** The change the menu offers. */
    public enum NotifyState {
        STOP, RECOVERY
    }

    public interface NotifyDialogListener {
        void onNotifyStateChanged(NotifyState notifyState);
    }

    private final TextView option;
    private NotifyState notifyState = NotifyState.STOP;
    private NotifyDialogListener listener;

    public StopNotifyDialog(Context context) {
        super(context);
        option = addOption(null);
        setNotifyState(notifyState);
    }

    public void setNotifyState(NotifyState notifyState) {
        this.notifyState = notifyState;
        option.setText(notifyState == NotifyState.STOP ? R.string.btn_stop_mobile_notify : R.string.btn_recovery_mobile_notify);
    }

    public void setNotifyDialogListener(NotifyDialogListener listener) {
        this.listener = listener;
    }

    @Override
    void onOption(int which) {
        ChatSdkHelper.getInstance().getSdkModel().setSendNotify(notifyState == NotifyState.RECOVERY);
        if (listener != null) {
            listener.onNotifyStateChanged(notifyState);
        }
    }
}
