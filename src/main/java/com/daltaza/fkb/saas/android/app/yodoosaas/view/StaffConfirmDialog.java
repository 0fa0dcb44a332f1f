/*
 * Shows a full-width bottom dialog with yes, no and cancel buttons. Yes and no pass true or false
 * to the ConfirmListener and close the dialog, but only when storage is available; cancel always
 * closes it without calling the listener.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.PhoneValidator;

public class StaffConfirmDialog extends Dialog {
    private BaseActivity activity;
    private ConfirmListener confirmListener;

    public StaffConfirmDialog(BaseActivity activity) {
        // The layout and click handling are set up here, so the buttons work before show is first
        // called.
        super(activity, R.style.bottom_menu);
        this.activity = activity;
        initViews(activity);
    }

    @Override
    public void show() {
        // Width and bottom gravity are reapplied on each show, before super.show().
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        super.show();
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    private void initViews(final Context context) {
        setContentView(R.layout.view_is_staff_dialog);
        // One listener serves all three buttons and dispatches on the clicked view's id.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without storage, a click on yes or no only shows a toast and the dialog stays
                // open; cancel still closes it.
                if (view.getId() != R.id.btn_cancel && !PhoneValidator.hasSdcard()) {
                    activity.showToast(R.string.toast_no_sdcard);
                    return;
                }
                switch (view.getId()) {
                    case R.id.btn_yes:
                        // The listener is called before dismiss; with no listener set, the dialog
                        // still closes.
                        if (confirmListener != null) {
                            confirmListener.onConfirm(true);
                        }
                        dismiss();
                        break;
                    case R.id.btn_no:
                        if (confirmListener != null) {
                            confirmListener.onConfirm(false);
                        }
                        dismiss();
                        break;
                    // Any other id is treated like cancel and just closes the dialog.
                    case R.id.btn_cancel:
                    default:
                        dismiss();
                        break;

                }
            }
        };
        Button cancel = (Button) findViewById(R.id.btn_cancel);
        Button yes = (Button) findViewById(R.id.btn_yes);
        Button no = (Button) findViewById(R.id.btn_no);
        cancel.setOnClickListener(listener);
        yes.setOnClickListener(listener);
        no.setOnClickListener(listener);
    }

    /**
     * Receives true for yes and false for no; cancel never reaches it.
     */
    public interface ConfirmListener {
        void onConfirm(boolean yes);
    }
}
