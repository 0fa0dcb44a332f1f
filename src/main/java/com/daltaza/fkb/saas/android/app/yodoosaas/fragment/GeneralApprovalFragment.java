/*
 * Shows a paged list of approvals for the status stored in the fragment arguments under "status",
 * and opens a leave or overtime form when a row is tapped. Becoming visible or a swipe refresh
 * calls onRefresh, which requests page 1 from ApprovalApi, and the list's get-more callback calls
 * loadMore for the next page; both pass this fragment as the HTTP callback. onSuccess hands rows
 * to showApprovals, which replaces the rows on page 1 and appends them on later pages. Success and
 * failure both stop the spinner, tell the list how many rows arrived and report the adapter count
 * to the hosting GeneralApprovalActivity. currentPage is the state shared between requests and
 * responses.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.CreateAskforleaveActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.CreateWorkOTActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.GeneralApprovalActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.ApprovalAdapter2;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.ApprovalApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.InvoiceMapper;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.GeneralApproval;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.RTPullListView;

import java.util.List;

public class GeneralApprovalFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener, HttpRequest.HttpCallback, RTPullListView.OnGetMoreListener {


    @FieldIndex(index = R.id.refresh_approval)
    private SwipeRefreshLayout refreshLayout;

    @FieldIndex(index = R.id.lv_approval)
    private RTPullListView listView;

    private ApprovalAdapter2 adapter;

    /**
     * Page number of the most recent request, starting at 1; a response reads it to choose between
     * clearing and appending, so a response is judged by the last page asked for, not the page it
     * answers.
     */
    private int currentPage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_approval, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Created here because initListener attaches it to the list and relies on it being
        // non-null.
        adapter = new ApprovalAdapter2(getBaseActivity());
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        // This page size is read back by onRefresh and loadMore as the query page size.
        listView.setPageSize(10);
        // Pull-to-refresh on the list itself is off; page 1 reloads come from refreshLayout's
        // listener, registered in initStatus.
        listView.setRefreshable(false);
        listView.setAdapter(adapter);
    }

    @Override
    public void initStatus(Bundle savedInstanceState) {
        listView.setOnGetMoreListener(this);
        listView.setOnItemClickListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // A missing or null "status" argument is not rejected here: a null status fails the first
        // comparison and falls into the read-only branch.
        GeneralApprovalActivity.ApprovalStatus status = (GeneralApprovalActivity.ApprovalStatus) getArguments().getSerializable("status");

        GeneralApproval generalApproval = (GeneralApproval) parent.getItemAtPosition(position);

        Bundle bundle = new Bundle();
        bundle.putString("detail_id", generalApproval.getUuid()); //流程Id
        // Only the un-approved tab opens forms in APPROVE mode; every other status opens them in
        // QUERY mode.
        if (status == GeneralApprovalActivity.ApprovalStatus.STATUS_UN_APPROVAL) {
            // A bill type other than 0 or 1 matches neither branch, so tapping that row opens
            // nothing.
            if (generalApproval.getBillType() == 0) {//请假

                bundle.putSerializable("aflStatus", InvoiceMapper.FormOperation.APPROVE);//审批
                openActivity(CreateAskforleaveActivity.class, bundle);
            } else if (generalApproval.getBillType() == 1) {//加班

                bundle.putSerializable("wotStatus", InvoiceMapper.OperationType.APPROVE);//审批
                openActivity(CreateWorkOTActivity.class, bundle);
            }
        } else {
            if (generalApproval.getBillType() == 0) {//请假
                bundle.putSerializable("aflStatus", InvoiceMapper.FormOperation.QUERY);//查看
                openActivity(CreateAskforleaveActivity.class, bundle);
            } else if (generalApproval.getBillType() == 1) {//加班
                bundle.putSerializable("wotStatus", InvoiceMapper.OperationType.QUERY);//查看
                openActivity(CreateWorkOTActivity.class, bundle);
            }
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        GeneralApprovalActivity activity = (GeneralApprovalActivity) getActivity();

        // The count is pushed before the reload below, so it briefly reflects the rows already
        // held; it is 0 on first display.
        if (activity != null && !isHidden()) {
            activity.updateCount(adapter.getCount());
        }
        // Every time the fragment becomes visible it reloads from page 1, so returning from a form
        // shows fresh data.
        onRefresh();
    }


    @Override
    public void onRefresh() {
        // Reset before the request so that showApprovals clears the old rows when the response
        // arrives.
        currentPage = 1;
        GeneralApprovalActivity.ApprovalStatus status = (GeneralApprovalActivity.ApprovalStatus) getArguments().getSerializable("status");
        int pageSize = listView.getPageSize();
        // Throws if the "status" argument is absent, because getStatusCode is called on it.
        ApprovalApi.getInstance(getBaseActivity()).queryApprovals(status.getStatusCode(), currentPage, pageSize, this);
    }


    @Override
    public void loadMore() {
        // Advanced before the request, so the response is treated as a later page and appended,
        // e.g. page 2 of size 10 adds rows 11 to 20.
        currentPage += 1;
        GeneralApprovalActivity.ApprovalStatus status = (GeneralApprovalActivity.ApprovalStatus) getArguments().getSerializable("status");
        int pageSize = listView.getPageSize();
        ApprovalApi.getInstance(getBaseActivity()).queryApprovals(status.getStatusCode(), currentPage, pageSize, this);
    }


    public void showApprovals(List<GeneralApproval> approvals) {
        // If the views are not bound, the response is dropped without touching the adapter.
        if (refreshLayout == null) {
            return;
        }
        refreshLayout.setRefreshing(false);
        if (currentPage == 1) {
            adapter.clear();
        }

        adapter.addAll(approvals);
        // Reports this page's row count to the list.
        listView.onLoadFinished(approvals.size());
        GeneralApprovalActivity activity = (GeneralApprovalActivity) getActivity();
        if (activity != null && !isHidden()) activity.updateCount(adapter.getCount());
    }


    @Override
    public void onSuccess(Object result) {
        // The callback result is cast unchecked; anything other than a list of GeneralApproval
        // fails here or inside showApprovals.
        showApprovals((List<GeneralApproval>) result);
    }

    @Override
    public void onFailure(int code, String message) {
        if (refreshLayout == null) {
            return;
        }
        refreshLayout.setRefreshing(false);
        // A failed first page leaves the list empty. A failed later page keeps the rows already
        // loaded, and onLoadFinished(0) reports that no rows arrived.
        if (currentPage == 1) {
            adapter.clear();
        }

        listView.onLoadFinished(0);
        GeneralApprovalActivity activity = (GeneralApprovalActivity) getActivity();
        if (activity != null && !isHidden()) {
            activity.updateCount(adapter.getCount());
        }
    }
}
