/*
 * Shows a full-screen dialog at the bottom of the window holding a slider, its page indicator and
 * a cancel button, inside a container whose height is set from the activity's screen width. The
 * cancel button stores true under the preference key "first_mask" and then closes the dialog.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.base.IzhuoBaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.PreferenceUtil;

public class MaskDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private RelativeLayout maskContainer;
    private SliderLayout slider;
    private PagerIndicator indicator;
    private Button cancelButton;

    public MaskDialog(IzhuoBaseActivity activity) {
        super(activity, R.style.bottom_transparent_menu);
        setContentView(R.layout.mask_dialog);
        this.context = activity;
        maskContainer = (RelativeLayout) findViewById(R.id.rl_mask_container);
        slider = (SliderLayout) findViewById(R.id.slider_mask);
        indicator = (PagerIndicator) findViewById(R.id.custom_mask_indicator);

        // Example: with a screenWidth of 1080 the quotient is about 329.95.
        double height = activity.screenWidth / 3.2732558139534884;
        ViewGroup.LayoutParams layoutParams = maskContainer.getLayoutParams();
        // The cast applies to height before the subtraction, so 329.95 becomes 329, and a status
        // bar of 60 leaves a container 269 pixels tall.
        layoutParams.height = (int) height - NetworkUtils.getStatusBarHeight(activity);
        maskContainer.setLayoutParams(layoutParams);

        cancelButton = (Button) findViewById(R.id.btn_mask_cancel);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void show() {
        // The window is stretched to match the parent in both directions and pinned to the bottom
        // before super.show(), so these settings are in place when the dialog first appears.
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.height = LinearLayout.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        super.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_mask_cancel: {
                // In this class the flag is written only here, so closing the dialog any other way
                // leaves it unset.
                PreferenceUtil.getInstance(context).putBoolean("first_mask", true);
                dismiss();
            }
            break;
            default:
                break;
        }
    }
}
