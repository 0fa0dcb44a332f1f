/*
 * A wrap-content popup with two chat-type buttons whose clicks go straight to the owning
 * BillStatusActivity, which acts as their OnClickListener. The popup takes focus, accepts outside
 * touches and has a transparent background.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.view;

import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.view.View;
import android.view.WindowManager;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BillStatusActivity;

public class ChatTypePopup extends BasePopup {

    private BillStatusActivity activity;

    public ChatTypePopup(BillStatusActivity activity) {
        super(activity);
        this.activity = activity;
        View rootView = View.inflate(activity, R.layout.view_popup_chat_type, null);
        setContentView(rootView);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);

        // 初始化
        rootView.findViewById(R.id.btn_single).setOnClickListener(this.activity);
        rootView.findViewById(R.id.btn_all).setOnClickListener(this.activity);
    }
}
