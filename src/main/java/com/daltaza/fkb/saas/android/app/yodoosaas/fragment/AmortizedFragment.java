/*
 * Shows a paged list of expense records with the Amortized status for the host activity's month
 * filter, and opens a tapped record read-only. refresh resets the paging cursor lastStartDate to 0
 * and asks for the first page. loadMore sets the cursor to the start date of the last loaded item
 * and asks for the next page. Both requests report back through onSuccess or onFailure, and the
 * adapter is cleared only when the cursor is 0. The host activity is cast to ExpensesActivity for
 * the month filter, the loading indicator and the title count.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.CreateCostActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.ExpensesActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.CostRecordAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.CostCateManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ExpensesList;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.RTPullListView;

import java.util.List;

public class AmortizedFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, HttpRequest.HttpCallback, RTPullListView
        .OnGetMoreListener, RTPullListView.OnGetMoreListener2 {

    @FieldIndex(index = R.id.lv_amortized)
    private RTPullListView listView;
    @FieldIndex(index = R.id.refresh_amortized)
    private SwipeRefreshLayout refreshLayout;

    private CostRecordAdapter adapter;

    /**
     * Paging cursor passed as the start-date argument of each query: 0 means the first page,
     * otherwise it holds the start date of the last item already shown.
     */
    private long lastStartDate;

    @Override
    public void onSuccess(Object result) {
        // Unchecked cast: the query this fragment issues must deliver a List of ExpensesList to
        // this callback.
        showList((List<ExpensesList>) result);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_amortized, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        adapter = new CostRecordAdapter(getBaseActivity());
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        // The same page size is read back in refresh and loadMore as the request limit for each
        // page.
        listView.setPageSize(20);
        listView.setRefreshable(true);
        listView.setAdapter(adapter);
        listView.setRefreshViewBackgroundResource(R.color.def_background);
        // The swipe layout is turned off; pull-to-refresh is handled by the list itself through
        // setRefreshable and the refresh listener set in initStatus.
        refreshLayout.setEnabled(false);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Each time the fragment becomes visible it reloads from the first page, so the current
        // month filter of the activity is applied again.
        refresh();
    }

    @Override
    public void initStatus(Bundle savedInstanceState) {
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnGetMoreListener(this);
    }

    @Override
    public void refresh() {
        // Nothing is requested if the views are not yet assigned.
        if (refreshLayout == null) {
            return;
        }
        ((ExpensesActivity) getActivity()).startLoading();
        // Keeps the swipe spinner off; progress is shown by the activity's startLoading instead.
        refreshLayout.setRefreshing(false);
        // Resetting the cursor makes showList clear the old rows before adding the new page.
        lastStartDate = 0;
        ExpensesActivity activity = (ExpensesActivity) getActivity();
        DaltazaSaasApi.getInstance(getBaseActivity())
                .queryBasebillList(activity.monthFilter, ExpensesActivity.ExpenseStatusFilter.Amortized,
                        listView.getPageSize(), lastStartDate, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ExpensesList expenses = (ExpensesList) parent.getItemAtPosition(position);
        int saveStatus = expenses.getSaveStatus();
        // When offline, the tap only shows a toast and no detail screen is opened.
        if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
            showToast(R.string.toast_net_not_available);
            return;
        }

        // The cost type is looked up from the record's tempType id and passed along so the detail
        // screen knows which form to show.
        CostCateManager.CostType costType = CostCateManager.create(getBaseActivity()).getCostTypeById(expenses.getTempType());
        Bundle data = new Bundle();
        data.putInt("billId", expenses.getId());
        data.putInt("billLocalId", expenses.get_id());
        data.putInt("saveStatus", saveStatus);
        data.putSerializable("costType", costType);
        data.putSerializable("costStatus", CostFormFragment.EditMode.SINGLE_LOOK);
        data.putString("title", expenses.getTempName());
        openActivity(CreateCostActivity.class, data);
    }

    public void showList(List<ExpensesList> list) {
        if (getActivity() != null) {
            ((ExpensesActivity) getActivity()).stopLoading();
        }
        if (adapter == null) {
            return;
        }
        // Example: after refresh the cursor is 0, so the adapter is cleared and up to 20 rows are
        // added; after loadMore the cursor is non-zero and the page is appended.
        if (lastStartDate == 0) {
            adapter.clear();
        }
        adapter.addAll(list);
        listView.onLoadFinished(list.size());
        ExpensesActivity activity = (ExpensesActivity) getActivity();
        // The title count is updated only while this fragment is shown, so a hidden tab does not
        // overwrite the count of the visible one.
        if (activity != null && !isHidden()) {
            activity.updateTitleCount(adapter.getCount());
        }
    }

    @Override
    public void onFailure(int code, String msg) {
        if (getActivity() != null) {
            ((ExpensesActivity) getActivity()).stopLoading();
        }
        if (adapter == null) {
            return;
        }
        if (lastStartDate == 0) {
            adapter.clear();
        }
        // A failed request is reported to the list as a page with zero items; on a first-page
        // failure the list is left empty.
        listView.onLoadFinished(0);
        ExpensesActivity activity = (ExpensesActivity) getActivity();
        if (activity != null && !isHidden()) {
            activity.updateTitleCount(adapter.getCount());
        }
    }

    @Override
    public void loadMore() {
        // The next page is keyed by the start date of the last row in the adapter, so the adapter
        // is expected to hold at least one row here.
        int lastIndex = adapter.getCount() - 1;
        lastStartDate = adapter.getItem(lastIndex).getStartDate();
        ExpensesActivity activity = (ExpensesActivity) getActivity();
        DaltazaSaasApi.getInstance(getBaseActivity())
                .queryBasebillList(activity.monthFilter, ExpensesActivity.ExpenseStatusFilter.Amortized,
                        listView.getPageSize(), lastStartDate, this);
    }

}
