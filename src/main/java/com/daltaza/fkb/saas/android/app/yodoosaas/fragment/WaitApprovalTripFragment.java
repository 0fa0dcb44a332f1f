/*
 * Lists business trips waiting for approval page by page inside a BusinessTripListActivity, and
 * opens a chosen trip's detail view. Each time the fragment becomes visible, refresh asks for page
 * 1 of the awaiting-approval query. loadMore asks for the following pages, and loadCallback
 * replaces or appends rows according to the shared page counter. refresh casts the host activity
 * without a null check, so it must only run while attached to that activity.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.ApprovalActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseBillDetailActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BusinessTripListActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.BusinessTripAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.BillCateController;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.InvoiceMapper;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BusinessBillList;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.SwipRefreshListView;

import java.util.List;

/**
 * 定义 待审批的差旅
 */
public class WaitApprovalTripFragment extends BaseFragment implements AdapterView.OnItemClickListener, SwipRefreshListView.OnRefreshListener, SwipRefreshListView.OnGetMoreListener {

    /**
     * refresh and both callbacks do nothing while this is null.
     */
    @FieldIndex(index = R.id.refresh_unamortized)
    private android.support.v4.widget.SwipeRefreshLayout refreshLayout;
    /**
     * Its refresh and get-more listeners route to refresh and loadMore, ten rows per page.
     */
    @FieldIndex(index = R.id.lv_unamortized)
    private SwipRefreshListView listView;

    /**
     * Created in initData before initListener and initStatus dereference it.
     */
    private BusinessTripAdapter adapter;
    /**
     * One-based page index: refresh sets it to 1, loadMore advances it, and loadCallback reads it
     * when a response arrives.
     */
    private int page;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_unamortized, container, false);
    }

    @Override
    public void initData(Bundle bundle) {
        adapter = new BusinessTripAdapter(getBaseActivity());
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        listView.setPageSize(10);
        listView.setRefreshable(true);
        listView.setAdapter(adapter);
        listView.setRefreshViewBackgroundResource(R.color.def_background);
        // The layout's own swipe gesture is off; refreshing is driven through listView.
        refreshLayout.setEnabled(false);
        // Mode 2 for trips awaiting approval, unlike 1 and 3 in the other trip lists.
        adapter.setMode(2);
    }

    @Override
    public void initStatus(Bundle savedInstanceState) {
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnGetMoreListener(this);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Reloads from page 1 on every show, discarding pages loaded earlier.
        refresh();
    }

    @Override
    public void refresh() {
        if (refreshLayout == null) {
            return;
        }

        ((BusinessTripListActivity) getActivity()).startRefreshAnimation();
        // The host activity's animation is the visible indicator, and loadCallback stops it.
        refreshLayout.setRefreshing(false);
        // Set before the request so the callback replaces the rows instead of appending.
        page = 1;
        DaltazaSaasApi.getInstance(getBaseActivity()).queryBusinessTripBills(
                InvoiceMapper.TravelStatus.WAITAPPROVE.getCode(),
                page, listView.getPageSize(), loadCallback);
    }

    @Override
    public void loadMore() {
        // When offline, zero rows are reported so the list leaves its loading state, and page
        // stays unchanged.
        if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
            listView.onLoadFinished(0);
            return;
        }

        // Advanced before the request; onFailure steps it back. Example: page 3 failing returns
        // page to 2, so the next attempt asks for 3 again.
        page += 1;
        int pageSize = listView.getPageSize();
        DaltazaSaasApi.getInstance(getBaseActivity()).queryBusinessTripBills(
                InvoiceMapper.TravelStatus.WAITAPPROVE.getCode(),
                page, pageSize, loadCallback);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        BillCateController billCateController = BillCateController.getInstance(getBaseActivity());
        // The cast relies on the adapter holding BusinessBillList rows.
        BusinessBillList bill = (BusinessBillList) adapterView.getItemAtPosition(position);
        Bundle params = new Bundle();
        // Opens the common detail view in wait-approval status, with bill_resource set to true.
        params.putSerializable("status", ApprovalActivity.ApprovalStatus.STATUS_WAIT_APPROVAL);
        params.putBoolean("bill_resource", true);
        billCateController.openBillDetail(getBaseActivity(), bill, BaseBillDetailActivity.LookType.COMMON, params);
    }

    private HttpRequest.HttpCallback<List<BusinessBillList>> loadCallback = new HttpRequest.HttpCallback<List<BusinessBillList>>() {
        @Override
        public void onSuccess(List<BusinessBillList> response) {
            onTripsLoaded(response);
        }

        public void onTripsLoaded(List<BusinessBillList> data) {
            if (refreshLayout == null) {
                return;
            }

            // The response can arrive after detachment, so the activity is checked here, unlike in
            // refresh.
            if (getActivity() != null) {
                ((BusinessTripListActivity) getActivity()).stopRefreshAnimation();
            }

            refreshLayout.setRefreshing(false);
            // A first page replaces the rows and clears the adapter's expanded-row state; later
            // pages append.
            if (page == 1) {
                adapter.clear();
                adapter.clearExpanded();
            }
            adapter.addAll(data);
            // Reports only this page's row count.
            listView.onLoadFinished(data.size());

            BusinessTripListActivity activity = (BusinessTripListActivity) getActivity();
            // The host's no-data view is updated only while this fragment is not hidden.
            if (null != activity && !isHidden()) {
                activity.setNoDataVisible(adapter.getCount());
            }
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
            if (refreshLayout == null) {
                return;
            }

            if (getActivity() != null) {
                ((BusinessTripListActivity) getActivity()).stopRefreshAnimation();
            }

            refreshLayout.setRefreshing(false);
            // A failed first page empties the list; a failed later page keeps the rows shown and
            // undoes the page advance.
            if (page == 1) {
                adapter.clear();
            } else {
                page -= 1;
            }
            listView.onLoadFinished(0);

            BusinessTripListActivity activity = (BusinessTripListActivity) getActivity();
            if (null != activity && !isHidden()) {
                activity.setNoDataVisible(adapter.getCount());
            }
        }
    };
}
