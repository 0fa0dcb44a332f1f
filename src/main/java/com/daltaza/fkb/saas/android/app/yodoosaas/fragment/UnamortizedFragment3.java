/*
 * Shows the unamortized expenses for the hosting ExpensesActivity's month filter and lets the user
 * open, select or swipe-delete them, loading pages from the server by start date. Becoming visible
 * triggers refresh, which resets the date cursor to 0. loadMore sets the cursor to the start date
 * of the adapter's last row. Both send queryBasebillList with this fragment as the callback, so
 * replies reach showExpenses or onFailure, where a cursor of 0 clears the old rows first. Deletion
 * takes two steps through pendingExpense: the swipe menu stores the row and shows the dialog, and
 * the positive button sends the delete whose callback removes that row.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.fragment;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenu;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenuCreator;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenuItem;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenuListView;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.CreateCostActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.ExpensesActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.CostRecordAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.CostCateManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ExpensesList;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.IOSDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.SwipRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 未摊销费用列表
 */

public class UnamortizedFragment3 extends BaseFragment implements DialogInterface.OnClickListener, View.OnClickListener,
        AdapterView.OnItemClickListener,
        SwipeMenuListView.OnMenuItemClickListener,
        SwipeMenuCreator,
        HttpRequest.ResponseCallback, SwipRefreshListView.OnRefreshListener, SwipRefreshListView.OnGetMoreListener {


    @FieldIndex(index = R.id.lv_unamortized)
    private SwipRefreshListView listView;
    @FieldIndex(index = R.id.refresh_unamortized)
    private SwipeRefreshLayout refreshLayout;
    private CostRecordAdapter adapter;
    /**
     * Paging cursor sent with each query: 0 asks for the first page, otherwise it holds the start
     * date of the last row already shown.
     */
    private long lastStartDate;
    private IOSDialog deleteDialog;
    /**
     * Row chosen in onMenuItemClick, read by the dialog's positive button and by deleteCallback,
     * and reset to null only after a successful delete.
     */
    private ExpensesList pendingExpense;
    /**
     * Copy of the adapter's full data, rebuilt on every successful load and passed back to the
     * adapter through setAllData.
     */
    private List<ExpensesList> expenseList = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_expenses_unsubmit, container, false);
    }

    @Override
    public void initData(Bundle bundle) {
        adapter = new CostRecordAdapter(getBaseActivity());
        deleteDialog = new IOSDialog(getBaseActivity());

    }

    @Override
    public void initListener(Bundle bundle) {
        // The same value is read back through getPageSize as the limit sent with every query.
        listView.setPageSize(20);
        listView.setRefreshable(true);
        listView.setAdapter(adapter);
        listView.setRefreshViewBackgroundResource(R.color.def_background);

        // The SwipeRefreshLayout's own pull gesture is switched off, so reloads come through the
        // list view's refresh listener.
        refreshLayout.setEnabled(false);

        deleteDialog.setMessage(R.string.toast_you_sure_delete_expense);
        deleteDialog.setPositiveButton(R.string.btn_sure, this);
        // Cancel has no listener, so pendingExpense stays set and only the positive button reaches
        // onClick.
        deleteDialog.setNegativeButton(R.string.btn_cancel, null);

        // Select mode lets rows be picked, and selectListener tells the activity whether any row
        // is selected.
        adapter.setSelectMode(true);
        adapter.setSelectListener(selectListener);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Reloads on every show, so a month filter changed while the fragment was hidden is used
        // in the next query.
        refresh();
    }

    @Override
    public void initStatus(Bundle bundle) {
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnGetMoreListener(this);
        listView.setOnMenuItemClickListener(this);
        listView.setMenuCreator(this);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Requires the host to be an ExpensesActivity; the casts below fail otherwise. The showLoading
     * here is closed by hideLoading in showExpenses or onFailure.
     */
    @Override
    public void refresh() {
        // Skips the query while refreshLayout is still unset, as before the views are bound.
        if (refreshLayout == null) {
            return;
        }
        ((ExpensesActivity) getActivity()).showLoading();
        refreshLayout.setRefreshing(false);
        // A cursor of 0 makes showExpenses treat the reply as a first page and clear the old rows.
        lastStartDate = 0;
        ExpensesActivity activity = (ExpensesActivity) getActivity();
        DaltazaSaasApi api = DaltazaSaasApi.getInstance(getBaseActivity());
        api.queryBasebillList(activity.monthFilter, ExpensesActivity.ExpenseStatusFilter.Unamortized, listView.getPageSize(), lastStartDate, this
        );
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the tapped expense read-only (LOOK mode) in CreateCostActivity, with request code
        // 4094 for the result.
        ExpensesList item = (ExpensesList) parent.getItemAtPosition(position);
        int saveStatus = item.getSaveStatus();
        int eid = item.getId();
        CostCateManager costManager = CostCateManager.create(getBaseActivity());
        // The cost type is looked up from the row's template type id through CostCateManager.
        CostCateManager.CostType costType = costManager.getCostTypeById(item.getTempType());
        Bundle bundle = new Bundle();
        bundle.putInt("billId", eid);
        bundle.putInt("billLocalId", item.get_id());

        bundle.putInt("saveStatus", saveStatus);
        bundle.putSerializable("costType", costType);

        bundle.putSerializable("costStatus", CostFormFragment.EditMode.LOOK);
        bundle.putString("title", item.getTempName());

        openActivityForResult(CreateCostActivity.class, bundle, 4094);


    }

    @Override
    public void onSuccess(Object obj) {
        // Unchecked cast: the unamortized query is expected to deliver a List of ExpensesList, and
        // any other type fails here.
        List<ExpensesList> expenses = (List<ExpensesList>) obj;
        showExpenses(expenses);
    }

    public void showExpenses(List<ExpensesList> expenses) {
        if (getActivity() != null) {
            ((ExpensesActivity) getActivity()).hideLoading();
        }
        if (adapter == null) {
            return;
        }
        // expenseList is filled from the adapter's current getAllData before the new page is
        // added, and that copy is passed back through setAllData at the end.
        expenseList.clear();
        List<ExpensesList> allData = getExpenses();
        if (allData != null && allData.size() > 0) {
            for (ExpensesList expensesList : allData) {
                expenseList.add(expensesList);
            }
        }
        // Only a first-page reply clears the adapter; later pages are appended after the rows
        // already shown.
        if (lastStartDate == 0) {
            adapter.clear();
        }
        adapter.addAll(expenses);
        // Passes the number of rows received in this reply, not the adapter total.
        listView.onLoadFinished(expenses.size());
        ExpensesActivity activity = (ExpensesActivity) getActivity();
        // A hidden fragment leaves the activity's count untouched, so only the visible list sets
        // it.
        if (activity != null && !isHidden()) {
            activity.updateCount(adapter.getCount());
        }
        adapter.setAllData(expenseList);
    }

    @Override
    public void onFailure(int code, String message) {
        if (getActivity() != null) {
            ((ExpensesActivity) getActivity()).hideLoading();
        }
        if (adapter == null) {
            return;
        }
        // On failure a first-page request still empties the list, while a failed later page keeps
        // the rows already shown.
        if (lastStartDate == 0) {
            adapter.clear();
        }
        listView.onLoadFinished(0);
        ExpensesActivity activity = (ExpensesActivity) getActivity();
        if (activity != null && !isHidden()) {
            activity.updateCount(adapter.getCount());
        }
    }


    @Override
    public void loadMore() {
        // When offline, loading ends with 0 rows and no request is sent, so the cursor keeps its
        // old value.
        if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
            listView.onLoadFinished(0);
            return;
        }
        // Example: with 20 rows shown, row 19's start date becomes the cursor, and because it is
        // not 0 the reply is appended.
        int index = adapter.getCount() - 1;
        ExpensesList expensesList = adapter.getItem(index);
        lastStartDate = expensesList.getStartDate();
        ExpensesActivity activity = (ExpensesActivity) getActivity();
        DaltazaSaasApi api = DaltazaSaasApi.getInstance(getBaseActivity());
        api.queryBasebillList(activity.monthFilter, ExpensesActivity.ExpenseStatusFilter.Unamortized, listView.getPageSize(), lastStartDate, this
        );
    }

    @Override
    public void create(SwipeMenu menu) {
        Resources resources = getResources();
        SwipeMenuItem item = new SwipeMenuItem(getActivity());
        item.setBackground(MessageFragment.deleteBackground);
        item.setWidth(resources.getDimensionPixelSize(R.dimen.delete_item_width));
        item.setIcon(-1);
        item.setTitle(R.string.btn_delete);
        item.setTitleSize(16);
        // Only one menu item is added, so onMenuItemClick sees only index 0.
        menu.addMenuItem(item);
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        switch (index) {
            case 0:
                // When offline a toast is shown instead of the dialog, and pendingExpense is left
                // unchanged.
                if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
                    showToast(R.string.toast_net_not_available);
                    break;
                }
                pendingExpense = adapter.getItem(position);
                deleteDialog.show();
                break;
        }
        return false;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Guards against a positive click when no row has been stored.
        if (pendingExpense == null) {
            return;
        }
        DaltazaSaasApi api = DaltazaSaasApi.getInstance(getBaseActivity());
        api.deleteBasebill(pendingExpense.getId(), deleteCallback);
    }

    private HttpRequest.ResponseCallback<String> deleteCallback = new HttpRequest.ResponseCallback<String>() {

        public void onFailure(int code, String msg) {
            dismissProgress();
            showToast(msg);
        }

        public void onSuccess(String obj) {
            dismissProgress();
            // After the adapter drops the row, pendingExpense is reset so another confirm does not
            // delete the same bill again.
            adapter.remove(pendingExpense);
            pendingExpense = null;
            ExpensesActivity activity = (ExpensesActivity) getActivity();
            if (activity != null && !isHidden()) {
                activity.updateCount(adapter.getCount());
            }
        }
    };

    CostRecordAdapter.OnSelectChangeListener selectListener = new CostRecordAdapter.OnSelectChangeListener() {
        @Override
        public void onSelectChanged(boolean hasSelected) {
            // Forwards the adapter's selection state to the activity, but only while this fragment
            // is attached and visible.
            ExpensesActivity activity = (ExpensesActivity) getActivity();
            if (activity != null && !isHidden()) {
                activity.setSelectMode(hasSelected);
            }
        }
    };

    public List<ExpensesList> getExpenses() {
        return adapter.getAllData();
    }
}
