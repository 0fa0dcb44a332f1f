package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseActivity;

/**
 * The members who have or have not read a group message: colleague rows without department headers.
 */
public class ChatUserAdapter extends BaseUserAdapter {

    public ChatUserAdapter(BaseActivity activity) {
        super(activity, R.layout.item_contact);
    }

    @Override
    public boolean isHeaderHidden() {
        return true;
    }
}
