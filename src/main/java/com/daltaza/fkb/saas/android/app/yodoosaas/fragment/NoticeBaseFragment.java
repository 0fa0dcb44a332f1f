package com.daltaza.fkb.saas.android.app.yodoosaas.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.NoticeUserAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.NoticeUser;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab of a notice's reader list: the users who have (or have not) read it.
 */
public abstract class NoticeBaseFragment extends BaseFragment {

    // Looked up, not injected: injection fills only the fields of the concrete class.
    private GridView listView;
    private TextView emptyText;

    private NoticeUserAdapter adapter;
    private final List<NoticeUser> notices = new ArrayList<>();

    /** The text shown while the tab lists nobody. */
    protected abstract int getEmptyTextRes();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notice_users, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        listView = (GridView) findView(R.id.lv_notice_users);
        emptyText = (TextView) findView(R.id.tv_empty);
        adapter = new NoticeUserAdapter(getBaseActivity());
        listView.setAdapter(adapter);
        emptyText.setText(getEmptyTextRes());
        show();
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
    }

    @Override
    public void initStatus(Bundle savedInstanceState) {
    }

    /** Shows these users; kept until the view exists when it does not yet. */
    public void setNotices(List<NoticeUser> users) {
        notices.clear();
        notices.addAll(users);
        show();
    }

    private void show() {
        if (adapter == null) {
            return;
        }
        adapter.clear();
        adapter.addAll(notices);
        emptyText.setVisibility(notices.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
