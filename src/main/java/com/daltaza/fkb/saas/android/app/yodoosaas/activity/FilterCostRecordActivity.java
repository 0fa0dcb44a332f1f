/*
 * Expense list filtered to a single month chosen from a date dialog. The title shows the month and
 * a down arrow. Tapping it opens the dialog, and each picked date rewrites the inherited
 * monthFilter in year-month form and refreshes the list.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.DrawableUtil;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.DateTimeDialog;

import java.util.Date;

public class FilterCostRecordActivity extends ExpensesActivity implements View.OnClickListener, DateTimeDialog.OnDateSetListener {
    /**
     * Date picker that supplies the month for the filter; this activity receives the picks through
     * onDateSet.
     */
    private DateTimeDialog dateDialog;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        dateDialog = new DateTimeDialog(context);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The dialog's initial date sets both the first month filter and the title.
        dateDialog.initDate();
        Date curDate = dateDialog.getDate();
        monthFilter = CommonConstants.yearMonthFormat.format(curDate);
        // Refreshes with the month filter set just before it, so the first list shown is for that
        // month.
        super.refreshList();
        setTitle(CommonConstants.monthFormat.format(curDate));
        Drawable drawable = DrawableUtil.getDrawable(context, R.drawable.draw_arrows_down);
        getTitleView().setCompoundDrawables(null, null, drawable, null);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        dateDialog.setOnDateSetListener(this);
    }

    @Override
    public void onDateSet(DatePicker datePicker, Date start, Date end, String startTime, String endTime) {
        // Only the start date is used; end and the time strings are ignored.
        setTitle(CommonConstants.monthFormat.format(start));
        monthFilter = CommonConstants.yearMonthFormat.format(start);
        super.refreshList();
    }

    @Override
    public void onTitleClick(View v) {
        super.onTitleClick(v);
        // Tapping the title opens the date dialog after the parent's own handling.
        dateDialog.show();
    }
}
