/*
 * Shows a full-screen bottom dialog whose grid lists bill categories, and on a tap opens the
 * matching claim-creation screen. The grid is filled once at construction from BillCateController,
 * with a column count taken from the static numColumns. A tap at position 0 opens the travel claim
 * screen and position 1 the daily claim screen, each in CREATE mode with the expenses given
 * through setExpenses. Closing always goes through the grid hide animation. The real dismissal
 * happens in onAnimationEnd, which also finishes the host activity.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseBillCreateActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.DailyExpensesClaimBillCreateActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.TravelExpensesClaimBillCreateActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.BillCateAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.BillCateController;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ExpensesList;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.GridAnimationHelper;

public class BillTypeDialog extends Dialog implements View.OnClickListener, Animation.AnimationListener  , AdapterView.OnItemClickListener{

    private GridView cateGrid;
    private ImageButton cancelButton;

    /**
     * Static and mutable, so a new value affects every dialog built afterwards; it sets both the
     * grid's column count and the adapter's layout.
     */
    public static int numColumns = 2;

    private BaseActivity activity;




    /**
     * Stays null unless setExpenses runs before an item is tapped; whatever it holds is put into
     * the bundle under "expenses".
     */
    private ExpensesList expenses;

    public void setExpenses(ExpensesList expenses) {
        this.expenses = expenses;
    }

    /**
     * The window is stretched to full width and height with bottom gravity, so the transparent
     * style covers the whole screen behind the grid.
     */
    public BillTypeDialog(BaseActivity activity) {
        super(activity, R.style.bottom_transparent_menu);

        this.activity = activity;
        setContentView(createView(activity));

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
    }

    private View createView(Context context) {
        View view = View.inflate(context, R.layout.view_claim_cate_dialog, null);

        cancelButton = (ImageButton) view.findViewById(R.id.ib_cancel);
        cateGrid = (GridView) view.findViewById(R.id.gv_cate);

        BillCateAdapter billCateAdapter = new BillCateAdapter(context, BillTypeDialog.numColumns);
        cateGrid.setNumColumns(BillTypeDialog.numColumns);
        cateGrid.setAdapter(billCateAdapter);

        cancelButton.setOnClickListener(this);
        cateGrid.setOnItemClickListener(this);

        // Clears before adding, so the adapter holds exactly the controller's current categories;
        // the list is read only here, not on each show.
        billCateAdapter.clear();
        billCateAdapter.addAll(BillCateController.getInstance(context).getBillCates());
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_cancel:
                dismiss();
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Maps grid positions to screens: 0 is travel, 1 is daily. Any other position opens
        // nothing but still closes the dialog.
        switch (position)
        {
            case 0:
                Bundle travelBundle = new Bundle();
                travelBundle.putSerializable("editStatus", BaseBillCreateActivity.BillMode.CREATE);
                travelBundle.putParcelable("expenses", expenses);
                activity.openActivity(TravelExpensesClaimBillCreateActivity.class, travelBundle);
                break;
            case 1:
                Bundle dailyBundle = new Bundle();
                dailyBundle.putSerializable("editStatus", BaseBillCreateActivity.BillMode.CREATE);
                dailyBundle.putParcelable("expenses", expenses);
                activity.openActivity(DailyExpensesClaimBillCreateActivity.class, dailyBundle);
                break;
        }
        dismiss();
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show so the grid and cancel button are in a showing window when the
        // entry animation starts.
        GridAnimationHelper.getInstance(activity, cateGrid, cancelButton).show();
    }

    @Override
    public void dismiss() {
        // Does not call super.dismiss; it starts the hide animation and passes this dialog as the
        // listener, leaving the real close to onAnimationEnd.
        GridAnimationHelper.getInstance(activity, cateGrid, cancelButton).hide(this);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Performs the real close, then finishes the host activity, so cancelling also ends that
        // activity.
        super.dismiss();
        if (activity != null) {
            activity.finish();
        }

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
