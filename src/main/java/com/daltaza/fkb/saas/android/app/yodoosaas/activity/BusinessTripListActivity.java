/*
 * Lists business-trip bills under four tabs, each backed by its own fragment. The fragments are
 * kept in memory and swapped by hiding and showing them rather than replacing them. initView looks
 * up the empty-state views and creates the four fragments, and initViews sets the texts and adds
 * the tabs. Adding the first tab as selected reaches onTabSelected, which shows the unsubmitted
 * fragment. The public methods setNoDataVisible, startRefreshAnimation and stopRefreshAnimation
 * let other code switch between the empty-state view and the loading spinner. The add button opens
 * the create screen for a new travel application.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.BaseFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.BusinessTripApprovalFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.FinishedTripFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.UnsubmittedTripFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.WaitApprovalTripFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;

/**
 * 公务出差
 */
public class BusinessTripListActivity extends BaseActivity implements TabLayout.OnTabSelectedListener,View.OnClickListener{
    @FieldIndex(index = R.id.ll_refresh)
    private LinearLayout refreshContainer;
    @FieldIndex(index = R.id.image_refresh)
    private ImageView refreshImage;
    @FieldIndex(index = R.id.tablayout)
    private TabLayout tabLayout;

    // none data view
    private View noDataView;
    private TextView promptText;
    private ImageView noDataImage;
    private TextView addPromptText;

    /**
     * Holds the fragment now shown. switchFragment hides this one before showing the next.
     */
    private BaseFragment currentFragment;
    private BaseFragment unsubmittedFragment;   // 未提交
    private BaseFragment waitingApprovalFragment; // 待审核
    private BaseFragment approvedFragment;       // 已审批
    private BaseFragment travelFragment;        // 已出行

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_invoice_activity);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        noDataView = findViewById(R.id.view_none_data);
        promptText = (TextView)findViewById(R.id.tv_prompt);
        noDataImage = (ImageView)findViewById(R.id.img_un_data);
        addPromptText = (TextView)findViewById(R.id.tv_prompt_add);
        removeRestoredFragments(savedInstanceState);
        unsubmittedFragment = new UnsubmittedTripFragment();
        waitingApprovalFragment = new WaitApprovalTripFragment();
        approvedFragment = new BusinessTripApprovalFragment();
        travelFragment = new FinishedTripFragment();
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setTitle(R.string.label_ccsq_port);
        setBackText(R.string.back);
        promptText.setText(R.string.lable_none_trip_record);
        noDataImage.setImageResource(R.drawable.img_data_null);
        addPromptText.setVisibility(View.GONE);
        // The listener is set before any tab is added. Adding the first tab with selected set to
        // true then triggers onTabSelected, which shows the first fragment straight away.
        tabLayout.setOnTabSelectedListener(this);
        tabLayout.addTab(createTab(tabLayout, R.string.btn_unsubmit, 0), true);
        tabLayout.addTab(createTab(tabLayout, R.string.btn_wait_approval, 0), false);
        tabLayout.addTab(createTab(tabLayout, R.string.btn_approved, 0), false);
        tabLayout.addTab(createTab(tabLayout, R.string.lable_have_to_travel, 0), false);
        // Starts loading the default bank card. Nothing in this class uses the result.
        DaltazaApi.getInstance(this).loadDefaultBankCard();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void initListeners(Bundle savedInstanceState) {

    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rl_add_invoice_data:
                Bundle bundle = new Bundle();
                // The create screen reads "editStatus" and gets CREATE mode, so it opens blank
                // rather than editing an existing bill.
                bundle.putSerializable("editStatus", BaseBillCreateActivity.BillMode.CREATE);
                openActivity(TravelApplicationBillCreateActivity.class, bundle);
                break;
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int position = tab.getPosition();
        // Positions 0 to 3 follow the order in which initViews added the tabs. Any other position
        // is ignored.
        switch (position){
            case 0:
                switchFragment(unsubmittedFragment);
                break;
            case 1:
                switchFragment(waitingApprovalFragment);
                break;
            case 2:
                switchFragment(approvedFragment);
                break;
            case 3:
                switchFragment(travelFragment);
                break;
        }
    }

    /**
     * Only a count of exactly 0 shows the empty-state view. Any other value, negative ones
     * included, hides it.
     */
    public void setNoDataVisible(int count){
        if(count==0){
            noDataView.setVisibility(View.VISIBLE);
        }else{
            noDataView.setVisibility(View.GONE);
        }
    }

    private void switchFragment(BaseFragment fragment){
        // Returns early on null, on a fragment already visible, or on the current one. Selecting
        // the same tab again therefore commits no transaction.
        if (fragment == null || fragment.isVisible()||currentFragment == fragment) {
            return;
        }

        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        // A fragment is added only the first time it is shown. After that it is only hidden or
        // shown, so its views and state stay in place between tab switches.
        if (!fragment.isAdded()) {
            transaction.add(R.id.fl_container, fragment);
        }
        if (currentFragment != null)
            transaction.hide(currentFragment);

        transaction.show(fragment).commit();
        // currentFragment is updated only after the commit, so the next switch hides this
        // fragment.
        currentFragment = fragment;
    }
    public void startRefreshAnimation() {
        // The empty-state view is hidden while loading so the two views don't show at once.
        noDataView.setVisibility(View.GONE);
        refreshContainer.setVisibility(View.VISIBLE);
        Animation refreshAnim = AnimationUtils.loadAnimation(this,
                R.anim.rotate_anim);
        // Both branches start the rotation. The else branch first attaches it when the image has
        // no animation yet.
        if (refreshImage.getAnimation() != null) {
            refreshImage.startAnimation(refreshAnim);
        } else {
            refreshImage.setAnimation(refreshAnim);
            refreshImage.startAnimation(refreshAnim);
        }
    }

    public void stopRefreshAnimation() {
        // The rotation is stopped before the container is hidden, so the animation does not keep
        // running on a hidden view.
        refreshImage.clearAnimation();
        refreshContainer.setVisibility(View.GONE);
    }
}
