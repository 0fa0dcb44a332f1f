/*
 * A full-width popup for choosing the work-report type. Any button closes it, and the daily,
 * weekly and monthly buttons then open CreateWorkReportActivity for a result, passing the type as
 * an int extra.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.view;

import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.CreateWorkReportActivity;

/**
 *  工作汇报创建时的类别选择弹窗
 */
public class ReportCatePopup extends BasePopup implements View.OnClickListener {

    private BaseActivity activity;

    public ReportCatePopup(BaseActivity activity) {
        super(activity);
        this.activity = activity;
        View view = View.inflate(activity, R.layout.view_choose_report_cate, null);
        setContentView(view);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new PaintDrawable(0x0));
        setOutsideTouchable(true);
        setFocusable(true);
        setAnimationStyle(R.style.style_filter_pop);

        ImageButton cancelButton = (ImageButton) view.findViewById(R.id.btn_cancel);
        Button dailyButton = (Button) view.findViewById(R.id.btn_daily);
        Button monthlyButton = (Button) view.findViewById(R.id.btn_monthly);
        Button weeklyButton = (Button) view.findViewById(R.id.btn_weekly);

        cancelButton.setOnClickListener(this);
        dailyButton.setOnClickListener(this);
        monthlyButton.setOnClickListener(this);
        weeklyButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissed first so the popup is gone whether or not an activity is started.
        dismiss();

        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.btn_cancel:
                // Cancel leaves without starting anything.
                return;

            case R.id.btn_daily :
                // The codes are daily 1, weekly 2 and monthly 3, not the order in which the
                // buttons are listed here.
                bundle.putInt("reportType", 1);
                break;

            case R.id.btn_monthly:
                bundle.putInt("reportType", 3);
                break;

            case R.id.btn_weekly:
                bundle.putInt("reportType", 2);
                break;
        }

        // Request code 143 is the value the calling activity's result handler must match.
        activity.openActivityForResult(CreateWorkReportActivity.class, bundle, 143);
    }
}
