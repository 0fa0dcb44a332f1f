/*
 * A bottom-anchored dialog for typing an approval opinion into a SpeechToTextEditText, with a
 * settable title and hint. The cancel and confirm buttons both report to one
 * DialogInterface.OnClickListener, as BUTTON_NEGATIVE or BUTTON_POSITIVE, and then dismiss the
 * dialog; show clears the previous text each time.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.base.IzhuoBaseActivity;

/**
 * 审批意见弹窗
 */
public class ApprovalReasonDialog extends Dialog implements View.OnClickListener {

    private TextView titleText;
    private SpeechToTextEditText reasonEdit;
    private DialogInterface.OnClickListener confirmListener;

    public ApprovalReasonDialog(IzhuoBaseActivity izhuoBaseActivity) {
        super(izhuoBaseActivity,R.style.bottom_menu);
        setContentView(R.layout.view_approval_reason_dialog);

        reasonEdit = (SpeechToTextEditText)findViewById(R.id.et_content);
        reasonEdit.setIzBaseActivity(izhuoBaseActivity);
        titleText = (TextView) findViewById(R.id.tv_title);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_sure).setOnClickListener(this);
    }

    public void setOnConfirmListener(DialogInterface.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void setTitle(int titleResId) {
        titleText.setText(titleResId);
    }

    public void setHintResId(int hintResId) {
        reasonEdit.setHint(hintResId);
    }

    public String getReason() {
        String reason = reasonEdit.getText().toString();
        // An empty field yields the hint text, so setHintResId also sets the default reason.
        return TextUtils.isEmpty(reason) ? reasonEdit.getHint().toString() : reason;
    }

    @Override
    public void show() {
        // Each showing starts blank; the text typed last time stays readable through getReason
        // until the next show.
        reasonEdit.setText(null);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full width at the bottom of the screen, applied on every show before super.show.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);

        super.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                break;

            case R.id.btn_sure:
                if (confirmListener != null) {
                    confirmListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
                }
                break;

            default:
                // Other views neither notify nor dismiss.
                return;
        }

        // Cancel is reported after the switch, so both buttons reach the single dismiss call
        // below.
        if (confirmListener != null && v.getId() == R.id.btn_cancel) {
            confirmListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
        }
        dismiss();
    }
}
