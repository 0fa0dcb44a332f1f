/*
 * Full-width popup that offers two actions on a bill. "Pass to" launches PassToUserActivity in
 * single-check mode with the current billId under request code 0x24. "Inform other" opens the
 * contact picker under request code 0x25. Either tap dismisses the popup, and setBillId must be
 * called before "pass to" is tapped or a null id is passed.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.view;

import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.PassToUserActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ContactPicker;

/**
 * 联系人选择
 */

public class PassToPopup extends PopupWindow implements View.OnClickListener {

    private BaseActivity baseActivity;
    private View view;
    private String billId;

    public PassToPopup(BaseActivity baseActivity) {
        super(baseActivity);

        this.baseActivity = baseActivity;

        view = View.inflate(baseActivity, R.layout.view_popup_pass_to, null);
        super.setContentView(view);

        // popup
        super.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        super.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // PaintDrawable(0) paints with color 0, which is fully transparent.
        super.setBackgroundDrawable(new PaintDrawable(0));
        super.setOutsideTouchable(true);
        super.setFocusable(true);
        super.setAnimationStyle(R.style.style_pass_to_pop);

        view.findViewById(R.id.btn_pass_to).setOnClickListener(this);
        view.findViewById(R.id.btn_inform_other).setOnClickListener(this);
    }

    @Override
    public void showAsDropDown(View anchor) {
        // Measures with UNSPECIFIED so the popup has a height before it is shown. The negative y
        // offset places it just above the anchor: with a 48 px anchor and a 120 px popup, yoff is
        // -(120 + 48 + 1) = -169, so it ends 1 px above the anchor's top.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        super.showAsDropDown(anchor, 0, -(view.getMeasuredHeight() + anchor.getHeight() + 1));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_pass_to: {
                Bundle bundle = new Bundle();
                bundle.putBoolean("signleChecked", true);
                bundle.putString("billId", billId);
                // The caller's onActivityResult gets this pick back under 0x24.
                baseActivity.launchWithExtrasForResult(PassToUserActivity.class, bundle, 0x24);
                break;
            }

            case R.id.btn_inform_other:
                ContactPicker.pickContacts(baseActivity, false, null, 0x25);
                break;
        }

        // Runs after either branch, and also for any other id.
        dismiss();
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

}
