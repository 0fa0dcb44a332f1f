/*
 * Shows every cost category in a grid and hands the one the user taps back to the caller as the
 * activity result. initView builds the adapter, initData fills it from CostCateManager in SHOW_ALL
 * mode and starts the grid's show animation, and initListener wires up taps. Every close goes
 * through the overridden finish, which plays the hide animation; the activity only really closes
 * in onAnimationEnd. The static instance field points at the live activity from onCreate until
 * onDestroy.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.GridView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.CostCateAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.CostCateManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.CostCate;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.GridAnimationHelper;

import java.util.List;

/**
 * 费用类别界面
 */
public class CostCateActivity extends BaseActivity implements Animation.AnimationListener,
        AdapterView.OnItemClickListener {
    /** 静态变量 */
    public static CostCateActivity instance = null;
    /** 网格视图 */
    @FieldIndex(index = R.id.gv_cate)
    private GridView gridView;
    /** 适配器 */
    private CostCateAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cost_cate);
        instance = this;
        setSwipeBackEnabled(false);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        adapter = new CostCateAdapter(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle(R.string.title_expenditure_items);
        // The title and the left button share the same opaque ARGB text color.
        getTitleView().setTextColor(0xff333333);

        getLeftButton().setTextColor(0xff333333);
        // 去掉默认的返回图标
        getLeftButton().setCompoundDrawables(null, null, null, null);
        getLeftButton().setText(R.string.btn_cancel);

        gridView.setAdapter(adapter);
        CostCateManager mgr = CostCateManager.create(this);
        List<CostCate> costCates = mgr
                .getCostCateList(CostCateManager.CostCateListMode.SHOW_ALL);
        // A null list and an empty list are handled the same way. The caller gets RESULT_OK with
        // cate_is_null set to true and no costCate extra, so it must check that flag before
        // reading a category.
        if (costCates == null || costCates.size() <= 0) {
            Intent i = new Intent();
            i.putExtra("cate_is_null", true);
            setResult(RESULT_OK, i);
            // This goes through the overridden finish, so the hide animation runs on the empty
            // grid before the screen closes.
            finish();
        } else {
            adapter.addAll(costCates);
            // The show animation only runs when there are categories to show.
            GridAnimationHelper.getInstance(this, gridView).show();
        }
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CostCate cate = (CostCate) parent.getItemAtPosition(position);
        // A MORE-type tile does nothing, and the screen stays open. Any other tile returns its
        // grid position and the CostCate object.
        if (cate.getType() != CostCateManager.CostType.MORE.getCode()) {
            Intent i = new Intent();
            i.putExtra("position", position);
            i.putExtra("costCate", cate);
            setResult(RESULT_OK, i);
            finish();
        }
    }

    /**
     * finish() is overridden so that every close plays the grid hide animation first. This
     * includes the empty-list path in initData. The activity really closes in onAnimationEnd.
     */
    @Override
    public void finish() {
        GridAnimationHelper.getInstance(this, gridView).hide(this);
    }

    @Override
    public void onAnimationEnd(Animation arg0) {
        // This is the real close, reached only after the hide animation started in finish has
        // ended.
        super.finish();
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    protected void onDestroy() {
        // The static reference is dropped before the base teardown, so nothing can reach this
        // destroyed activity through instance.
        instance = null;
        super.onDestroy();
    }
}
