package com.daltaza.fkb.saas.android.app.yodoosaas.fragment;

import com.daltaza.fkb.saas.android.R;

/** The users who have not read the notice yet. */
public class UnreadNoticeFragment extends NoticeBaseFragment {
    @Override
    protected int getEmptyTextRes() {
        return R.string.lable_notice_all_read;
    }
}
