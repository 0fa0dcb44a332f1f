/*
 * Collects a comment for an approval decision in a bottom dialog and reports which button closed
 * it. show(View, int) stores the anchor and decision code, picks the title from the code, empties
 * the field and docks the window; onClick then hands those stored values and the typed text to the
 * listener. The inherited show() skips all of that and reuses the last anchor and code.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.InvoiceMapper;

/**
 * Bottom dialog taking the comment for an approval decision. The listener gets the view it was
 * shown for, the button (1 cancel, 2 confirm), the decision's code and the comment.
 */
public class BottomMenuInput extends Dialog implements View.OnClickListener {

    public interface BottomMenuListener {
        void onBottomMenuSelect(View v, int type, int code, String content);
    }

    private final TextView titleText;
    private final EditText inputEdit;
    private BottomMenuListener listener;
    private View anchor;
    private int code;

    public BottomMenuInput(Context context) {
        super(context, R.style.widget_dialog);
        setContentView(R.layout.view_bottom_menu_input);
        titleText = (TextView) findViewById(R.id.tv_input_title);
        inputEdit = (EditText) findViewById(R.id.et_input_content);
        findViewById(R.id.btn_input_cancel).setOnClickListener(this);
        findViewById(R.id.btn_input_sure).setOnClickListener(this);
    }

    public void setBottomMenuListener(BottomMenuListener listener) {
        this.listener = listener;
    }

    /** Shows the input for the decision {@code code} (an {@link InvoiceMapper.ApproveAction} code). */
    public void show(View anchor, int code) {
        this.anchor = anchor;
        this.code = code;
        // Only the PASS code gets the agree title; every other code gets the required title.
        titleText.setText(code == InvoiceMapper.ApproveAction.PASS.getCode() ? R.string.lable_approval_argee : R.string.lable_approval_required);
        // Clears the last comment, since one dialog instance is reused for each decision.
        inputEdit.setText(null);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full width and bottom gravity are set again on each show, before the window appears.
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        show();
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (listener != null) {
            // Type is 2 only for the confirm button's id; any other clicked view, cancel included,
            // gives 1. The comment is passed untrimmed and may be empty.
            listener.onBottomMenuSelect(anchor, v.getId() == R.id.btn_input_sure ? 2 : 1, code, inputEdit.getText().toString());
        }
    }
}
