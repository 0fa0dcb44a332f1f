/*
 * Lists overtime records fetched with the APPROVE result code in a paged swipe list, and lets the
 * user delete a row after confirming. onVisible calls refresh, which asks for page 1, and loadMore
 * asks for the next page. Both pass this fragment to the API as the callback, so results reach
 * showList through onSuccess, or reach onFailure, and both read the shared pageIndex to choose
 * between replacing and appending rows. A delete runs from the swipe menu through the confirmation
 * dialog to deleteOverworkBill and then refresh, with pendingDeleteUuid carrying the row between
 * the steps. The host activity must be a WorkOverTimeActivity.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.fragment;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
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
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.CreateWorkOTActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.WorkOverTimeActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.WorkOvertimeAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.ApprovalApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.InvoiceMapper;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.WorkOverTimeDetail;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.IOSDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.SwipRefreshListView;

import java.util.List;

public class UnamortizedFragment4 extends BaseFragment implements android.content.DialogInterface.OnClickListener, AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener, SwipeMenuCreator, HttpRequest.ResponseCallback, SwipRefreshListView.OnRefreshListener, SwipRefreshListView.OnGetMoreListener {
    @FieldIndex(index = R.id.refresh_unamortized)
    private SwipeRefreshLayout refreshLayout;
    @FieldIndex(index = R.id.lv_unamortized)
    private SwipRefreshListView listView;

    private WorkOvertimeAdapter adapter;
    /**
     * Page last requested: 0 until the first refresh, set to 1 by refresh, raised by loadMore and
     * lowered again when a later page fails.
     */
    private int pageIndex;
    private IOSDialog deleteDialog;
    /**
     * Uuid of the row picked for deletion in onMenuItemClick, read when the dialog's positive
     * button calls onClick.
     */
    private String pendingDeleteUuid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_unamortized, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        adapter = new WorkOvertimeAdapter(getBaseActivity());
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        // Read back by refresh and loadMore as the request page size.
        listView.setPageSize(10);
        listView.setRefreshable(true);
        listView.setAdapter(adapter);
        listView.setRefreshViewBackgroundResource(R.color.def_background);
        // Pull-to-refresh comes from the list view, so the SwipeRefreshLayout's own gesture is
        // turned off; the layout is only told to stop refreshing when responses arrive.
        refreshLayout.setEnabled(false);

        deleteDialog = new IOSDialog(getBaseActivity());
        deleteDialog.setMessage(R.string.toast_you_sure_delete_expense);
        deleteDialog.setPositiveButton(R.string.btn_sure, this);
        deleteDialog.setNegativeButton(R.string.btn_cancel, null);
    }

    @Override
    public void initStatus(Bundle savedInstanceState) {
        listView.setOnRefreshListener(this);
        listView.setOnGetMoreListener(this);
        listView.setOnItemClickListener(this);
        listView.setMenuCreator(this);
        listView.setOnMenuItemClickListener(this);
    }

    @Override
    public void create(SwipeMenu menu) {
        // Builds the single delete item shown on a swiped row, using the static background shared
        // from MessageFragment.
        Resources res = getResources();

        SwipeMenuItem delete = new SwipeMenuItem(getBaseActivity());
        delete.setBackground(MessageFragment.deleteBackground);
        delete.setWidth(res.getDimensionPixelSize(R.dimen.delete_item_width));
        delete.setTitleColor(Color.WHITE);
        delete.setTitle(R.string.btn_delete);
        delete.setTitleSize(16);
        menu.addMenuItem(delete);
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        // Index 0 is the only item, the delete entry added in create.
        if(index == 0){
            WorkOverTimeDetail item = adapter.getItem(position);
            // Only rows whose apply status is 3 may be deleted; a null row or any other status
            // shows the bill_not_delete toast instead of the dialog.
            if (item != null && item.getApplyStatus() == 3) {
                this.pendingDeleteUuid = item.getUuid();
                deleteDialog.show();
            } else {
                showToast(R.string.bill_not_delete);
            }
        }

        return false;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Runs for the positive button only. It deletes the bill stored by onMenuItemClick and on
        // success reloads from page 1, while a failure shows the server message.
        showProgress(getBaseActivity()).show();
        DaltazaSaasApi.getInstance(getBaseActivity()).deleteOverworkBill(pendingDeleteUuid, new HttpRequest.ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                dismissProgress();
                refresh();
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                dismissProgress();
                showToast(strMsg);
            }
        });
    }

    @Override
    public void onSuccess(Object result) {
        this.showList((List<WorkOverTimeDetail>) result);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens CreateWorkOTActivity in QUERY mode for the tapped row, identified by its uuid
        // under detail_id.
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
        // Resetting to 1 makes showList and onFailure clear the adapter instead of appending.
        this.pageIndex = 1;
        // The host is cast to WorkOverTimeActivity below without a null check, so refresh requires
        // the fragment to be attached to one.
        int pageSize = listView.getPageSize();

        ((WorkOverTimeActivity) getActivity()).startRefreshAnimation();
        ApprovalApi.getInstance(getBaseActivity()).queryWorkOvertimeList(InvoiceMapper.ApproveResult.APPROVE.getCode(), pageIndex, pageSize, this);
    }

    @Override
    public void loadMore() {
        // Example: after refresh, the first loadMore asks for page 2; if that fails, onFailure
        // steps back to 1, so the next loadMore retries page 2.
        pageIndex++;
        int pageSize = listView.getPageSize();

        ApprovalApi.getInstance(getBaseActivity()).queryWorkOvertimeList(InvoiceMapper.ApproveResult.APPROVE.getCode(), pageIndex, pageSize, this);
    }

    public void showList(List<WorkOverTimeDetail> data) {
        // A response arriving while the view field is null is dropped without touching pageIndex
        // or the adapter.
        if (refreshLayout == null) return;

        if (getActivity() != null) ((WorkOverTimeActivity) getActivity()).stopRefreshAnimation();
        refreshLayout.setRefreshing(false);
        if (pageIndex == 1) adapter.clear();
        adapter.addAll(data);
        listView.onLoadFinished(data.size());

        WorkOverTimeActivity workOverTimeActivity = (WorkOverTimeActivity) getActivity();
        // Only a fragment that is not hidden updates the activity's empty view, so a hidden
        // fragment's late response cannot change it.
        if (workOverTimeActivity != null && !isHidden()) {
            workOverTimeActivity.setEmptyVisible(adapter.getCount());
        }
    }

    @Override
    public void onFailure(int errorNo, String strMsg) {
        if (refreshLayout == null) return;

        if (getActivity() != null) ((WorkOverTimeActivity) getActivity()).stopRefreshAnimation();
        refreshLayout.setRefreshing(false);
        // A failed page 1 empties the list; a failed later page keeps the rows already loaded.
        if (pageIndex == 1) adapter.clear();
        else pageIndex--;
        listView.onLoadFinished(0);

        WorkOverTimeActivity workOverTimeActivity = (WorkOverTimeActivity) getActivity();
        if (workOverTimeActivity != null && !isHidden()) workOverTimeActivity.setEmptyVisible(adapter.getCount());
    }
}
