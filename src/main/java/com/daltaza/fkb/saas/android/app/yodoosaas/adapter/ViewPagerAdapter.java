/*
 * Pages through a fixed list of prebuilt views. Each page is the view at its index, added to the
 * ViewPager when the page is created and removed when it is destroyed.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * ViewPager适配器
 */
public class ViewPagerAdapter extends PagerAdapter {

    private List<View> views;

    public ViewPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(views.get(position));
        // The view itself is returned as the page key, which isViewFromObject then matches by
        // identity.
        return views.get(position);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(views.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The keys are the views themselves, so a reference comparison is enough to match them.
        return view == object;
    }

}
