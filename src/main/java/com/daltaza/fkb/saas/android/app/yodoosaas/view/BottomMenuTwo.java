package com.daltaza.fkb.saas.android.app.yodoosaas.view;

import android.content.Context;
import android.view.View;

import com.daltaza.fkb.saas.android.R;

/**
 * Bottom menu choosing an approval decision: 1 agrees, 2 rejects. The listener then prepares the
 * comment input for that decision, for the view the menu was shown for.
 */
public class BottomMenuTwo extends MenuSheet {

    public interface BottomMenuListener {
        void onBottomMenuPrepare(View v, int which);
    }

    private BottomMenuListener listener;

    public BottomMenuTwo(Context context) {
        super(context);
        addOption(context.getText(R.string.lable_approval_argee));
        addOption(context.getText(R.string.lable_approval_required));
    }

    public void setBottomMenuListener(BottomMenuListener listener) {
        this.listener = listener;
    }

    @Override
    void onOption(int which) {
        if (listener != null) {
            listener.onBottomMenuPrepare(anchor, which);
        }
    }
}
