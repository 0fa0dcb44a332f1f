/*
 * Shows a paged list of submitted bills inside BillSubmitActivity and opens a bill's detail when a
 * row is tapped. The base fragment's hooks create the adapter, read the bill type from the intent
 * bundle and wire the list's listeners, and each time the fragment becomes visible it reloads from
 * page 1. Both refresh and loadMore call queryWaitList with this fragment as the callback.
 * onSuccess and onFailure then use the shared page counter to decide whether to replace or append
 * rows, and they stop the host activity's refresh animation and update its empty-view state.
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
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseBillDetailActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BillSubmitActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.WaitDisposeAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.BillCateController;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.InvoiceMapper.ExpenseType;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BillWaitList;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BusinessBillList;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.RTPullListView;

import java.util.List;

public class SubmittedBillFragment extends BaseFragment implements AdapterView.OnItemClickListener, HttpRequest.HttpCallback, RTPullListView.OnGetMoreListener, RTPullListView.OnGetMoreListener2 {
    /**
     * 1-based index of the last requested page. refresh sets it to 1, loadMore raises it before
     * requesting, and onFailure lowers it again after a failed later page.
     */
    private int page;
    @FieldIndex(index = R.id.lv_submited)
    private RTPullListView listView;
    private WaitDisposeAdapter adapter;

    @FieldIndex(index = R.id.refresh_submited)
    private SwipeRefreshLayout refreshLayout;
    /**
     * Read in initListener. It is sent with every query and also sets the adapter's mode.
     */
    private ExpenseType billsType;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_submited, container, false);
        return rootView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        adapter = new WaitDisposeAdapter(getBaseActivity());
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        // This must be set before any refresh, because every queryWaitList call passes billsType.
        billsType = (ExpenseType) getIntentBundle().getSerializable("bills_type");

        listView.setPageSize(20);
        listView.setRefreshable(true);
        listView.setAdapter(adapter);
        listView.setRefreshViewBackgroundResource(R.color.def_background);
        // The swipe layout is disabled and pull-to-refresh comes from the list itself. The layout
        // is still used as a null guard and is told to stop refreshing.
        refreshLayout.setEnabled(false);
        adapter.setMode(billsType);
    }

    @Override
    public void initStatus(Bundle savedInstanceState) {
        listView.setOnGetMoreListener(this);
        // The list's refresh listener is this fragment, so pulling the list down calls refresh().
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);

    }

    @Override
    public void onVisible() {
        super.onVisible();

        refresh();
    }

    @Override
    public void loadMore() {
        // After a refresh page is 1, so the first loadMore requests page 2 with the page size of
        // 20.
        page += 1;
        int pageSize = listView.getPageSize();
        DaltazaSaasApi.getInstance(getBaseActivity()).queryWaitList(billsType, page, pageSize, this);
    }

    @Override
    public void refresh() {
        // Resetting to 1 makes the response handlers clear the adapter instead of appending.
        page = 1;
        int pageSize = listView.getPageSize();
        ((BillSubmitActivity) getActivity()).startRefreshAnimation();
        DaltazaSaasApi.getInstance(getBaseActivity()).queryWaitList(billsType, page, pageSize, this);
    }


    public void showBills(List<BillWaitList> items) {

        // The update is skipped when the injected layout field is null.
        if (refreshLayout == null) {
            return;
        }
        if (getActivity() != null) {
            ((BillSubmitActivity) getActivity()).stopRefreshAnimation();
        }

        refreshLayout.setRefreshing(false);

        // Only a first-page response replaces the rows. Later pages are appended.
        if (page == 1) {
            adapter.clear();
        }

        adapter.addAll(items);

        // Passes the number of rows received in this response to finish the list's loading state.
        listView.onLoadFinished(items.size());

        BillSubmitActivity submitActivity = (BillSubmitActivity) getActivity();

        // The empty-state is pushed only while this fragment is not hidden, and it uses the total
        // adapter row count rather than this page's size.
        if (submitActivity != null && !isHidden()) {
            submitActivity.setNoCostViewVisible(adapter.getCount());
        }
    }

    @Override
    public void onFailure(int code, String errorMsg) {

        if (refreshLayout == null) {
            return;
        }
        if (getActivity() != null) {
            ((BillSubmitActivity) getActivity()).stopRefreshAnimation();
        }

        refreshLayout.setRefreshing(false);

        // A failed first page empties the list. A failed later page rolls the counter back: if
        // page 3 fails, page returns to 2, so the next loadMore asks for page 3 again.
        if (page == 1) {
            adapter.clear();
        } else {
            page -= 1;
        }
        // Reports zero new rows for the failed request.
        listView.onLoadFinished(0);

        BillSubmitActivity submitActivity = (BillSubmitActivity) getActivity();

        if (submitActivity != null && !isHidden()) {
            submitActivity.setNoCostViewVisible(adapter.getCount());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BillWaitList bills = (BillWaitList) parent.getItemAtPosition(position);
        BillCateController billCateController = BillCateController.getInstance(getBaseActivity());
        Bundle bundle = new Bundle();
        // Opens the detail with the submitted status in the extras and the COMMON look type.
        bundle.putSerializable("status", ApprovalActivity.ApprovalStatus.STATUS_SUBMITED);
        billCateController.openBillDetail(getBaseActivity(), toBusinessBill(bills), BaseBillDetailActivity.LookType.COMMON, bundle);
    }

    /**
     * Copies the wait-list item's fields into the BusinessBillList that openBillDetail takes.
     * cashAdvances is mapped onto cashAdvancesWaitAmount.
     */
    private BusinessBillList toBusinessBill(BillWaitList submitedItem) {
        BusinessBillList businessBills = new BusinessBillList();
        businessBills.setUuid(submitedItem.getUuid());
        businessBills.setType(submitedItem.getType());
        businessBills.setTypeName(submitedItem.getTypeName());
        businessBills.setBillApprovalStatus(submitedItem.getBillApprovalStatus());
        businessBills.setRemark(submitedItem.getRemark());
        businessBills.setCreateBy(submitedItem.getCreateBy());
        businessBills.setCreatedOn(submitedItem.getCreatedOn());
        businessBills.setCreateOn(submitedItem.getCreateOn());
        businessBills.setId(submitedItem.getId());
        businessBills.setProposer(submitedItem.getProposer());
        businessBills.setUpdatedOn(submitedItem.getUpdatedOn());
        businessBills.setUpdateOn(submitedItem.getUpdateOn());
        businessBills.setCashAdvancesWaitAmount(submitedItem.getCashAdvances());
        return businessBills;
    }

    @Override
    public void onSuccess(Object t) {
        // Unchecked cast: the queryWaitList response is treated as a List of BillWaitList.
        showBills((List<BillWaitList>) t);
    }
}
