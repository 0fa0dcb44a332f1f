/*
 * Shows a paged list of leave requests fetched with the UNAPPROVE result code. refresh restarts at
 * page 1 and loadMore asks for the next page. Both pass this fragment as the HTTP callback, so
 * onSuccess and onFailure update the shared adapter and pageIndex. Page 1 replaces the list while
 * later pages append, and a failed later page rolls pageIndex back. The hosting activity is cast
 * to AskforleaveActivity to drive its refresh animation and its empty-list view.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.AskforleaveActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.CreateAskforleaveActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.AskforleaveAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.ApprovalApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.InvoiceMapper.ApproveResult;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.InvoiceMapper.FormOperation;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.LeaveDetail;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.SwipRefreshListView;

import java.util.List;

/**
 * desc: 待提交请假单
 */
public class UnsubmitedLeaveFragment extends BaseFragment implements AdapterView.OnItemClickListener, HttpRequest.HttpCallback, SwipRefreshListView.OnRefreshListener, SwipRefreshListView.OnGetMoreListener {
    @FieldIndex(index = R.id.refresh_unsubmited)
    private SwipeRefreshLayout refreshLayout;
    @FieldIndex(index = R.id.lv_unsubmited)
    private SwipRefreshListView listView;

    private AskforleaveAdapter adapter;
    /**
     * The 1-based page last requested. refresh resets it to 1, loadMore increments it before its
     * request, and onFailure undoes that increment.
     */
    private int pageIndex;


    @Override
    public void onSuccess(Object resultBody) {
        // The result body is cast unchecked to a list of LeaveDetail.
        showLeaves((List<LeaveDetail>) resultBody);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_unsubmited, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        adapter = new AskforleaveAdapter(getBaseActivity());
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        // Each request asks for 10 rows, because refresh and loadMore read the page size back from
        // the list view.
        listView.setPageSize(10);
        listView.setRefreshable(true);
        listView.setAdapter(adapter);
        listView.setRefreshViewBackgroundResource(R.color.def_background);
        // The swipe layout is disabled; refreshing comes from the list view's own listener
        // instead.
        refreshLayout.setEnabled(false);
    }

    @Override
    public void initStatus(Bundle savedInstanceState) {
        listView.setOnGetMoreListener(this);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // The list reloads from page 1 each time the fragment becomes visible.
        refresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LeaveDetail askforleaveDetail = (LeaveDetail) parent.getItemAtPosition(position);
        Bundle bundle = new Bundle();
        // Opens the leave detail screen in QUERY mode, identified by the item's uuid.
        bundle.putSerializable("aflStatus", FormOperation.QUERY);
        bundle.putString("detail_id", askforleaveDetail.getUuid());
        openActivity(CreateAskforleaveActivity.class, bundle);
    }

    @Override
    public void refresh() {
        pageIndex = 1;
        int pageSize = listView.getPageSize();
        ((AskforleaveActivity) getActivity()).showRefreshAnimation();
        ApprovalApi.getInstance(getBaseActivity())
                .getLeaveList(ApproveResult.UNAPPROVE.getCode(), pageIndex, pageSize, this);
    }

    @Override
    public void loadMore() {
        // Incremented before the request so that the reply is matched to the new page; onFailure
        // steps it back.
        pageIndex++;
        int pageSize = listView.getPageSize();
        ApprovalApi.getInstance(getBaseActivity())
                .getLeaveList(ApproveResult.UNAPPROVE.getCode(), pageIndex, pageSize, this);
    }

    public void showLeaves(List<LeaveDetail> list) {
        // A null view means the reply came after the views were gone, so it is dropped.
        if (refreshLayout == null) return;
        if (getActivity() != null) {
            ((AskforleaveActivity) getActivity()).hideRefreshAnimation();
        }
        refreshLayout.setRefreshing(false);
        // Page 1 replaces the adapter's rows, while any later page is appended to them.
        if (pageIndex == 1) adapter.clear();
        adapter.addAll(list);
        // The number of rows received is passed to the list view after each load; a failure passes
        // 0.
        listView.onLoadFinished(list.size());
        //判断申请列表是否为空
        AskforleaveActivity context = ((AskforleaveActivity) getActivity());
        // The empty-list view is updated only while the activity exists and the fragment is shown.
        if (context == null || isHidden()) return;
        context.setNoCostVisibility(adapter.getCount());
    }

    @Override
    public void onFailure(int errorCode, String msg) {
        if (refreshLayout == null) return;
        if (getActivity() != null) {
            ((AskforleaveActivity) getActivity()).hideRefreshAnimation();
        }
        refreshLayout.setRefreshing(false);
        if (pageIndex == 1) adapter.clear();
        else pageIndex--;
        listView.onLoadFinished(0);
        AskforleaveActivity context = ((AskforleaveActivity) getActivity());
        if (context == null || isHidden()) return;
        context.setNoCostVisibility(adapter.getCount());

    }
}
