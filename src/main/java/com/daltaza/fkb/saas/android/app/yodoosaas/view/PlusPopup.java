/*
 * Wrap-content popup built from view_popup_plus. Its onClick dismisses first, then either opens
 * ScanActivity for a result under request code 0x1F or opens the chat-contact picker under request
 * code 0x3F.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.view;

import android.graphics.drawable.PaintDrawable;
import android.view.View;
import android.view.WindowManager;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.ScanActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ContactPicker;

/**
 * 加号pop
 */

public class PlusPopup extends BasePopup {

    private BaseActivity baseActivity;

    public PlusPopup(BaseActivity baseActivity) {
        super(baseActivity);

        this.baseActivity = baseActivity;

        View view = View.inflate(baseActivity, R.layout.view_popup_plus, null);
        setContentView(view);

        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new PaintDrawable(0));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    /**
     * 点击按钮
     */
    public void onClick(View view) {
        dismiss();

        switch (view.getId()) {
            case R.id.btn_scan: // 扫一扫
                // The scan result comes back to the caller's onActivityResult under 0x1F.
                baseActivity.openActivityForResult(ScanActivity.class, 0x1F);
                break;

            case R.id.btn_initiate_chat: // 发起聊天
                // The chosen contact comes back under request code 0x3F.
                ContactPicker.pickChatContact(baseActivity, 0x3F);
                break;
        }
    }
}
