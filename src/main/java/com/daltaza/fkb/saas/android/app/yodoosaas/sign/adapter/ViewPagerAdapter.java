/*
 * Pages a fixed list of prebuilt views inside a CustomViewPager, using each view itself as its
 * page key. notifyDataSetChanged sets a counter to the page count, and the next that many
 * getItemPosition calls answer POSITION_NONE, so the pager removes and re-adds those pages; after
 * that the default answer is used. The adapter saves no pager state.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.sign.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.daltaza.fkb.saas.android.app.yodoosaas.view.CustomViewPager;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    private List<View> views;

    /**
     * Number of getItemPosition calls still to answer with POSITION_NONE after a refresh.
     */
    private int pendingUpdates = 0;


    public ViewPagerAdapter(List<View> views) {
        super();
        this.views = views;
    }

    @Override
    public void notifyDataSetChanged() {
        // Set before calling super so the pager's follow-up getItemPosition calls already see the
        // count; with 3 pages, the next 3 calls return POSITION_NONE.
        pendingUpdates = getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Each call uses up one pending update no matter which page asks.
        if (pendingUpdates > 0) {
            pendingUpdates--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public void startUpdate(View container) {
    }

    /**
     * The container is cast to CustomViewPager, and the page view is removed before being re-added
     * at index 0 when the container has a parent.
     */
    @Override
    public Object instantiateItem(View container, int position) {
        // 先移除已有的页面再重新添加
        if (container.getParent() != null) {
            ((CustomViewPager) container).removeView(views.get(position));
        }

        ((CustomViewPager) container).addView(views.get(position), 0);
        // The page view itself is the key, so isViewFromObject can compare by identity.
        return views.get(position);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key is the page view, so it can be removed from the container directly.
        container.removeView((View) object);
    }

    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Returning null saves no pager state, and restoreState above ignores whatever it is
        // given.
        return null;
    }
}
