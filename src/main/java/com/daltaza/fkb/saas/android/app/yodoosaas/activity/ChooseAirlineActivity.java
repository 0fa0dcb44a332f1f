/*
 * Airline picker with domestic and international tabs. Each tab is an AirlineListFragment placed
 * in fl_container, and the "status" argument tells them apart. initView creates the fragments, and
 * initData sets their arguments and then calls onClick with the domestic tab to show it first.
 * switchFragment adds a fragment on first use and afterwards only hides and shows fragments,
 * tracking currentFragment and the selected tab view; onClick also moves the left or right
 * indicator.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.base.view.ClearEditText;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.AirlineListFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.BaseFragment;

/**
 * 选择航空公司
 */
public class ChooseAirlineActivity extends BaseActivity implements View.OnClickListener {
    private TextView chinaTab;
    private TextView internationalTab;
    public ClearEditText searchEdit;
    private BaseFragment chinaFragment;
    private BaseFragment internationalFragment;
    private BaseFragment currentFragment;
    private View lastSelectedView;
    private View leftView;
    private View rightView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_airline);
        setTitle(R.string.title_choose_airline);
        setLeftText(R.string.back);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_china:
                // The indicator is updated even when switchFragment does nothing, which leaves the
                // visibility unchanged.
                switchFragment(chinaFragment, v);
                leftView.setVisibility(View.VISIBLE);
                rightView.setVisibility(View.INVISIBLE);
                break;
            case R.id.tv_international:
                switchFragment(internationalFragment, v);
                rightView.setVisibility(View.VISIBLE);
                leftView.setVisibility(View.INVISIBLE);
                break;
        }
    }

    private void switchFragment(BaseFragment baseFragment, View v) {
        // Does nothing when the target is null, already visible or already current, so repeated
        // taps on one tab start no transaction.
        if (baseFragment != null && !baseFragment.isVisible() && currentFragment != baseFragment) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Each fragment is added only once. Later switches reuse the same instance, which
            // keeps its list state.
            if (!baseFragment.isAdded()) {
                fragmentTransaction.add(R.id.fl_container, baseFragment);
            }
            // The previous fragment is hidden, not removed, so switching back does not reload it.
            if (currentFragment != null) {
                fragmentTransaction.hide(currentFragment);
            }
            fragmentTransaction.show(baseFragment).commit();
            currentFragment = baseFragment;
            if (lastSelectedView != null) {
                lastSelectedView.setSelected(false);
            }
            v.setSelected(true);
            lastSelectedView = v;
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        removeRestoredFragments(savedInstanceState);
        chinaTab = (TextView) findViewById(R.id.tv_china);
        internationalTab = (TextView) findViewById(R.id.tv_international);
        searchEdit = (ClearEditText) findViewById(R.id.et_search);
        leftView = findViewById(R.id.viewLeft);
        rightView = findViewById(R.id.viewRight);
        // Both tabs use the same fragment class. The "status" argument set in initData tells them
        // apart.
        chinaFragment = new AirlineListFragment();
        internationalFragment = new AirlineListFragment();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle bundleChina = new Bundle();
        bundleChina.putInt("status", AirlineStatus.STATUS_China.getCode());
        // Arguments are attached before the initial onClick adds the fragment, because they cannot
        // be changed once the fragment's state has been saved.
        chinaFragment.setArguments(bundleChina);
        Bundle bundleInternational = new Bundle();
        bundleInternational.putInt("status", AirlineStatus.STATUS_International.getCode());
        internationalFragment.setArguments(bundleInternational);
        // Passing the tab view runs the initial selection through the same path as a tap:
        // fragment, selected state and indicator.
        onClick(chinaTab);

    }

    @Override
    public void initListener(Bundle savedInstanceState) {

    }

    /**
     * These codes are the int values stored under "status" in each fragment's arguments.
     */
    public enum AirlineStatus {
        STATUS_China(0),
        STATUS_International(1);

        private int code;

        private AirlineStatus(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
