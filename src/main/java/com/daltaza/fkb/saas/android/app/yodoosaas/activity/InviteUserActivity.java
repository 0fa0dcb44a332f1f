/*
 * Shows one of two invite fragments in a single container under a two-tab TabLayout, where tab 0
 * is contact invite and tab 1 is the other invite. Tab selection calls showFragment, which adds
 * each fragment on its first show, hides the one shown before and records the new one in
 * currentFragment. The second tab is added already selected, so the other-invite fragment is the
 * first one shown. Every permission result is passed on to the contact fragment.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.BaseFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.ContactInviteFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.OtherInviteFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;

/**
 * 邀请新用户页面
 */
public class InviteUserActivity extends BaseActivity implements TabLayout.OnTabSelectedListener{
    private ContactInviteFragment contactFragment;
    private OtherInviteFragment otherFragment;
    /**
     * The fragment showFragment last made visible; it is null until the first tab selection.
     */
    private Fragment currentFragment;


    @FieldIndex(index = R.id.tablayout)
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_user);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Runs before the new fragment instances are created and added below.
        removeRestoredFragments(savedInstanceState);
        setTitle(R.string.title_invite_new_user);
        setLeftText(R.string.back);
        getRightImageView().setVisibility(View.GONE);
        getRightTextView().setVisibility(View.GONE);

        contactFragment=new ContactInviteFragment();
        otherFragment=new OtherInviteFragment();
        // Registered before the tabs are added, so adding the second tab as selected fires
        // onTabSelected and shows otherFragment at start.
        tabLayout.setOnTabSelectedListener(this);
        tabLayout.addTab(createTab(tabLayout,R.string.btn_contact_invite,null,R.color.selector_invite_tab),
                false);
        tabLayout.addTab(createTab(tabLayout,R.string.btn_other_invite,null,R.color.selector_invite_tab),
                true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The contact fragment receives every result whatever the request code, and it must check
        // the code itself.
        if (contactFragment != null) {
            contactFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Value 0 from tab.getPosition() shows the contact invite fragment and 1 shows the other one. Other
     * values change nothing.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int position=tab.getPosition();
        switch (position){
            case 0:
                showFragment(contactFragment);
                break;
            case 1:
                showFragment(otherFragment);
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
     * btn_setting opens SettingActivity; a click on any other view goes back.
     */
    public void onClick(View v){
        switch (v.getId()){
            case R.id.btn_setting:
                openActivity(SettingActivity.class);
                break;
            default:
                goBack();
                break;
        }
    }

    private void showFragment(BaseFragment fragment){
        // Does nothing for a null fragment, one already visible, or the current one, so
        // reselecting the same tab adds no transaction.
        if(fragment!=null&&!fragment.isVisible()&&currentFragment!=fragment){
            FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
            // A fragment is added to fl_container only the first time; later switches just hide
            // and show.
            if(!fragment.isAdded()){
                transaction.add(R.id.fl_container,fragment);
            }
            if(currentFragment!=null){
                transaction.hide(currentFragment);
            }
            transaction.show(fragment).commit();
            currentFragment=fragment;
        }

    }

    @Override
    public void initListener(Bundle savedInstanceState) {

    }

}
