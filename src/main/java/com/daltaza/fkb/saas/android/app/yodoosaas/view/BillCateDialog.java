/*
 * A full-screen dialog that shows bill categories from BillCateController in a grid; tapping one
 * opens the matching bill-creation activity in create mode and closes the dialog.
 * GridAnimationHelper animates opening and closing. show runs the base show and then the grid
 * animation, while dismiss only starts the hide animation with this dialog as its
 * AnimationListener. The window really closes in onAnimationEnd through super.dismiss. SPAN_COUNT
 * sets both the adapter layout and the grid column count.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.AdvanceRepaymentBillCreateActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseBillCreateActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.CashAdvanceBillCreateActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.DailyExpensesApplicationBillCreateActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.DailyExpensesClaimBillCreateActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.TravelApplicationBillCreateActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.TravelExpensesClaimBillCreateActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.BillCateAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.BillCateController;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BillCate;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.GridAnimationHelper;

/**
 *  申请单、报销单种类选择弹窗
 */
public class BillCateDialog extends Dialog implements View.OnClickListener, Animation.AnimationListener, AdapterView.OnItemClickListener {

    /**
     * Public, static and not final, so a change made before construction alters both the adapter's
     * layout and the grid's column count for every later dialog.
     */
    public static int SPAN_COUNT = 3;

    private GridView cateGrid;
    private ImageButton cancelButton;

    /**
     * Kept for openActivity and for the animation helper, which both take the BaseActivity rather
     * than a plain Context.
     */
    private BaseActivity activity;

    public BillCateDialog(BaseActivity activity) {
        super(activity, R.style.Bill_Cate_Theme);
        this.activity = activity;
        // cancelButton and cateGrid are filled only when createContentView runs here, before the
        // window attributes are set.
        setContentView(createContentView(activity));

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full width and height at the bottom so the grid animation covers the whole screen.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
    }

    private View createContentView(Context context) {
        View view = View.inflate(context, R.layout.view_bill_cate_dialog, null);
        cancelButton = (ImageButton) view.findViewById(R.id.ib_cancel);
        cateGrid = (GridView) view.findViewById(R.id.gv_cate);

        BillCateAdapter cateAdapter = new BillCateAdapter(context, SPAN_COUNT);
        cateGrid.setNumColumns(SPAN_COUNT);
        cateGrid.setAdapter(cateAdapter);

        cancelButton.setOnClickListener(this);
        cateGrid.setOnItemClickListener(this);

        // Cleared before filling so the adapter holds exactly the controller's current list.
        cateAdapter.clear();
        cateAdapter.addAll(BillCateController.getInstance(context).getBillCates());

        return view;
    }

    /**
     * 取消按钮点击
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ib_cancel) {
            dismiss();
        }
    }

    /**
     * 申请单、报销单类别被选中
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BillCate cate = (BillCate) parent.getItemAtPosition(position);
        // The category code is mapped to a BillCateType; each case starts a different create
        // activity with the same editStatus extra set to CREATE.
        BillCateController.BillCateType type = BillCateController.getInstance(getContext()).getCateType(cate.getCate());
        switch (type) {
            case TRAVEL_APPLICATION:
                // 出差申请
                Bundle bundle0 = new Bundle();
                bundle0.putSerializable("editStatus", BaseBillCreateActivity.BillMode.CREATE);
                activity.openActivity(TravelApplicationBillCreateActivity.class, bundle0);
                break;

            case TRAVEL_EXPENSES_CLAIM:
                // 出差报销
                Bundle bundle1 = new Bundle();
                bundle1.putSerializable("editStatus", BaseBillCreateActivity.BillMode.CREATE);
                activity.openActivity(TravelExpensesClaimBillCreateActivity.class, bundle1);
                break;

            case CASH_ADVANCE:
                // 借款
                Bundle bundle2 = new Bundle();
                bundle2.putSerializable("editStatus", BaseBillCreateActivity.BillMode.CREATE);
                activity.openActivity(CashAdvanceBillCreateActivity.class, bundle2);
                break;

            case ADVANCE_REPAYMENT:
                // 还款
                Bundle bundle3 = new Bundle();
                bundle3.putSerializable("editStatus", BaseBillCreateActivity.BillMode.CREATE);
                activity.openActivity(AdvanceRepaymentBillCreateActivity.class, bundle3);
                break;

            case DAILY_EXPENSES_APPLICATION:
                // 日常申请
                Bundle bundle4 = new Bundle();
                bundle4.putSerializable("editStatus", BaseBillCreateActivity.BillMode.CREATE);
                activity.openActivity(DailyExpensesApplicationBillCreateActivity.class, bundle4);
                break;

            case DAILY_EXPENSES_CLAIM:
                // 日常报销
                Bundle bundle5 = new Bundle();
                bundle5.putSerializable("editStatus", BaseBillCreateActivity.BillMode.CREATE);
                activity.openActivity(DailyExpensesClaimBillCreateActivity.class, bundle5);
                break;
        }

        // Runs after every case, including a type with no matching case, which closes the dialog
        // without opening anything.
        dismiss();
    }

    @Override
    public void show() {
        // The base show comes first so the grid and button are attached before the helper animates
        // them.
        super.show();
        GridAnimationHelper.getInstance(activity, cateGrid, cancelButton).show();
    }

    @Override
    public void dismiss() {
        // Does not close the window itself; passing this as the listener makes onAnimationEnd
        // finish the job.
        GridAnimationHelper.getInstance(activity, cateGrid, cancelButton).hide(this);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * 收起动画结束
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        // super.dismiss bypasses the overridden dismiss, which would otherwise start another hide
        // animation.
        super.dismiss();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
