/*
 * Lists the user's travel booking orders in four tabs: pending submission, pending approval,
 * pending booking and finished. Each tab is an UnamortizedFragment2 that gets its status code
 * through a status argument. Selecting a tab swaps fragments in one container by hiding the old
 * one and showing the new one. The finished tab also reveals a row that fetches a Ctrip token when
 * clicked and opens the Ctrip order page in a browser screen. The fragments must be created in
 * initViews before initData gives them arguments and adds the tabs.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.TravelBookApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.BaseFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.UnamortizedFragment2;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.CtripToken;

public class AllTripBookingOrder extends BaseActivity implements TabLayout.OnTabSelectedListener,View.OnClickListener{
    private TabLayout tabLayout;
    private BaseFragment pendingSubmitFragment;
    private BaseFragment pendingApprovalFragment;
    private BaseFragment pendingBookingFragment;
    private BaseFragment finishedFragment;
    /**
     * The fragment now shown in fl_container. showFragment hides it on the next switch, and
     * refreshCurrentFragment refreshes it.
     */
    private BaseFragment currentFragment;
    public int tabIndex = 0;
    private LinearLayout ctripLayout;
    private View noBookingView;
    private TravelBookApi ctripApi;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_travel_booking);
        setTitle(R.string.title_my_trip_booking);
        setLeftButtonText(R.string.back);
        getRightImageButton().setVisibility(View.VISIBLE);
        getRightImageButton().setImageResource(R.drawable.btn_search_bill);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        noBookingView = findViewById(R.id.view_none_booking);
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        ctripLayout = (LinearLayout) findViewById(R.id.llCtripOrders);

        removeRestoredFragments(savedInstanceState);
        pendingSubmitFragment = new UnamortizedFragment2();
        pendingApprovalFragment = new UnamortizedFragment2();
        pendingBookingFragment = new UnamortizedFragment2();
        finishedFragment = new UnamortizedFragment2();
        ctripApi = TravelBookApi.getInstance(this);
    }

    @Override
    public void initListeners(Bundle savedInstanceState) {

    }

    @Override
    public void initData(Bundle savedInstanceState) {

        Bundle bundle1 = new Bundle();
        // The codes match the tab order, from 0 for the first tab to 3 for the finished tab.
        bundle1.putInt("status", OrderStatus.STATUS_PENDING_SUBMISSION.getCode());
        pendingSubmitFragment.setArguments(bundle1);

        Bundle bundle2 = new Bundle();
        bundle2.putInt("status", OrderStatus.STATUS_PENDING_APPROVAL.getCode());
        pendingApprovalFragment.setArguments(bundle2);

        Bundle bundle3 = new Bundle();
        bundle3.putInt("status", OrderStatus.STATUS_PENDING_BOOKING.getCode());
        pendingBookingFragment.setArguments(bundle3);

        Bundle bundle4 = new Bundle();
        bundle4.putInt("status", OrderStatus.STATUS_Finished.getCode());
        finishedFragment.setArguments(bundle4);

        // The listener is set before the tabs are added. Adding the first tab as selected then
        // calls onTabSelected, which shows the pending-submission fragment at once.
        tabLayout.setOnTabSelectedListener(this);
        tabLayout.addTab(createTab(tabLayout, R.string.lable_not_handle, 0), true);
        tabLayout.addTab(createTab(tabLayout, R.string.lable_pending_approval, 0), false);
        tabLayout.addTab(createTab(tabLayout, R.string.lable_pending_booking, 0), false);
        tabLayout.addTab(createTab(tabLayout, R.string.lable_finished, 0), false);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Only the finished tab (position 3) shows the Ctrip orders row; the other three tabs hide
        // it.
        switch (tab.getPosition()) {
            case 0:
                showFragment(pendingSubmitFragment);
                ctripLayout.setVisibility(View.GONE);
                break;
            case 1:
                showFragment(pendingApprovalFragment);
                ctripLayout.setVisibility(View.GONE);
                break;
            case 2:
                showFragment(pendingBookingFragment);
                ctripLayout.setVisibility(View.GONE);
                break;
            case 3:
                showFragment(finishedFragment);
                ctripLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * A size of 0 shows the no-booking view; any other value hides it.
     */
    public void setEmptyVisibility(int size) {
        if (size == 0) {
            noBookingView.setVisibility(View.VISIBLE);
        } else {
            noBookingView.setVisibility(View.GONE);
        }
    }

    private void showFragment(BaseFragment fragment) {
        // Nothing happens for a null fragment, or for one that is already visible or current, so
        // reselecting a tab builds no transaction.
        if (fragment == null || fragment.isVisible() || currentFragment == fragment)
            return;
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // A fragment is added only the first time it is shown. Later switches only hide and show
        // it, so each tab's fragment instance is kept.
        if (!fragment.isAdded()) {
            transaction.add(R.id.fl_container, fragment);
        }
        if (currentFragment != null)
            transaction.hide(currentFragment);
        transaction.show(fragment).commit();
        currentFragment = fragment;
    }

    @Override
    public void onRightIbClick(View view) {
        openActivity(FilterAllTripBookingOrder.class);
    }

    /**
     * Refreshes only when a fragment has been shown and is still visible; otherwise the call does
     * nothing.
     */
    public void refreshCurrentFragment() {
        if (currentFragment != null && currentFragment.isVisible()) {
            currentFragment.refresh();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llCtripOrders:
                // Requests a Ctrip token with a null first argument; the result arrives in
                // ctripCallback.
                ctripApi.getCtripToken(null,ctripCallback);
                break;
        }
    }


    /**
     * On success the token goes to CtripBrowserActivity with MyOrder as the start page. On failure
     * only codes 1102 and 1103 lead anywhere, to TravelNotOpenedActivity; any other code is
     * dropped silently.
     */
    private HttpRequest.HttpCallback<CtripToken> ctripCallback = new HttpRequest.HttpCallback<CtripToken>() {
        @Override
        public void onSuccess(CtripToken data) {
            openCtripBrowser(data);
        }

        private void openCtripBrowser(CtripToken data) {
            Log.i("xmh",data.getAppkey()+"-"+data.getToken());
            Intent intent = new Intent(context, CtripBrowserActivity.class);
            intent.putExtra("CtripToken", data);
            intent.putExtra("InitPage", "MyOrder");
            startActivity(intent);
        }

        @Override
        public void onFailure(int code, String error) {
            // Ctrip booking not available for this account
            if (code == 1102 || code == 1103) {
                Intent intent = new Intent(context, TravelNotOpenedActivity.class);
                startActivity(intent);
            }
        }

    };
    /**
     * Status codes sent to the fragments. Each code equals the position of the tab that uses it.
     */
    public enum OrderStatus {
        STATUS_PENDING_SUBMISSION(0),
        STATUS_PENDING_APPROVAL(1),
        STATUS_PENDING_BOOKING(2),
        STATUS_Finished(3);
        private int code;

        private OrderStatus(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
