package com.daltaza.fkb.saas.android.app.yodoosaas.fragment;

import com.daltaza.fkb.saas.android.R;

/** The users who have read the notice. */
public class ReadedNoticeFragment extends NoticeBaseFragment {
    @Override
    protected int getEmptyTextRes() {
        return R.string.lable_notice_none_read;
    }
}
