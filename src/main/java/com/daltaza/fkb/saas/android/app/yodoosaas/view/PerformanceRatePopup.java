/*
 * Wrap-content popup built from view_popup_performance_rate. Its onClick dismisses first; the
 * results-rate button then launches PerformanceRateActivity, and the dynamic-budget button does
 * nothing beyond closing.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.view;

import android.graphics.drawable.PaintDrawable;
import android.view.View;
import android.view.WindowManager;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.PerformanceRateActivity;

public class PerformanceRatePopup extends BasePopup {

    private BaseActivity baseActivity;

    public PerformanceRatePopup(BaseActivity baseActivity) {
        super(baseActivity);

        this.baseActivity = baseActivity;

        View view = View.inflate(baseActivity, R.layout.view_popup_performance_rate, null);
        super.setContentView(view);

        super.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        super.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        super.setBackgroundDrawable(new PaintDrawable(0));
        super.setOutsideTouchable(true);
        super.setFocusable(true);
    }

    /**
     * Dismisses first, so the popup is already gone when the next activity starts.
     */
    public void onClick(View v) {
        dismiss();

        switch (v.getId()) {
            case R.id.btn_dynamic_budget:

                // Closing the popup is the only effect of this button.
                break;

            case R.id.btn_results_rate:
                baseActivity.launch(PerformanceRateActivity.class);
                break;
        }
    }

}
