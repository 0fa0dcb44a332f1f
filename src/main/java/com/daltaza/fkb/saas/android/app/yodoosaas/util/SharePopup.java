/*
 * Shows a full-width, focusable popup of share buttons. It maps the tapped button's position in
 * the id table to a channel number and passes that number to the listener.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.util;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.daltaza.fkb.saas.android.R;

/**
 * Bottom sheet of share channels. A tap closes it and reports the channel: 1 WeChat friends,
 * 2 QQ, 3 WeChat Moments, 4 Sina Weibo, 5 text message, 6 share link.
 */
public class SharePopup extends PopupWindow implements View.OnClickListener {

    /**
     * The order sets the reported number: index 0 reports 1, so share_sms at index 4 reports 5.
     */
    private static final int[] CHANNEL_VIEW_IDS = {R.id.share_wechat, R.id.share_qq, R.id.share_moments,
            R.id.share_sina, R.id.share_sms, R.id.share_link};

    public interface SharePopupListener {
        void onShareChannel(int type);
    }

    private SharePopupListener listener;

    public SharePopup(Activity activity) {
        super(View.inflate(activity, R.layout.view_popup_share, null), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A transparent background; with it set, a tap outside the popup closes it.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        View content = getContentView();
        for (int id : CHANNEL_VIEW_IDS) {
            content.findViewById(id).setOnClickListener(this);
        }
        content.findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    public void setSharePopupListener(SharePopupListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Closes on every tap, the cancel button included. Cancel's id is not in the table, so
        // that tap reports nothing, and no tap reports anything while no listener is set.
        dismiss();
        for (int i = 0; i < CHANNEL_VIEW_IDS.length; i++) {
            if (CHANNEL_VIEW_IDS[i] == v.getId() && listener != null) {
                listener.onShareChannel(i + 1);
            }
        }
    }
}
