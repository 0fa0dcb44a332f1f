/*
 * Lists overtime records fetched with the UNAPPROVE result code as a paged list whose rows open in
 * CreateWorkOTActivity in QUERY mode. onVisible triggers refresh for page 1, and the list view's
 * get-more callback triggers loadMore for the next page. Both register this fragment as the
 * response callback, so results reach showList through onSuccess, or reach onFailure. pageIndex is
 * the state these share: it decides whether a response replaces or extends the adapter, and it is
 * rolled back when a later page fails. The host activity must be a WorkOverTimeActivity, since it
 * is cast for the refresh animation and the empty view.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.CreateWorkOTActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.WorkOverTimeActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.WorkOvertimeAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.ApprovalApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.InvoiceMapper;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.WorkOverTimeDetail;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.SwipRefreshListView;

import java.util.List;

public class UnsubmittedFragment2 extends BaseFragment implements AdapterView.OnItemClickListener, HttpRequest.ResponseCallback, SwipRefreshListView.OnRefreshListener, SwipRefreshListView.OnGetMoreListener {
    @FieldIndex(index = R.id.lv_unsubmited)
    private SwipRefreshListView listView;
    @FieldIndex(index = R.id.refresh_unsubmited)
    private SwipeRefreshLayout refreshLayout;

    private WorkOvertimeAdapter adapter;
    /**
     * Page last requested: set to 1 by refresh, raised by loadMore, and lowered by onFailure for
     * pages past 1.
     */
    private int pageIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_unsubmited, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        adapter = new WorkOvertimeAdapter(getBaseActivity());
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        listView.setPageSize(10);
        listView.setRefreshable(true);
        listView.setAdapter(adapter);
        listView.setRefreshViewBackgroundResource(R.color.def_background);
        // The list view supplies pull-to-refresh, so the SwipeRefreshLayout gesture is disabled;
        // the layout is only told to stop refreshing in the response handlers.
        refreshLayout.setEnabled(false);
    }

    @Override
    public void initStatus(Bundle savedInstanceState) {
        listView.setOnGetMoreListener(this);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onSuccess(Object result) {
        this.showList((List<WorkOverTimeDetail>) result);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        WorkOverTimeDetail workOverTimeDetail = (WorkOverTimeDetail) parent.getItemAtPosition(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("wotStatus", InvoiceMapper.OperationType.QUERY);
        bundle.putString("detail_id", workOverTimeDetail.getUuid());
        openActivity(CreateWorkOTActivity.class, bundle);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        this.refresh();
    }

    @Override
    public void refresh() {
        // The activity cast below has no null check, so refresh needs the fragment to be attached
        // to a WorkOverTimeActivity.
        this.pageIndex = 1;
        int pageSize = listView.getPageSize();

        ((WorkOverTimeActivity) getActivity()).startRefreshAnimation();
        ApprovalApi.getInstance(getBaseActivity()).queryWorkOvertimeList(InvoiceMapper.ApproveResult.UNAPPROVE.getCode(), pageIndex, pageSize, this);
    }

    @Override
    public void loadMore() {
        // Example: refresh sets 1, so the first loadMore requests page 2 with the list view's page
        // size of 10.
        pageIndex++;
        int pageSize = listView.getPageSize();

        ApprovalApi.getInstance(getBaseActivity()).queryWorkOvertimeList(InvoiceMapper.ApproveResult.UNAPPROVE.getCode(), pageIndex, pageSize, this);
    }

    public void showList(List<WorkOverTimeDetail> data) {
        // A response arriving while the view field is null is ignored entirely.
        if (refreshLayout == null) return;
        if (getActivity() != null) ((WorkOverTimeActivity) getActivity()).stopRefreshAnimation();
        refreshLayout.setRefreshing(false);
        // Page 1 replaces the list and later pages append, because refresh resets pageIndex
        // to 1.
        if (pageIndex == 1) adapter.clear();
        adapter.addAll(data);
        listView.onLoadFinished(data.size());

        WorkOverTimeActivity workOverTimeActivity = (WorkOverTimeActivity) getActivity();
        // Only a fragment that is not hidden updates the activity's empty view from the adapter
        // count.
        if (workOverTimeActivity != null && !isHidden()) {
            workOverTimeActivity.setEmptyVisible(adapter.getCount());
        }
    }

    @Override
    public void onFailure(int errorNo, String strMsg) {
        if (refreshLayout == null) return;
        if (getActivity() != null) ((WorkOverTimeActivity) getActivity()).stopRefreshAnimation();
        refreshLayout.setRefreshing(false);
        // A failed page 1 empties the list; a failed later page keeps its rows and steps pageIndex
        // back, so the next loadMore asks for that page again.
        if (pageIndex == 1) adapter.clear();
        else pageIndex--;
        // Zero rows are reported so the list view ends its loading state.
        listView.onLoadFinished(0);

        WorkOverTimeActivity workOverTimeActivity = (WorkOverTimeActivity) getActivity();
        if (workOverTimeActivity != null && !isHidden())
            workOverTimeActivity.setEmptyVisible(adapter.getCount());
    }
}
