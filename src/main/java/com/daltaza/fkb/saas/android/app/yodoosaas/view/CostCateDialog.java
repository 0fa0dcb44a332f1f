/*
 * Shows a full-screen bottom grid of cost categories and reports the user's choice through a
 * CostCateListener. Every show reloads the default list from CostCateManager. If that list is
 * empty, the dialog stays hidden and CostCateActivity is opened for result 4093 instead. Tapping a
 * MORE entry also opens that activity. The host must forward onActivityResult so the activity's
 * answer reaches the listener. Closing always runs the grid hide animation, and the real dismissal
 * happens in onAnimationEnd.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.CostCateActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.CostCateAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.CostCateManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.CostCate;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.GridAnimationHelper;

import java.util.List;

public class CostCateDialog extends Dialog implements View.OnClickListener, Animation.AnimationListener
        , AdapterView.OnItemClickListener {

    private GridView cateGrid;
    private ImageButton cancelButton;

    /**
     * Static and mutable, so it sets the column count for every dialog created later; with 4
     * columns, position 5 is the second cell of the second row.
     */
    public static int numColumns = 4;

    private BaseActivity activity;

    private CostCateAdapter adapter;

    private CostCateManager controller;

    private CostCateListener listener;

    public void setListener(CostCateListener listener) {
        this.listener = listener;
    }

    public CostCateDialog(BaseActivity activity) {
        super(activity, R.style.Bill_Cate_Theme);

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
        View view = View.inflate(context, R.layout.view_cost_cate_dialog, null);

        cancelButton = (ImageButton) view.findViewById(R.id.ib_cancel);
        cateGrid = (GridView) view.findViewById(R.id.gv_cate);

        adapter = new CostCateAdapter(context);

        cateGrid.setNumColumns(numColumns);
        cateGrid.setAdapter(adapter);

        // Created from the activity field, which the constructor assigns before calling
        // createView, so it is already set here.
        controller = CostCateManager.create(activity);

        cancelButton.setOnClickListener(this);
        cateGrid.setOnItemClickListener(this);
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
        // Reads the CostCate from the adapter at the tapped position; that position is also passed
        // on to the listener.
        CostCate cate = (CostCate) parent.getItemAtPosition(position);
        CostCateManager.CostType costType = cate.getCostType();

        // MORE leaves the dialog open and launches the full category screen; its answer arrives
        // later through onActivityResult with code 4093.
        if(costType == CostCateManager.CostType.MORE){
            if(CostCateActivity.instance == null){
                activity.openActivityForResult(CostCateActivity.class, 4093);
            }

        }else{
            // Dismisses before notifying, so the hide animation is already running while the
            // listener handles the choice.
            dismiss();
            if(listener != null)
                listener.onCostCateSelected(costType, position, cate);
        }
    }

    @Override
    public void show() {
        // Reloaded on every show, so changes made in CostCateActivity appear the next time the
        // dialog opens.
        List<CostCate> costCates = controller.getCostCateList(CostCateManager.CostCateListMode.DEFAULT);
        if(costCates == null || costCates.size() == 0)
        {
            // Launching is skipped while CostCateActivity.instance is set; in both cases the
            // method returns without showing the dialog.
            if(CostCateActivity.instance == null)
                activity.openActivityForResult(CostCateActivity.class, 4093);
            return ;
        }

        adapter.clear();
        adapter.addAll(costCates);
        super.show();
        GridAnimationHelper.getInstance(activity, cateGrid, cancelButton).show();
    }

    @Override
    public void dismiss() {
        // Does not call super.dismiss; it starts the hide animation with this dialog as listener,
        // and onAnimationEnd closes the window.
        GridAnimationHelper.getInstance(activity, cateGrid, cancelButton).hide(this);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Closes the window only; unlike the bill type dialog, the host activity keeps running.
        super.dismiss();

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Only RESULT_OK with a non-null Intent and request code 4093 is handled, and the dialog is
     * dismissed before the listener is told.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 4093:
                this.dismiss();
                if(data != null){
                    // When "cate_is_null" is true the listener gets a null type, position 0 and a
                    // null category, meaning no category was chosen.
                    boolean cateIsNull = data.getBooleanExtra("cate_is_null", false);
                    if(cateIsNull)
                    {
                        if(listener != null)
                            listener.onCostCateSelected(null, 0, null);
                    }else{
                        if(listener != null) {
                            CostCate cate = (CostCate) data.getSerializableExtra("costCate");
                            // A missing "position" extra becomes 0. The type is read from the
                            // returned category rather than sent separately.
                            int  position = data.getIntExtra("position", 0);
                            CostCateManager.CostType costType = cate.getCostType();
                            listener.onCostCateSelected(costType, position, cate);
                        }
                    }
                }else{
                    if(listener != null)
                        listener.onCostCateSelected(null, 0,  null);
                }
                break;
        }
    }

    /**
     * Receives the cost type, grid position and category, or null, 0 and null when the category
     * screen reports no choice.
     */
    public interface CostCateListener{
        void onCostCateSelected(CostCateManager.CostType costType, int position, CostCate cate);
    }
}
