/*
 * Shows two GeneralApprovalFragment tabs for approval requests. initData builds one fragment per
 * status and registers the tab listener before adding the tabs, so adding the first tab as
 * selected already runs onTabSelected. onTabSelected adds a fragment to fl_container the first
 * time it is chosen and afterwards only hides and shows fragments. Each tab therefore keeps its
 * loaded list while the other one is on screen, and updateCount only switches the empty view.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.BaseFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.GeneralApprovalFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;

/**
 * Leave and overtime requests to approve (general approvals), in two tabs: waiting for me and
 * already handled. Each tab is a GeneralApprovalFragment with its ApprovalStatus as argument
 * "status"; the fragment on screen reports its row count through updateCount.
 */
public class GeneralApprovalActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {

    @FieldIndex(index = R.id.tablayout)
    private TabLayout tabLayout;
    @FieldIndex(index = R.id.view_none_cost)
    private View noCostView;
    @FieldIndex(index = R.id.btn_record)
    private Button recordButton;
    @FieldIndex(index = R.id.tv_prompt)
    private TextView promptText;
    @FieldIndex(index = R.id.ll_refresh)
    private View refreshLayout;
    /**
     * Index i is both the tab position and statuses[i] in initData.
     */
    private final BaseFragment[] fragments = new BaseFragment[2];
    private BaseFragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approval);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle(R.string.lable_general_approval);
        setLeftButtonText(R.string.back);
        // activity_approval holds these views, which this screen does not use, so they are hidden.
        noCostView.setVisibility(View.GONE);
        recordButton.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);
        promptText.setText(R.string.lable_none_approval);
        removeRestoredFragments(savedInstanceState);
        ApprovalStatus[] statuses = {ApprovalStatus.STATUS_UN_APPROVAL, ApprovalStatus.STATUS_APPROVED};
        for (int i = 0; i < fragments.length; i++) {
            Bundle args = new Bundle();
            args.putSerializable("status", statuses[i]);
            fragments[i] = new GeneralApprovalFragment();
            fragments[i].setArguments(args);
        }
        // Must come before addTab: adding the first tab with selected true fires onTabSelected for
        // position 0, which shows the first fragment.
        tabLayout.setOnTabSelectedListener(this);
        tabLayout.addTab(createTab(tabLayout, R.string.btn_wait_approval, R.drawable.selector_wait_approval), true);
        tabLayout.addTab(createTab(tabLayout, R.string.btn_approved, R.drawable.selector_submited), false);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        BaseFragment fragment = fragments[tab.getPosition()];
        // Selecting the tab already on screen changes nothing.
        if (fragment == currentFragment) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A fragment is added once; after that hide and show keep its state.
        if (!fragment.isAdded()) {
            transaction.add(R.id.fl_container, fragment);
        }
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        transaction.show(fragment).commit();
        currentFragment = fragment;
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    /** The number of requests in the list on screen: none shows the empty view. */
    public void updateCount(int count) {
        // The count itself is not shown; only zero against non-zero matters.
        noCostView.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
    }

    /** The list a tab shows; the code is the applyStatus sent with ApprovalApi.queryApprovals. */
    public enum ApprovalStatus {
        /**
         * Codes 0 and 1 are what getStatusCode hands to the query.
         */
        STATUS_UN_APPROVAL(0),
        STATUS_APPROVED(1);
        private final int statusCode;

        ApprovalStatus(int statusCode) {
            this.statusCode = statusCode;
        }

        public int getStatusCode() {
            return statusCode;
        }
    }
}
