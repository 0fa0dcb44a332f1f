/*
 * Pages one StartFragment per resource id passed to setResIds. setResIds must be called before the
 * pager asks for getCount.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.StartFragment;

public class TabPagerAdapter extends FragmentPagerAdapter {

    private int[] resIds;

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setResIds(int[] ids) {
        resIds = ids;
    }

    @Override
    public int getCount() {
        return resIds.length;
    }

    @Override
    public Fragment getItem(int position) {
        // Tells the fragment whether it is on the final page. For example, with three ids only
        // position 2 gets true.
        boolean isLastPage = position == getCount() - 1;
        return StartFragment.newInstance(resIds[position], isLastPage);
    }
}
