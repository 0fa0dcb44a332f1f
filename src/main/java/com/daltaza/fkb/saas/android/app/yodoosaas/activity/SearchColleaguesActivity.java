/*
 * Turns the colleague chooser into a search screen: a search bar becomes the list header, the
 * contact adapter switches to search mode, and the sidebar, if the layout has one, is hidden.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;
import android.view.View;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.SearchBarView;

public class SearchColleaguesActivity extends ChooseColleaguesActivity {
    private SearchBarView searchHeader;

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        // Created in initViews so it exists when initData adds it as a header.
        searchHeader = new SearchBarView(this, this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Added before super.initData runs, since older ListView versions accept headers only
        // before an adapter is set.
        getContactListView().addHeaderView(searchHeader.getRootView(), null, false);

        super.initData(savedInstanceState);

        getContactAdapter().setSearchMode(true);

        View sideBar = findViewById(R.id.sidebar);
        if (sideBar != null) {
            sideBar.setVisibility(View.GONE);
        }

        // Starts in editing state, then is registered with the parent as its search bar.
        searchHeader.setEditing(true);
        setSearchBar(searchHeader);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
    }
}
