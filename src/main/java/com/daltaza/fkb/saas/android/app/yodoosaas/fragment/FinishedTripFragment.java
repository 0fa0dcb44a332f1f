/*
 * Shows the paged list of finished business trips inside a BusinessTripListActivity, and lets the
 * user start a travel expense claim from a trip. Each time the fragment becomes visible, refresh
 * asks for page 1 of the finished-trip query. loadMore asks for the next page, and
 * tripListCallback merges each response into the adapter according to the shared page counter. A
 * row's adapter action copies the trip into travelBill, fetches its base bills through
 * expensesCallback, and onGotoNext then opens the claim creator with both passed as JSON. refresh
 * casts the host activity without a null check, so it must only run while attached to a
 * BusinessTripListActivity.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.ApprovalActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseBillCreateActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseBillDetailActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BusinessTripListActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.TravelExpensesClaimBillCreateActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.BusinessTripAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.BillCateController;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.InvoiceMapper;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BusinessBillList;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ExpensesList;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.RelationTravelApplicationBill;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.SwipRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 定义 已结束的差旅
 */
public class FinishedTripFragment extends BaseFragment implements AdapterView.OnItemClickListener, SwipRefreshListView.OnRefreshListener, SwipRefreshListView.OnGetMoreListener {

    /**
     * refresh and both callbacks treat a null refreshLayout as a view that is not bound, and
     * then do nothing.
     */
    @FieldIndex(index = R.id.refresh_unamortized)
    private SwipeRefreshLayout refreshLayout;
    /**
     * Drives paging in both directions: its refresh listener calls refresh, its get-more listener
     * calls loadMore, and onLoadFinished receives the number of rows just added.
     */
    @FieldIndex(index = R.id.lv_unamortized)
    private SwipRefreshListView listView;

    /**
     * Created in initData; initListener and initStatus dereference it, so they rely on initData
     * having run first.
     */
    private BusinessTripAdapter adapter;
    /**
     * One-based page index. refresh resets it to 1 and loadMore advances it. The callbacks
     * read it when the response arrives: page 1 replaces the rows, later pages append.
     */
    private int page;
    /**
     * Rebuilt by expensesCallback from the selected trip's base bills, then serialized by
     * onGotoNext.
     */
    private List<ExpensesList> expenses;
    /**
     * Set by copyFromBill before the expenses query is sent, because expensesCallback and
     * onGotoNext both read its uuid and fields.
     */
    private RelationTravelApplicationBill travelBill;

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
        // Ten rows per request; refresh and loadMore read this back through getPageSize.
        listView.setPageSize(10);
        listView.setRefreshable(true);
        listView.setAdapter(adapter);
        listView.setRefreshViewBackgroundResource(R.color.def_background);
        // The layout's own swipe gesture is turned off, so pull-to-refresh comes only through
        // listView's OnRefreshListener.
        refreshLayout.setEnabled(false);
        // The adapter mode differs per trip list: 3 here, 1 for unsubmitted trips and 2 for trips
        // awaiting approval.
        adapter.setMode(3);
    }

    @Override
    public void initStatus(Bundle savedInstanceState) {
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnGetMoreListener(this);
        // Connects the adapter's per-row action to the claim flow that begins in adapterListener.
        adapter.setListener(adapterListener);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Reloads from page 1 on every show, so earlier loaded pages are discarded.
        refresh();
    }

    @Override
    public void refresh() {
        if (refreshLayout == null) {
            return;
        }

        ((BusinessTripListActivity) getActivity()).startRefreshAnimation();
        // The layout's spinner is kept off; the host activity's animation is the progress
        // indicator, and the callbacks stop it.
        refreshLayout.setRefreshing(false);
        // Reset before the request so the callback sees page 1 and replaces the rows instead of
        // appending.
        page = 1;
        DaltazaSaasApi.getInstance(getBaseActivity()).queryBusinessTripBills(
                InvoiceMapper.TravelStatus.FINISHTRAVEL.getCode(),
                page, listView.getPageSize(), tripListCallback);
    }

    @Override
    public void loadMore() {
        // When offline, zero rows are reported so the list leaves its loading state, and page is
        // left unchanged.
        if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
            listView.onLoadFinished(0);
            return;
        }

        // Advanced before the request; onFailure steps it back. Example: at page 2, loadMore
        // requests 3, and a failure returns page to 2, so the next attempt asks for 3 again.
        page += 1;
        int pageSize = listView.getPageSize();
        DaltazaSaasApi.getInstance(getBaseActivity()).queryBusinessTripBills(
                InvoiceMapper.TravelStatus.FINISHTRAVEL.getCode(),
                page, pageSize, tripListCallback);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        BillCateController billCateController = BillCateController.getInstance(getBaseActivity());
        // The cast relies on the adapter holding BusinessBillList rows.
        BusinessBillList bill = (BusinessBillList) adapterView.getItemAtPosition(position);
        Bundle params = new Bundle();
        // Finished trips open the common detail view in approved status.
        params.putSerializable("status", ApprovalActivity.ApprovalStatus.STATUS_APPROVED);
        billCateController.openBillDetail(getBaseActivity(), bill, BaseBillDetailActivity.LookType.COMMON, params);
    }

    /**
     * 已结束的差旅
     */
    private HttpRequest.HttpCallback<List<BusinessBillList>> tripListCallback = new HttpRequest.HttpCallback<List<BusinessBillList>>() {
        @Override
        public void onSuccess(List<BusinessBillList> response) {
            onTripsLoaded(response);
        }

        public void onTripsLoaded(List<BusinessBillList> data) {
            if (refreshLayout == null) {
                return;
            }

            // The response can arrive after the fragment is detached, so the activity is checked
            // here, unlike in refresh.
            if (getActivity() != null) {
                ((BusinessTripListActivity) getActivity()).stopRefreshAnimation();
            }

            refreshLayout.setRefreshing(false);
            // Example: a refresh returning 10 rows replaces the list; a page-2 response with 4
            // rows then appends, giving 14.
            if (page == 1) {
                adapter.clear();
            }
            adapter.addAll(data);
            // Passes only this page's count, not the adapter total.
            listView.onLoadFinished(data.size());

            BusinessTripListActivity activity = (BusinessTripListActivity) getActivity();
            // The host's no-data view is updated only while this fragment is not hidden, so a
            // hidden fragment leaves it alone.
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
            // A failed first page empties the list; a failed later page keeps the rows already
            // shown and undoes the page advance.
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

    BusinessTripAdapter.OnBillActionListener adapterListener =
            new BusinessTripAdapter.OnBillActionListener() {
                @Override
                public void onBillAction(BusinessBillList bill) {
                    // A null bill is ignored: no copy, no progress dialog, no request.
                    if (null != bill) {
                        copyFromBill(bill);
                        // The progress dialog is dismissed in both branches of expensesCallback.
                        showProgress(getBaseActivity()).show();
                        DaltazaSaasApi.getInstance(getBaseActivity()).queryBasebillsByTripId(bill.getUuid(), expensesCallback);
                    }
                }
            };

    HttpRequest.HttpCallback<List<ExpensesList>> expensesCallback = new HttpRequest.HttpCallback<List<ExpensesList>>() {
        @Override
        public void onSuccess(List<ExpensesList> response) {
            onExpensesLoaded(response);
        }

        public void onExpensesLoaded(List<ExpensesList> data) {
            dismissProgress();
            // Created lazily and cleared on every response, so a claim carries only the bills of
            // the trip just chosen.
            if (null == expenses) {
                expenses = new ArrayList<ExpensesList>();
            }
            expenses.clear();
            // A null or empty response still goes on to onGotoNext, with an empty expenses list.
            if (data != null && data.size() > 0) {
                for (ExpensesList list : data) {
                    // Tags each bill with the trip's uuid from travelBill.
                    list.setTempTravelid(travelBill.getUuid());
                    expenses.add(list);
                }
            }
            onGotoNext();
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
            // On failure only the progress dialog closes; no claim screen is opened.
            dismissProgress();
        }
    };

    /**
     * Opens the claim creator in CREATE mode with the trip and its bills passed as JSON strings.
     */
    public void onGotoNext() {
        Bundle bundle = new Bundle();
        bundle.putString("billapplication", JsonUtils.toJson(travelBill));
        bundle.putSerializable("editStatus", BaseBillCreateActivity.BillMode.CREATE);
        bundle.putString("expenses_list", JsonUtils.toJson(expenses));
        openActivity(TravelExpensesClaimBillCreateActivity.class, bundle);
    }

    /**
     * Replaces travelBill with a new object holding six fields copied from the list row.
     */
    public void copyFromBill(BusinessBillList bill) {
        travelBill = new RelationTravelApplicationBill();
        travelBill.setUuid(bill.getUuid());
        travelBill.setRemark(bill.getRemark());
        travelBill.setUpdateOn(bill.getUpdatedOn());
        travelBill.setBillApprovalStatus(bill.getBillApprovalStatus());
        travelBill.setType(bill.getType());
        travelBill.setCreateBy(bill.getCreateBy());
    }
}
