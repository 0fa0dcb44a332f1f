/*
 * Shows an expense-rate screen: a list of ten blank rows, three scope tabs, three period buttons
 * with one selected, and a gauge whose pointer turns with the rate. initData fills everything with
 * fixed values, selecting the first tab and the current period and setting the rate to 30. The tab
 * callbacks take no action, so switching tabs changes only the tab highlight.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.ExpenseRateAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;

public class PerformanceRateActivity extends BaseActivity implements TabLayout.OnTabSelectedListener, View.OnClickListener {

    @FieldIndex(index = R.id.lv_expense)
    private ListView lvExpense;
    @FieldIndex(index = R.id.btn_current)
    private Button btnCurrent;
    @FieldIndex(index = R.id.iv_point)
    private ImageView ivPoint;
    @FieldIndex(index = R.id.tv_rate)
    private TextView tvRate;
    @FieldIndex(index = R.id.tablayout)
    private TabLayout tabLayout;
    
    private ExpenseRateAdapter adapter;
    /**
     * The period button currently marked selected, or null before the first selectPeriod.
     */
    private View selectedView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_performance_rate);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        adapter = new ExpenseRateAdapter(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle(R.string.title_performance_rate);
        setBackButton(R.string.back);
        
        lvExpense.setAdapter(adapter);
        lvExpense.setFocusable(false);
        
        // Ten empty strings give the list its placeholder rows.
        for (int index = 0; index < 10; index++) {
            adapter.add("");            
        }
        
        tabLayout.setOnTabSelectedListener(this);
        // The second argument true selects the project tab as it is added; the other two are added
        // unselected.
        tabLayout.addTab(createTab(tabLayout, R.string.btn_project, null, R.color.selector_bill_tab), true);
        tabLayout.addTab(createTab(tabLayout, R.string.btn_personal, null, R.color.selector_bill_tab), false);
        tabLayout.addTab(createTab(tabLayout, R.string.btn_department, null, R.color.selector_bill_tab), false);
        // Marks the current-period button as the initial selection.
        onClick(btnCurrent);
        setRate(30);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
    
    @Override
    public void onClick(View v) {
        // All three period buttons share selectPeriod; any other id is ignored.
        switch (v.getId()) {
            case R.id.btn_current:
                selectPeriod(v);
                break;
            case R.id.btn_monthly:
                selectPeriod(v);
                break;
            case R.id.btn_yearly:
                selectPeriod(v);
                break;
        }
    }

    private void selectPeriod(View v) {
        // Deselecting the previous button first keeps exactly one period selected.
        if ( selectedView != null ) {
            selectedView.setSelected(false);
        }
        v.setSelected(true);
        selectedView = v;
    }
    
    /**
     * Shows the expense rate in percent and turns the pointer to match it.
     * 
     * @param rate rate in percent, clamped to 0..120
     */
    private void setRate(int rate) {
        int degrees = 0;
        int extreme = 120; // maximum
        
        if ( rate < 0 ) {
            rate = 0;
        } else if ( rate > extreme ) { // maximum
            rate = extreme; 
        }
        
        // 9/4 degrees per percent, so 120% turns the pointer 270 degrees. Integer division
        // truncates: 30% gives 270 / 4 = 67.
        degrees = rate * 9 / 4;
        ivPoint.setRotation(degrees);
        // The text shows the clamped value, so an input of 150 displays "120%".
        tvRate.setText(String.valueOf(rate));
        tvRate.append("%");
    }
    
}
