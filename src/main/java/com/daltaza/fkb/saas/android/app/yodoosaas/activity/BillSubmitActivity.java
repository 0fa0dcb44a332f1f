/*
 * Shows a screen of bills for one expense type, read from the intent bundle, with tabs that swap
 * fragments inside one container. Every type gets a first tab and an unsubmitted tab. A middle
 * waiting tab is added only for daily expense applications, travel applications and cash
 * repayments. Switching tabs hides the previous fragment and shows the next one. The expense type
 * also picks which create screen opens when a new bill is recorded. The public methods toggle the
 * empty-state view and a spinning refresh indicator.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseBillCreateActivity.BillMode;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.InvoiceMapper.ExpenseType;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.BaseFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.SubmittedBillFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.UnamortizedBillFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.UnsubmittedFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.BillCateDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.WorkSelectDialog;

public class BillSubmitActivity extends BaseActivity implements TabLayout.OnTabSelectedListener, View.OnClickListener,
        WorkSelectDialog.WorkTypeListener {
    @FieldIndex(index = R.id.tablayout)
    private TabLayout tabLayout;
    private BaseFragment unsubmittedFragment;
    private BaseFragment waitFragment;
    private BaseFragment submittedFragment;
    /**
     * Read from the intent in initData and required there: a switch on a null enum throws
     * NullPointerException.
     */
    private ExpenseType billsType;
    private WorkSelectDialog chooseTypeDialog;
    /**
     * The fragment now shown, so that showFragment can hide it before showing the next one; null
     * until the first tab is selected.
     */
    private BaseFragment currentFragment;
    private BillCateDialog billCateDialog;

    @FieldIndex(index = R.id.btn_record)
    private Button btnRecord;

    @FieldIndex(index = R.id.view_none_cost)
    private View noCostView;
    @FieldIndex(index = R.id.tv_prompt)
    private TextView tvPrompt;

    @FieldIndex(index = R.id.ll_refresh)
    private LinearLayout refreshLayout;
    @FieldIndex(index = R.id.image_refresh)
    private ImageView mImageRe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_sumbmit);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        removeRestoredFragments(savedInstanceState);
        // The field names don't match the classes: submittedFragment, shown for tab 0, holds an
        // UnamortizedBillFragment, while waitFragment holds a SubmittedBillFragment.
        submittedFragment = new UnamortizedBillFragment();
        unsubmittedFragment = new UnsubmittedFragment();
        waitFragment = new SubmittedBillFragment();
        billCateDialog = new BillCateDialog(this);


    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.setTitle(getIntentBundle().getInt("bills_type_title"));
        super.setBackText(R.string.back);
        getRightIb().setVisibility(View.GONE);
        getRightIb().setImageResource(R.drawable.btn_search_bill);
        billsType = (ExpenseType) getIntentBundle().getSerializable("bills_type");
        btnRecord.setVisibility(View.GONE);
        tvPrompt.setText(R.string.lable_none_bill);
        // Only the first tab is added as selected, so the screen always opens on tab 0.
        boolean selectedFirst = true;
        // The listener must be set before the tabs are added, because adding a tab with selected
        // true fires onTabSelected, which shows submittedFragment at once; the fragments built in
        // initView must already exist by then.
        tabLayout.setOnTabSelectedListener(this);
        tabLayout.addTab(createTab(tabLayout, R.string.btn_submited, R.drawable.selector_submited), selectedFirst);
        // Only these three types get a middle tab. For example, CASH_ADVANCE ends up with two
        // tabs, where position 1 is the unsubmitted tab.
        switch (billsType) {
            case DAILY_EXPENSES_APPLICATION:
                tabLayout.addTab(createTab(tabLayout, R.string.label_wait_expense, R.drawable.selector_wait_submited), !selectedFirst);
                break;
            case TRAVEL_APPLICATION:
                tabLayout.addTab(createTab(tabLayout, R.string.label_wait_expense, R.drawable.selector_wait_submited), !selectedFirst);
                break;
            case CASH_REPAYMENT:
                tabLayout.addTab(createTab(tabLayout, R.string.lable_wait_repayment, R.drawable.selector_wait_submited), !selectedFirst);
                break;
        }
        tabLayout.addTab(createTab(tabLayout, R.string.btn_unsubmit, R.drawable.selector_unsubmited), !selectedFirst);
        DaltazaApi.getInstance(this).loadDefaultBankCard();
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
    }

    @Override
    public void onRightIbClick(View v) {
        super.onRightIbClick(v);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Positions depend on how many tabs initData added. With three tabs, 1 is waiting and 2 is
        // unsubmitted. With two tabs, 1 is unsubmitted and 2 never occurs.
        switch (tab.getPosition()) {
            case 0:
                showFragment(submittedFragment);
                break;
            case 1:
                // This type list must match the one in initData, or position 1 would show the
                // wrong fragment.
                switch (billsType) {
                    case DAILY_EXPENSES_APPLICATION:
                    case TRAVEL_APPLICATION:
                    case CASH_REPAYMENT:
                        showFragment(waitFragment);
                        break;
                    default:
                        showFragment(unsubmittedFragment);
                        break;
                }
                break;
            case 2:
                showFragment(unsubmittedFragment);
                break;
            default:
                break;
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onClick(View v) {
        // Both ids create a bill of this screen's own type; other clicks are ignored.
        switch (v.getId()) {
            case R.id.rl_submit_bill:
            case R.id.btn_record://记一笔
                createBill(billsType);
                break;
        }
    }


    /**
     * Only 0 shows the empty view; any other value, negative included, hides it.
     */
    public void setNoCostViewVisible(int hasBill) {
        if (hasBill == 0) {
            noCostView.setVisibility(View.VISIBLE);
        } else {
            noCostView.setVisibility(View.GONE);
        }
    }

    private void showFragment(BaseFragment fragment) {
        // Returning early avoids adding the same fragment twice or committing a transaction that
        // changes nothing.
        if (fragment == null || fragment.isVisible() || currentFragment == fragment) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        // A fragment is added only once. Later switches just hide and show it, so its views and
        // loaded data survive tab changes.
        if (!fragment.isAdded()) {
            transaction.add(R.id.fl_container, fragment);
        }
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        // commit schedules the transaction rather than running it at once, so currentFragment is
        // set right away to keep the next call hiding the right fragment.
        transaction.show(fragment).commit();
        currentFragment = fragment;
    }

    /**
     * Each type opens its create screen with editStatus set to CREATE. DAILY_TRAVEL instead shows
     * a picker whose choice comes back in onTypeSelected. Types not listed here do nothing.
     */
    private void createBill(ExpenseType billType) {
        switch (billType) {

            case TRAVEL_EXPENSES_CLAIM:
                //差旅费用报销单
                Bundle bundle = new Bundle();
                bundle.putSerializable("editStatus", BillMode.CREATE);
                openActivity(TravelExpensesClaimBillCreateActivity.class, bundle);
                break;
            case DAILY_EXPENSES_CLAIM:
                //日常费用报销单
                Bundle dailyExpensesBundle = new Bundle();
                dailyExpensesBundle.putSerializable("editStatus", BillMode.CREATE);
                openActivity(DailyExpensesClaimBillCreateActivity.class, dailyExpensesBundle);
                break;
            case DAILY_EXPENSES_APPLICATION:
                //日常费用申请单
                Bundle dailyExpensesAppBundle = new Bundle();
                dailyExpensesAppBundle.putSerializable("editStatus", BillMode.CREATE);
                openActivity(DailyExpensesApplicationBillCreateActivity.class, dailyExpensesAppBundle);
                break;
            case TRAVEL_APPLICATION:
                // 差旅费用申请单
                Bundle travelBundle = new Bundle();
                travelBundle.putSerializable("editStatus", BillMode.CREATE);
                openActivity(TravelApplicationBillCreateActivity.class, travelBundle);
                break;
            case DAILY_TRAVEL:
                //出差申请
                if (chooseTypeDialog == null) {
                    // The dialog is built once and reused. The listener is set again on every
                    // show.
                    chooseTypeDialog = new WorkSelectDialog(this, 2);
                }
                chooseTypeDialog.setListener(this);
                chooseTypeDialog.show();
                break;
            case CASH_ADVANCE:
                //现金借款单
                Bundle cashAdvanceBills = new Bundle();
                cashAdvanceBills.putSerializable("editStatus", BillMode.CREATE);
                openActivity(CashAdvanceBillCreateActivity.class, cashAdvanceBills);
                break;
            case CASH_REPAYMENT:
                //现金还款单
                Bundle cashRePaymentBills = new Bundle();
                cashRePaymentBills.putSerializable("editStatus", BillMode.CREATE);
                openActivity(CashAdvanceBillCreateActivity.class, cashRePaymentBills);
                break;
            case ADVANCE_REPAYMENT:
                //个人先行还款单
                Bundle advanceRePaymentBills = new Bundle();
                advanceRePaymentBills.putSerializable("editStatus", BillMode.CREATE);
                openActivity(AdvanceRepaymentBillCreateActivity.class, advanceRePaymentBills);
                break;
        }
    }

    @Override
    public void onTypeSelected(int type) {
        Bundle bundle = new Bundle();
        switch (type) {
            case 1:
                bundle.putSerializable("editStatus", BillMode.CREATE);
                openActivity(TravelExpensesClaimBillCreateActivity.class, bundle);
                break;
            case 2:
                bundle.putSerializable("editStatus", BillMode.CREATE);
                openActivity(DailyExpensesClaimBillCreateActivity.class, bundle);
                break;

            case 6:
                bundle.putSerializable("editStatus", BillMode.CREATE);
                openActivity(CashAdvanceBillCreateActivity.class, bundle);
                break;
            case 7:
                bundle.putSerializable("editStatus", BillMode.CREATE);
                openActivity(AdvanceRepaymentBillCreateActivity.class, bundle);
                break;
        }
    }

    /**
     * Hides the empty view so it does not overlap the spinner. The caller decides afterwards,
     * through setNoCostViewVisible, whether to show it again.
     */
    public void startRefreshAnimation() {
        noCostView.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
        // A new animation is loaded on every call, so repeated calls restart the spin from the
        // start rather than stacking.
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
        // Both branches start the newly loaded animation, replacing any one already on the image.
        if (mImageRe.getAnimation() != null) {
            mImageRe.startAnimation(operatingAnim);
        } else {
            mImageRe.setAnimation(operatingAnim);
            mImageRe.startAnimation(operatingAnim);
        }
    }

    /**
     * Clearing the animation stops the spin. The empty view stays hidden until
     * setNoCostViewVisible is called.
     */
    public void stopRefreshAnimation() {
        mImageRe.clearAnimation();
        refreshLayout.setVisibility(View.GONE);

    }
}
