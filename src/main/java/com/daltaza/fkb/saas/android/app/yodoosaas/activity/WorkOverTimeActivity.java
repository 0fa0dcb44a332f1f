/*
 * Shows overtime records in two tabs. Each tab is backed by a fragment that is created once and
 * then shown or hidden inside R.id.fl_container, tagged by its class name. On restore, initView
 * removes fragments still held under those tags before making new instances. initData adds the
 * first tab as selected, and onTabSelected then puts the approved fragment on screen. The empty
 * view and the refresh row are toggled through public methods that other code can call.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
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
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.UnamortizedFragment4;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.UnsubmittedFragment2;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;

public class WorkOverTimeActivity extends BaseActivity implements TabLayout.OnTabSelectedListener, View.OnClickListener {

    @FieldIndex(index = R.id.view_none_cost)
    private View emptyView;
    @FieldIndex(index = R.id.btn_record)
    private Button recordButton;
    @FieldIndex(index = R.id.tv_prompt)
    private TextView promptText;
    @FieldIndex(index = R.id.tablayout)
    private TabLayout tabLayout;

    /**
     * The fragment now on screen; switchFragment hides it before showing another.
     */
    private BaseFragment currentFragment;
    private BaseFragment approvedFragment; //已审核
    private BaseFragment unapprovedFragment; //待审核

    @FieldIndex(index = R.id.ll_refresh)
    private LinearLayout refreshLayout;
    @FieldIndex(index = R.id.image_refresh)
    private ImageView refreshIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workovertime_list);
    }

    @Override
    public void initView(Bundle savedInstanceState) {

        // After a restore the fragment manager may still hold fragments under these class-name
        // tags. Removing them keeps the old copies out of the container alongside the new
        // instances.
        if (savedInstanceState != null) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            for (String tag : new String[]{UnamortizedFragment4.class.getName(), UnsubmittedFragment2.class.getName()}) {
                Fragment old = manager.findFragmentByTag(tag);
                if (old != null) {
                    transaction.remove(old);
                }
            }
            transaction.commit();
        }

        approvedFragment = new UnamortizedFragment4();
        unapprovedFragment = new UnsubmittedFragment2();

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.setTitle(R.string.lable_workovertime_title);
        super.setBackText(R.string.back);

        recordButton.setVisibility(View.GONE);
        promptText.setText(R.string.lable_none_overtime);

        // The listener is set before the tabs are added, so adding the first tab as selected calls
        // onTabSelected and shows approvedFragment.
        tabLayout.setOnTabSelectedListener(this);
        tabLayout.addTab(createTab(tabLayout, R.string.btn_approved,  R.drawable.selector_submited),true);
        tabLayout.addTab(createTab(tabLayout, R.string.lable_un_approval, R.drawable.selector_unsubmited),false);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
    }

    @Override
    public void onRightIbClick(View v) {
        super.onRightIbClick(v);
    }

    /**
     * Position 0 shows approvedFragment and 1 shows unapprovedFragment; other positions do
     * nothing.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        switch (tab.getPosition()) {
            case 0:
                switchFragment(approvedFragment);
                break;
            case 1:
                switchFragment(unapprovedFragment);
                break;
        }
    }

    /**
     * Both the record button id and the submit row id open CreateWorkOTActivity in CREATE mode.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_record:
            case R.id.rl_submit_workovertime:
                Bundle extra = new Bundle();
                extra.putSerializable("wotStatus", InvoiceMapper.OperationType.CREATE);
                openActivity(CreateWorkOTActivity.class, extra);

                break;
        }
    }

    /**
     * The empty view is visible only when count is exactly 0.
     */
    public void setEmptyVisible(int count) {

        if(count==0){
            emptyView.setVisibility(View.VISIBLE);
        }else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns early for null, for an already visible fragment, or for the current one. Otherwise
     * it adds the fragment on first use under its class-name tag, hides the current fragment,
     * shows the new one and commits. Hiding rather than replacing keeps each fragment alive across
     * tab switches.
     */
    private void switchFragment(BaseFragment fragment) {

        if (fragment == null || fragment.isVisible() || currentFragment == fragment) {
            return;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!fragment.isAdded()) {
            transaction.add(R.id.fl_container, fragment, fragment.getClass().getName());
        }

        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        transaction.show(fragment).commit();

        currentFragment = fragment;
    }

    /**
     * Hides the empty view while the refresh row shows. A new rotate animation is loaded on every
     * call and started in both branches.
     */
    public void startRefreshAnimation() {
        emptyView.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
        final Animation rotate = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
        if (refreshIcon.getAnimation() != null) {
            refreshIcon.startAnimation(rotate);
        } else {
            refreshIcon.setAnimation(rotate);
            refreshIcon.startAnimation(rotate);
        }
    }

    /**
     * Clears the rotation and hides the refresh row; emptyView stays hidden until setEmptyVisible
     * is called.
     */
    public void stopRefreshAnimation() {
        refreshIcon.clearAnimation();
        refreshLayout.setVisibility(View.GONE);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
