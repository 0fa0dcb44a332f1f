package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.TabPagerAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.PreferenceUtil;

/**
 * The guide pages shown on the first start; the last page's button opens the login screen.
 */
public class GuideActivity extends BaseActivity {
    /** Set once the guide has been shown, so later starts skip it. */
    public static final String KEY_GUIDE_SHOWN = "guide_shown";
    /** The guide while it is open; MainActivity finishes it. */
    public static GuideActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setTitleBarVisible(false);
        setContentView(R.layout.activity_guide);
        PreferenceUtil.getInstance(this).putBoolean(KEY_GUIDE_SHOWN, true);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.setResIds(new int[]{R.drawable.guide_page_1, R.drawable.guide_page_2, R.drawable.guide_page_3});
        ((ViewPager) findViewById(R.id.vp_guide)).setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
