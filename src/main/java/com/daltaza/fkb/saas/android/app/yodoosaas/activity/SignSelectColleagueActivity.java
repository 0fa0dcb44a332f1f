/*
 * Shows the colleague-selection layout with a confirm button that opens SignColleagueMap; initView
 * and initData do nothing here.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;

// 选同事
public class SignSelectColleagueActivity extends BaseActivity {

    /**
     * Never assigned in this class; it carries a FieldIndex annotation for bt_confirm and must be
     * set before initListener runs, or the listener call fails.
     */
    @FieldIndex(index = R.id.bt_confirm)
    private Button confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_select_colleague);
        setTitle(R.string.sign_title_select_watch_obj);
        setBackText(R.string.sign_cancle);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened without a bundle, so nothing chosen on this screen is passed on.
                openActivity(SignColleagueMap.class);
            }
        });
    }

    @Override
    public void initView(Bundle savedInstanceState) {
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }
}
