/*
 * Wraps a plain Dialog rather than extending it, so only the members declared here are reachable
 * from outside. Each setter fills one view and makes it visible, so a part never set keeps the
 * visibility the layout gives it. Both button setters also recompute the divider, which shows only
 * while both buttons are visible. A click runs the button's listener first and then dismisses the
 * wrapped dialog.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;

/**
 * An iOS-style alert: an optional title, a message and up to two buttons. A button click calls
 * its listener with this dialog and {@link DialogInterface#BUTTON_POSITIVE} or
 * {@link DialogInterface#BUTTON_NEGATIVE}, then closes the dialog. The setters return the dialog
 * so that calls can be chained.
 */
public class IOSDialog implements DialogInterface {

    /**
     * Package-private so subclasses such as EditDialog can find extra views in the same content.
     */
    final Dialog dialog;
    private final TextView titleText, messageText, negativeButton, positiveButton;

    public IOSDialog(Context context) {
        this(context, R.style.widget_dialog);
    }

    public IOSDialog(Context context, int theme) {
        dialog = new Dialog(context, theme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.view_ios_dialog);
        titleText = (TextView) dialog.findViewById(R.id.tv_dialog_title);
        messageText = (TextView) dialog.findViewById(R.id.tv_dialog_message);
        negativeButton = (TextView) dialog.findViewById(R.id.btn_dialog_negative);
        positiveButton = (TextView) dialog.findViewById(R.id.btn_dialog_positive);
    }

    public IOSDialog setTitle(int resId) {
        return setTitle(dialog.getContext().getText(resId));
    }

    public IOSDialog setTitle(CharSequence title) {
        return setText(titleText, title);
    }

    public IOSDialog setMessage(int resId) {
        return setMessage(dialog.getContext().getText(resId));
    }

    public IOSDialog setMessage(CharSequence message) {
        return setText(messageText, message);
    }

    public IOSDialog setPositiveButton(int textId, OnClickListener listener) {
        return setPositiveButton(dialog.getContext().getText(textId), listener);
    }

    public IOSDialog setPositiveButton(CharSequence text, OnClickListener listener) {
        return setButton(positiveButton, text, listener, BUTTON_POSITIVE);
    }

    public IOSDialog setNegativeButton(int textId, OnClickListener listener) {
        return setNegativeButton(dialog.getContext().getText(textId), listener);
    }

    public IOSDialog setNegativeButton(CharSequence text, OnClickListener listener) {
        return setButton(negativeButton, text, listener, BUTTON_NEGATIVE);
    }

    /**
     * The view is made visible even for null or empty text, leaving an empty slot.
     */
    private IOSDialog setText(TextView view, CharSequence text) {
        view.setText(text);
        view.setVisibility(View.VISIBLE);
        return this;
    }

    private IOSDialog setButton(TextView button, CharSequence text, final OnClickListener listener, final int which) {
        setText(button, text);
        // Replaces any listener set by an earlier call for the same button.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed; the button then only closes the dialog.
                if (listener != null) {
                    listener.onClick(IOSDialog.this, which);
                }
                // Dismissal comes after the listener, so the listener runs while the dialog is
                // still showing.
                dismiss();
            }
        });
        // Checked after this button was made visible: setting only the positive button hides the
        // divider, setting the negative one too shows it.
        boolean both = negativeButton.getVisibility() == View.VISIBLE && positiveButton.getVisibility() == View.VISIBLE;
        dialog.findViewById(R.id.v_dialog_divider).setVisibility(both ? View.VISIBLE : View.GONE);
        return this;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
    }

    public Window getWindow() {
        return dialog.getWindow();
    }

    public void show() {
        dialog.show();
    }

    @Override
    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Goes through Dialog.cancel, which also fires the dismiss listener set above.
     */
    @Override
    public void cancel() {
        dialog.cancel();
    }
}
