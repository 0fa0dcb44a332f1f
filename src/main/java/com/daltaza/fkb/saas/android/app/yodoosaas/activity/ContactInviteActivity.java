/*
 * Hosts the contact invite fragment under a single tab. initViews clears fragments restored from
 * saved state and creates a fresh ContactInviteFragment. Adding the first tab as selected fires
 * onTabSelected, which shows that fragment through showFragment. Permission results, and clicks
 * other than btn_setting, are forwarded to the same fragment.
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
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;

/**
 * 通讯录邀请界面
 * <p/>
 */
public class ContactInviteActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {
    @FieldIndex(index = R.id.tablayout)
    private TabLayout tabLayout;

    private Fragment currentFragment;
    private ContactInviteFragment contactFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_user);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Runs before the new fragment is created, since showFragment tracks only contactFragment
        // and currentFragment.
        removeRestoredFragments(savedInstanceState);
        contactFragment = new ContactInviteFragment();

    }

    @Override
    public void setupViews(Bundle savedInstanceState) {
        setTitle(R.string.title_invite_new_user);
        setLeftTitle(R.string.back);
        getLeftView().setVisibility(View.GONE);
        getRightView().setVisibility(View.VISIBLE);
        // The listener must be set before addTab: adding the tab with selected set to true is what
        // triggers onTabSelected and shows the fragment.
        tabLayout.setOnTabSelectedListener(this);
        tabLayout.addTab(createTab(tabLayout, R.string.btn_contact_invite, null, R.color.selector_invite_tab), true);

    }

    @Override
    public void bindListeners(Bundle savedInstanceState) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The fragment receives the same result after the activity's own handling; before
        // initViews it is null and nothing is forwarded.
        if (contactFragment != null) {
            contactFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int position = tab.getPosition();
        if (position == 0) {
            showFragment(contactFragment);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Not an override; the view passed in decides the target: btn_setting opens settings and every
     * other id goes to the fragment.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.btn_setting) {
            openActivity(SettingActivity.class);
        } else {
            contactFragment.onClick(v);
        }
    }

    private void showFragment(BaseFragment fragment) {
        // Showing the fragment that is already current or visible is a no-op, which keeps a
        // repeated tab selection from committing an empty transaction.
        if (fragment == null || fragment.isVisible() || currentFragment == fragment) {
            return;
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // The fragment is added to fl_container only once; later switches only hide and show it,
        // so its view is not rebuilt.
        if (!fragment.isAdded()) { // 先判断是否被add过
            ft.add(R.id.fl_container, fragment);
        }
        if (currentFragment != null) {
            ft.hide(currentFragment); // 隐藏当前的fragment
        }
        ft.show(fragment).commit(); // 显示新的fragment
        // Updated only after the commit is scheduled, so the next switch hides this fragment.
        currentFragment = fragment;
    }

}
