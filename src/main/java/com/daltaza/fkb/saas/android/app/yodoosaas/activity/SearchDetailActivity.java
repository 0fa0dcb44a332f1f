/*
 * Search screen that closes at once unless its extras carry a SearchType under content_type;
 * otherwise it shows the search-content prompt, and both back and cancel just finish it.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;

public class SearchDetailActivity extends SearchActivity {
    @FieldIndex(index = R.id.tv_prompt)
    private TextView promptView;

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        initListener(savedInstanceState);

        SearchType type = (SearchType) getExtras().getSerializable("content_type");
        if (type == null) {
            finish();
            return;
        }

        promptView.setText(R.string.lable_search_content);
    }

    @Override
    public void onBackClick(View view) {
        finish();
    }

    @Override
    public void cancel(View view) {
        finish();
    }
}
