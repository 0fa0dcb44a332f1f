/*
 * Lists the user's leave requests in two tabs, approved and not yet approved. An
 * UnamortizedFragment and an UnsubmitedLeaveFragment back the tabs and share one container. The
 * screen reuses the overtime list layout and relabels its texts for leave. Clicking the record
 * button or the submit row opens CreateAskforleaveActivity in create mode under request 4101. The
 * fragments can toggle the empty view and a spinning refresh indicator.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.app.Activity;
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
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.InvoiceMapper;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.BaseFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.UnamortizedFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.UnsubmitedLeaveFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;

public class AskforleaveActivity extends BaseActivity implements TabLayout.OnTabSelectedListener,View.OnClickListener {
    private BaseFragment currentFragment;
    private BaseFragment approvedFragment;
    private BaseFragment unapprovedFragment;
    @FieldIndex(index = R.id.tablayout)
    private TabLayout tabLayout;
    @FieldIndex(index = R.id.view_none_cost)
    private View noCostView;
    @FieldIndex(index = R.id.btn_record)
    private Button recordButton;
    @FieldIndex(index = R.id.tv_prompt)
    private TextView promptText;
    @FieldIndex(index = R.id.tv_add_lable)
    private TextView addLabel;
    @FieldIndex(index = R.id.ll_refresh)
    private LinearLayout refreshLayout;
    @FieldIndex(index = R.id.image_refresh)
    private ImageView refreshImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is the overtime list's; the annotated fields above carry its view ids.
        setContentView(R.layout.activity_workovertime_list);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        removeRestoredFragments(savedInstanceState);
        // Neither fragment gets arguments, so which list each one shows depends only on the
        // fragment class.
        approvedFragment = new UnamortizedFragment();
        unapprovedFragment = new UnsubmitedLeaveFragment();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.setTitle(R.string.lable_askforleave_title);
        super.setLeftButtonText(R.string.back);
        // The record button stays hidden, and the empty-state prompt and the add label are set to
        // the leave texts.
        recordButton.setVisibility(View.GONE);
        promptText.setText(R.string.lable_none_askforleave);
        addLabel.setText(R.string.lable_submit_askforleave);
        // The listener is set before the tabs are added. Adding the first tab as selected then
        // runs onTabSelected and shows the approved list.
        tabLayout.setOnTabSelectedListener(this);
        tabLayout.addTab(createTab(tabLayout, R.string.btn_approved, R.drawable.selector_submited), true);
        tabLayout.addTab(createTab(tabLayout, R.string.lable_un_approval, R.drawable.selector_unsubmited), false);
    }

    @Override
    public void initListeners(Bundle savedInstanceState) {

    }

    /**
     * Only defers to BaseActivity; no search screen is opened here.
     */
    @Override
    public void onRightIbClick(View v) {
        super.onRightIbClick(v);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        switch (tab.getPosition()) {
            case 0:
                showFragment(approvedFragment);
                break;
            case 1:
                showFragment(unapprovedFragment);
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
        // Both ids start the same create flow with aflStatus CREATE. 4101 is the request code that
        // onActivityResult checks for.
        switch (v.getId()) {
            case R.id.btn_record:
            case R.id.rl_submit_workovertime:
                Bundle startBundle = new Bundle();
                startBundle.putSerializable("aflStatus", InvoiceMapper.FormOperation.CREATE);
                openActivityForResult(CreateAskforleaveActivity.class, startBundle, 4101);
                break;
        }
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
        // A null, visible or already current fragment is ignored. A fragment is added when first
        // shown and afterwards only hidden or shown.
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 4101) {
                if (currentFragment != null && currentFragment.isVisible()) {
                }
            }
        }
    }
    /**
     * Hides the empty view, shows the refresh row and starts a newly loaded rotate animation.
     * setAnimation runs only when the image has no animation attached.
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
        // Clears the animation before the row is hidden, so none keeps running on the hidden
        // image.
        refreshImage.clearAnimation();
        refreshLayout.setVisibility(View.GONE);
    }
}
