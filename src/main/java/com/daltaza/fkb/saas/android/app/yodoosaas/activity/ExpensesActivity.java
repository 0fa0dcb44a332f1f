package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.base.BaseConfig;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.CostCateManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.ExpensesStandardCache;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.CostCate;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ExpensesList;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ExpensesStandard;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.AmortizedFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.BaseFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.UnamortizedFragment3;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.DrawableUtil;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.CostCateDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.SelectListMenu;

import java.util.List;

/**
 * My expense records (费用记录), in two tabs: the records not yet used in a claim, which can be
 * opened, edited, deleted or picked for a claim, and those already claimed (read-only). "Record"
 * starts a new record of a chosen category. {@link #monthFilter}, when set, limits both lists
 * to one month (yyyyMM).
 */
public class ExpensesActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,
        CostCateDialog.CostCateListener, HttpRequest.HttpCallback<List<ExpensesStandard>>,
        SelectListMenu.OnMenuItemSelectedListener {

    /** The status a record list is queried with: 0 not yet claimed, 1 claimed. */
    public enum ExpenseStatusFilter {
        Unamortized(0), Amortized(1);

        private final int code;

        ExpenseStatusFilter(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /** The month shown (yyyyMM), or null for all. */
    public String monthFilter;

    // Looked up by hand: @FieldIndex binds the fields of the concrete class only, and
    // FilterCostRecordActivity extends this screen.
    private RadioGroup tabGroup;
    private TextView countText;
    private Button recordButton;
    private Button reimburseButton;

    private UnamortizedFragment3 unamortizedFragment;
    private AmortizedFragment amortizedFragment;
    private BaseFragment currentFragment;
    private CostCateDialog costCateDialog;
    private SelectListMenu claimMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expenses);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        removeRestoredFragments(savedInstanceState);
        super.initView(savedInstanceState);
        tabGroup = (RadioGroup) findViewById(R.id.rg_expenses);
        countText = (TextView) findViewById(R.id.tv_count);
        recordButton = (Button) findViewById(R.id.btn_record);
        reimburseButton = (Button) findViewById(R.id.btn_reimburse);
        setTitle(R.string.title_expenses_record);
        getTitleView().setCompoundDrawables(null, null, DrawableUtil.getDrawable(context, R.drawable.draw_arrows_down), null);
        unamortizedFragment = new UnamortizedFragment3();
        amortizedFragment = new AmortizedFragment();
        costCateDialog = new CostCateDialog(this);
        claimMenu = new SelectListMenu(this);
        claimMenu.setItems(R.array.expense_claim_types);
        claimMenu.setMenuPosition(SelectListMenu.MenuPosition.CENTER);
        showFragment(unamortizedFragment);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        tabGroup.setOnCheckedChangeListener(this);
        recordButton.setOnClickListener(this);
        reimburseButton.setOnClickListener(this);
        costCateDialog.setListener(this);
        claimMenu.setOnMenuItemSelectedListener(this);
    }

    private void showFragment(BaseFragment fragment) {
        if (fragment == currentFragment) {
            return;
        }
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            t.hide(currentFragment);
        }
        if (fragment.isAdded()) {
            t.show(fragment);
        } else {
            t.add(R.id.fl_container, fragment);
        }
        t.commit();
        currentFragment = fragment;
        // Picking for a claim is possible on the first tab only.
        setSelectMode(false);
    }

    /** The title opens the records of one month; there the title picks the month. */
    @Override
    public void onTitleClick(View v) {
        super.onTitleClick(v);
        if (monthFilter == null) {
            openActivity(FilterCostRecordActivity.class);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        showFragment(checkedId == R.id.rb_amortized ? amortizedFragment : unamortizedFragment);
    }

    /** Reloads the list shown, e.g. after a record was saved or the month changed. */
    public void refreshList() {
        if (currentFragment != null) {
            currentFragment.refresh();
        }
    }

    public void startLoading() {
        showLoading();
    }

    public void stopLoading() {
        hideLoading();
    }

    /** Shows how many records the list holds. */
    public void updateCount(int count) {
        countText.setText(getString(R.string.lable_expenses_count, count));
    }

    public void updateTitleCount(int count) {
        updateCount(count);
    }

    /** With records picked, the claim button replaces the record button. */
    public void setSelectMode(boolean hasSelected) {
        reimburseButton.setVisibility(hasSelected ? View.VISIBLE : View.GONE);
        recordButton.setVisibility(hasSelected ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_record:
                // The categories shown depend on the company's expense standards.
                if (ExpensesStandardCache.getInstance(this).getBillStandards().size() == 0) {
                    showProgress(context).show();
                }
                ExpensesStandardCache.getInstance(this).loadExpensesStandards(this);
                break;
            case R.id.btn_reimburse:
                claimMenu.show();
                break;
        }
    }

    @Override
    public void onSuccess(List<ExpensesStandard> standards) {
        dismissProgress();
        if (!costCateDialog.isShowing()) {
            costCateDialog.show();
        }
    }

    @Override
    public void onFailure(int code, String message) {
        dismissProgress();
        if (code == 1004) {
            showToast(R.string.toast_unopen_expenses);
        } else {
            String error = BaseConfig.ErrorMessages.getMessage(code);
            showToast(error != null ? error : message);
        }
    }

    @Override
    public void onCostCateSelected(CostCateManager.CostType costType, int position, CostCate cate) {
        // The full list answers no category when none has a standard.
        if (cate == null) {
            showToast(R.string.toast_unopen_expenses);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("title", cate.getName());
        bundle.putSerializable("costType", costType);
        openActivityForResult(CreateCostActivity.class, bundle, 4094);
    }

    /** Opens a travel (0) or daily (1) expense claim holding the picked records. */
    @Override
    public void onMenuItemSelected(SelectListMenu menu, int pos) {
        List<ExpensesList> picked = unamortizedFragment.getExpenses();
        Bundle bundle = new Bundle();
        bundle.putSerializable("editStatus", BaseBillCreateActivity.BillMode.CREATE);
        bundle.putString("expenses_list", JsonUtils.toJson(picked));
        openActivity(pos == 0 ? TravelExpensesClaimBillCreateActivity.class : DailyExpensesClaimBillCreateActivity.class, bundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The full category list (4093) answers through the dialog.
        costCateDialog.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4094 && resultCode == RESULT_OK) {
            refreshList();
        }
    }
}
