/*
 * Lets the user pick a train seat option from three groups and returns the choice to the caller.
 * Tapping tvBase, tvNice or tvBusiness shows that group's layout, hides the other two, checks only
 * that tab and records 1, 2 or 3 in travelLevel. Tapping tvTouMing closes the screen without a
 * result. Any other clicked view is returned as the selected option, with RESULT_OK.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;

public class TrainSeatLevelActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout baseLayout;
    private LinearLayout niceLayout;
    private LinearLayout businessLayout;
    private CheckedTextView baseCheckedView;
    private CheckedTextView niceCheckedView;
    private CheckedTextView businessCheckedView;
    /**
     * Stays 0 until a group tab is tapped, so an option chosen before any tab tap is returned with
     * travelLevel 0.
     */
    private int travelLevel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_seat_level);

        // getSupportActionBar can return null, so the bar is hidden only when one exists.
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.hide();
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // onClick switches these layouts and checked views, so they must be looked up before any
        // click arrives.
        baseLayout = (LinearLayout)findViewById(R.id.llBase);
        niceLayout = (LinearLayout)findViewById(R.id.llNice);
        businessLayout = (LinearLayout)findViewById(R.id.llBusiness);

        baseCheckedView = (CheckedTextView)findViewById(R.id.tvBase);
        niceCheckedView = (CheckedTextView)findViewById(R.id.tvNice);
        businessCheckedView = (CheckedTextView)findViewById(R.id.tvBusiness);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
    }

    @Override
    public void initListener(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tvBase:
                baseLayout.setVisibility(View.VISIBLE);
                niceLayout.setVisibility(View.GONE);
                businessLayout.setVisibility(View.GONE);

                // Each tab branch sets all three layouts and all three checks together, so exactly
                // one group is visible and checked afterwards.
                travelLevel = 1;
                baseCheckedView.setChecked(true);
                niceCheckedView.setChecked(false);
                businessCheckedView.setChecked(false);
                break;
            case R.id.tvNice:
                baseLayout.setVisibility(View.GONE);
                niceLayout.setVisibility(View.VISIBLE);
                businessLayout.setVisibility(View.GONE);

                travelLevel = 2;
                baseCheckedView.setChecked(false);
                niceCheckedView.setChecked(true);
                businessCheckedView.setChecked(false);
                break;
            case R.id.tvBusiness:
                baseLayout.setVisibility(View.GONE);
                niceLayout.setVisibility(View.GONE);
                businessLayout.setVisibility(View.VISIBLE);

                travelLevel = 3;
                baseCheckedView.setChecked(false);
                niceCheckedView.setChecked(false);
                businessCheckedView.setChecked(true);
                break;
            case R.id.tvTouMing:
                finish();
                break;
            default:
                // An option view must be a TextView carrying a tag: its text is returned as
                // "name", its tag's toString as "code", along with the current travelLevel.
                TextView tv = (TextView)view;
                Intent intent = new Intent();
                intent.putExtra("name", tv.getText().toString());
                intent.putExtra("code",tv.getTag().toString());
                intent.putExtra("travelLevel",travelLevel);
                setResult(RESULT_OK, intent);
                finish();
        }
    }
}
