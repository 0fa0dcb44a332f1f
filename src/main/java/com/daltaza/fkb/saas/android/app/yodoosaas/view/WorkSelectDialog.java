/*
 * Shows a full-screen bill type picker. The type given to the constructor chooses which rows are
 * visible: 1 shows kaizhi, rcbx and ccsq; 2 shows cost and fee reimbursement; 3 shows cash and
 * repayment; any other value leaves the layout's own visibility. Any click closes the dialog and
 * then maps the row to an int code for the listener: kaizhi and cost reimbursement give 1, rcbx
 * and fee reimbursement give 2, ccsq gives 3, cash gives 6 and repayment gives 7. Cancel gives no
 * code. As an animation listener, it closes the dialog when an animation ends.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseActivity;

public class WorkSelectDialog extends Dialog implements View.OnClickListener, Animation.AnimationListener {
    private LinearLayout selectLayout;
    private ImageButton cancelButton;
    /**
     * These rows share one click handler; the type chosen at construction decides which of them
     * are visible.
     */
    private LinearLayout
            kaizhiLayout,
            rcbxLayout,
            ccsqLayout,
            costReimbursementLayout,
            feeReimbursementLayout,
            cashLayout,
            repaymentLayout;
    private BaseActivity activity;
    private int type;
    private WorkTypeListener listener;

    public void setListener(WorkTypeListener listener) {
        this.listener = listener;
    }

    public WorkSelectDialog(BaseActivity activity, int type) {
        super(activity, R.style.Bill_Cate_Theme);
        this.activity = activity;
        // type must be stored before createContentView runs, because that method reads it to set
        // row visibility.
        this.type = type;
        View contentView = createContentView(activity);
        setContentView(contentView);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Unlike a width-only bottom dialog, this one also fills the full height, so it covers the
        // screen.
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
    }

    private View createContentView(Context context) {
        View view = View.inflate(context, R.layout.view_work_select_dialog, null);
        cancelButton = (ImageButton) view.findViewById(R.id.ib_view_work_cancel);
        selectLayout = (LinearLayout) view.findViewById(R.id.lay_view_work_select);

        kaizhiLayout = (LinearLayout) view.findViewById(R.id.lay_view_work_kaizhi);
        rcbxLayout = (LinearLayout) view.findViewById(R.id.lay_view_work_rcbx);
        ccsqLayout = (LinearLayout) view.findViewById(R.id.lay_view_work_ccsq);
        costReimbursementLayout = (LinearLayout) view.findViewById(R.id.lay_view_work_cost_reimbursement);
        feeReimbursementLayout = (LinearLayout) view.findViewById(R.id.lay_view_work_fee_reimbursement);
        cashLayout = (LinearLayout) view.findViewById(R.id.lay_view_work_cash);
        repaymentLayout = (LinearLayout) view.findViewById(R.id.lay_view_work_repayment);

        // All rows and the cancel button use this object as their listener, and onClick tells them
        // apart by view id.
        kaizhiLayout.setOnClickListener(this);
        rcbxLayout.setOnClickListener(this);
        ccsqLayout.setOnClickListener(this);
        costReimbursementLayout.setOnClickListener(this);
        feeReimbursementLayout.setOnClickListener(this);
        cashLayout.setOnClickListener(this);
        repaymentLayout.setOnClickListener(this);

        cancelButton.setOnClickListener(this);
        // Each branch hides the other rows outright, so exactly one group shows for types 1, 2 and
        // 3.
        if (type == 1) {
            costReimbursementLayout.setVisibility(View.GONE);
            feeReimbursementLayout.setVisibility(View.GONE);
            cashLayout.setVisibility(View.GONE);
            repaymentLayout.setVisibility(View.GONE);
            kaizhiLayout.setVisibility(View.VISIBLE);
            rcbxLayout.setVisibility(View.VISIBLE);
            ccsqLayout.setVisibility(View.VISIBLE);
        } else if (type == 2) {
            kaizhiLayout.setVisibility(View.GONE);
            rcbxLayout.setVisibility(View.GONE);
            ccsqLayout.setVisibility(View.GONE);
            cashLayout.setVisibility(View.GONE);
            repaymentLayout.setVisibility(View.GONE);
            costReimbursementLayout.setVisibility(View.VISIBLE);
            feeReimbursementLayout.setVisibility(View.VISIBLE);
        } else if (type == 3) {
            kaizhiLayout.setVisibility(View.GONE);
            rcbxLayout.setVisibility(View.GONE);
            ccsqLayout.setVisibility(View.GONE);
            costReimbursementLayout.setVisibility(View.GONE);
            feeReimbursementLayout.setVisibility(View.GONE);
            cashLayout.setVisibility(View.VISIBLE);
            repaymentLayout.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // The dialog closes before the switch, so every click closes it, cancel included, and the
        // listener is called after it closes.
        dismiss();
        switch (v.getId()) {
            // Rows from different type groups share a code: kaizhi (type 1) and cost reimbursement
            // (type 2) both report 1, so the listener gets the same value whichever group is
            // showing.
            case R.id.lay_view_work_kaizhi:
            case R.id.lay_view_work_cost_reimbursement:
                if (listener != null) {
                    listener.onTypeSelected(1);
                }
                break;
            case R.id.lay_view_work_rcbx:
            case R.id.lay_view_work_fee_reimbursement:
                if (listener != null) {
                    listener.onTypeSelected(2);
                }
                break;
            // Cash and repayment, visible for type 3, report 6 and 7.
            case R.id.lay_view_work_cash:
                if (listener != null) {
                    listener.onTypeSelected(6);
                }
                break;
            case R.id.lay_view_work_repayment:
                if (listener != null) {
                    listener.onTypeSelected(7);
                }
                break;
            case R.id.lay_view_work_ccsq:
                if (listener != null) {
                    listener.onTypeSelected(3);
                }
                break;
            // Cancel needs no action of its own, because the dialog has already closed above.
            case R.id.ib_view_work_cancel:
                break;
        }
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Calls the base dismiss when an observed animation ends; the start and repeat callbacks
        // below do nothing.
        super.dismiss();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Receives one of the codes 1, 2, 3, 6 or 7 that onClick maps from the chosen row.
     */
    public interface WorkTypeListener {
        void onTypeSelected(int type);
    }


}
