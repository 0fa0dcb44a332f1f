/*
 * Shows bills in three tabs: awaiting the user's approval, already approved, and sent to the user
 * for information. Each tab is an ApprovalFragment that gets its ApprovalStatus under a status
 * argument. Switching tabs sets the title, hides the old fragment and shows the new one in a
 * shared container. The search button opens BillFilterActivity. The filter it returns is kept,
 * offered to the fragments through getFilterBundle, and the current fragment is refreshed. The
 * fragments can also drive the empty-list view and a spinning refresh indicator.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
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
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.ApprovalFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.BaseFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;

public class ApprovalActivity extends BaseActivity implements TabLayout.OnTabSelectedListener,View.OnClickListener{

    @FieldIndex(index = R.id.tablayout)
    private TabLayout tabLayout;
    private BaseFragment waitApprovalFragment;
    private BaseFragment approvedFragment;
    private BaseFragment informFragment;
    private BaseFragment currentFragment;
    @FieldIndex(index = R.id.view_none_cost)
    private View noCostView;
    @FieldIndex(index = R.id.btn_record)
    private Button recordButton;
    @FieldIndex(index = R.id.tv_prompt)
    private TextView promptText;
    @FieldIndex(index = R.id.ll_refresh)
    private LinearLayout refreshLayout;
    @FieldIndex(index = R.id.image_refresh)
    private ImageView refreshImage;
    /**
     * Null until BillFilterActivity first returns data for request 4099. After that it holds the
     * last filter bundle returned, or null if that result carried none.
     */
    private Bundle filterBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approval);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {

        removeRestoredFragments(savedInstanceState);
        waitApprovalFragment = new ApprovalFragment();
        approvedFragment = new ApprovalFragment();
        informFragment = new ApprovalFragment();
    }

    @Override
    public void initListeners(Bundle savedInstanceState) {

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setLeftButtonText(R.string.back);
        getRightImageButton().setVisibility(View.VISIBLE);
        getRightImageButton().setImageResource(R.drawable.z_approval_search);
        // The empty view starts hidden. Its record button is never shown here, and the prompt is
        // set to the no-approval message.
        noCostView.setVisibility(View.GONE);
        recordButton.setVisibility(View.GONE);
        promptText.setText(R.string.lable_none_approval);

        Bundle bundle1 = new Bundle();
        // The status is stored as the enum object itself, not as its int code.
        bundle1.putSerializable("status", ApprovalStatus.STATUS_WAIT_APPROVAL);
        waitApprovalFragment.setArguments(bundle1);

        Bundle bundle2 = new Bundle();
        bundle2.putSerializable("status", ApprovalStatus.STATUS_APPROVED);
        approvedFragment.setArguments(bundle2);

        Bundle bundle3 = new Bundle();
        bundle3.putSerializable("status", ApprovalStatus.STATUS_INFORM);
        informFragment.setArguments(bundle3);

        // The listener is set before the tabs are added. Adding the first tab as selected then
        // runs onTabSelected, which sets the title and shows the waiting-approval fragment. This
        // means currentFragment is set before any filter result can arrive.
        tabLayout.setOnTabSelectedListener(this);

        tabLayout.addTab(createTab(tabLayout, R.string.btn_wait_approval, R.drawable.selector_wait_approval), true);
        tabLayout.addTab(createTab(tabLayout, R.string.btn_approved, R.drawable.selector_submited), false);
        tabLayout.addTab(createTab(tabLayout, R.string.btn_inform, R.drawable.selector_inform), false);

    }

    @Override
    public void onRightIbClick(View v) {
        super.onRightIbClick(v);
        // 4099 must match the check in onActivityResult. filterBundle is passed along; before a
        // filter has been returned once an empty one goes, so the filter screen sets its defaults.
        openActivityForResult(BillFilterActivity.class,filterBundle == null ? new Bundle() : filterBundle,4099);
        overridePendingTransition(R.anim.right_in,R.anim.left_out);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        switch (tab.getPosition()) {
            case 0:
                setTitle(R.string.lable_bill_approval);
                showFragment(waitApprovalFragment);
                break;
            case 1:
                setTitle(R.string.btn_approved);
                showFragment(approvedFragment);
                break;
            case 2:
                setTitle(R.string.btn_inform);
                showFragment(informFragment);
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
     * A size of 0 shows the empty view; any other size hides it.
     */
    public void setNoCostVisibility(int size) {
        if (size == 0) {
            noCostView.setVisibility(View.VISIBLE);
        } else {
            noCostView.setVisibility(View.GONE);
        }
    }

    private void showFragment(BaseFragment fragment) {
        // A null, visible or already current fragment is ignored. A new fragment is added once and
        // afterwards only shown and hidden.
        if (fragment == null || fragment.isVisible() || currentFragment == fragment)
            return;
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (!fragment.isAdded()) {
            transaction.add(R.id.fl_container, fragment);
        }
        if (currentFragment != null)
            transaction.hide(currentFragment);
        transaction.show(fragment).commit();
        currentFragment = fragment;
    }

    @Override
    public void onClick(View v) {

    }
    /**
     * Status values handed to the fragments. STATUS_SUBMITED (-1) is not used by any tab here.
     */
    public enum ApprovalStatus {
        STATUS_SUBMITED(-1),
        STATUS_WAIT_APPROVAL(0),
        STATUS_APPROVED(1),
        STATUS_INFORM(2);
        private int code;
        private ApprovalStatus(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no intent keeps the previous filter and skips the refresh.
        if (data == null) {
            return;
        }
        // resultCode is not checked. Any intent returned for 4099 replaces filterBundle, with null
        // if it lacks an intent_bundle extra, and the current fragment refreshes to pick up the
        // change.
        if (requestCode == 4099 && data != null) {
            filterBundle = data.getBundleExtra("intent_bundle");
            currentFragment.refresh();
        }
    }
    public Bundle getFilterBundle(){
        return filterBundle;
    }
    /**
     * Hides the empty view and shows the refresh row with a newly loaded rotate animation.
     * setAnimation runs only when the image has no animation attached, and the new animation is
     * started either way.
     */
    public void showRefreshAnimation() {
        noCostView.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
        if (refreshImage.getAnimation() != null) {
            refreshImage.startAnimation(animation);
        } else {
            refreshImage.setAnimation(animation);
            refreshImage.startAnimation(animation);
        }
    }

    /**
     * 隐藏刷新图片动画
     */
    public void hideRefreshAnimation() {
        // The animation is stopped before the row is hidden, so none keeps running on the hidden
        // image.
        refreshImage.clearAnimation();
        refreshLayout.setVisibility(View.GONE);
    }
}
