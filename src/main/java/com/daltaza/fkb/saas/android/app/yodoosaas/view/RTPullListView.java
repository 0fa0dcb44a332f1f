package com.daltaza.fkb.saas.android.app.yodoosaas.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pull-to-refresh list under the name some screens use; its refresh listener is called
 * {@link OnGetMoreListener2} there.
 */
public class RTPullListView extends SwipRefreshListView {

    public interface OnGetMoreListener2 extends OnRefreshListener {
    }

    public RTPullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
