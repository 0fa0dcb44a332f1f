package com.daltaza.fkb.saas.android.app.yodoosaas.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Base of the app's popups. Every clickable view with an id in the content is routed to
 * {@link #onClick(View)}, which subclasses override; a subclass may set other listeners after
 * {@link #setContentView(View)}.
 */
public class BasePopup extends PopupWindow implements View.OnClickListener {

    public BasePopup(Context context) {
        super(context);
    }

    @Override
    public void setContentView(View contentView) {
        super.setContentView(contentView);
        bindClicks(contentView);
    }

    private void bindClicks(View view) {
        if (view.isClickable() && view.getId() != View.NO_ID) {
            view.setOnClickListener(this);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                bindClicks(group.getChildAt(i));
            }
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
