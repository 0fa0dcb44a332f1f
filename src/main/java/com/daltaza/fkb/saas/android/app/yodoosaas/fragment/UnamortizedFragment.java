/*
 * Paged list of leave requests fetched with the APPROVE result code. It must be hosted in
 * AskforleaveActivity, because it casts its activity to drive that screen's refresh animation and
 * empty-state view. refresh starts again at page 1 and loadMore asks for the next page; both send
 * the same getLeaveList request, and onSuccess, through showList, or onFailure then update the
 * adapter and tell listView how many items arrived. The single swipe-menu item deletes an entry
 * after deleteDialog confirms it, then reloads from page 1. Tapping a row opens
 * CreateAskforleaveActivity in QUERY mode for that entry.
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
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenuItem;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenuListView;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.AskforleaveActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.CreateAskforleaveActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.AskforleaveAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.ApprovalApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.InvoiceMapper;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.LeaveDetail;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.IOSDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.SwipRefreshListView;

import java.util.List;

public class UnamortizedFragment extends BaseFragment implements DialogInterface.OnClickListener,
        AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener, com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenuCreator, HttpRequest.HttpCallback, SwipRefreshListView.OnRefreshListener, SwipRefreshListView.OnGetMoreListener {
    /**
     * Page number of the latest request, starting at 1. refresh resets it, loadMore increments it,
     * and a failed later page rolls it back.
     */
    private int pageIndex;
    @FieldIndex(index = R.id.lv_unamortized)
    private SwipRefreshListView listView;
    @FieldIndex(index = R.id.refresh_unamortized)
    private SwipeRefreshLayout refreshLayout;
    private AskforleaveAdapter adapter;
    private IOSDialog deleteDialog;
    /**
     * Uuid chosen in onMenuItemClick and read by onClick once the user confirms the deletion.
     */
    private String deleteId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_unamortized, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        adapter = new AskforleaveAdapter(getBaseActivity());
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        // refresh and loadMore read this value of 10 back as the page size of each request.
        listView.setPageSize(10);
        listView.setRefreshable(true);
        listView.setAdapter(adapter);
        listView.setRefreshViewBackgroundResource(R.color.def_background);
        // The layout's own pull gesture is switched off; refreshing goes through listView's
        // OnRefreshListener instead.
        refreshLayout.setEnabled(false);
        deleteDialog = new IOSDialog(getBaseActivity());
        deleteDialog.setMessage(R.string.toast_you_sure_delete_expense);
        deleteDialog.setPositiveButton(R.string.btn_sure, this);
        deleteDialog.setNegativeButton(R.string.btn_cancel, null);
    }

    @Override
    public void create(SwipeMenu menu) {
        Resources resources = getResources();
        SwipeMenuItem deleteItem = new SwipeMenuItem(getBaseActivity());
        deleteItem.setBackground(MessageFragment.deleteBackground);
        deleteItem.setWidth(resources.getDimensionPixelSize(R.dimen.delete_item_width));
        deleteItem.setTitleColor(Color.WHITE);
        deleteItem.setTitle(R.string.btn_delete);
        // The menu holds only this item, so onMenuItemClick reacts only to index 0.
        deleteItem.setTitleSize(16);
        menu.addMenuItem(deleteItem);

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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The row's LeaveDetail supplies its uuid as "detail_id", and QUERY is passed as the form
        // mode.
        LeaveDetail leaveDetail = (LeaveDetail) parent.getItemAtPosition(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("aflStatus", InvoiceMapper.FormOperation.QUERY);
        bundle.putString("detail_id", leaveDetail.getUuid());
        openActivity(CreateAskforleaveActivity.class, bundle);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // The list reloads from page 1 each time the fragment becomes visible.
        refresh();
    }

    @Override
    public void refresh() {
        pageIndex = 1;
        int pageSize = listView.getPageSize();
        ((AskforleaveActivity) getActivity()).showRefreshAnimation();
        ApprovalApi.getInstance(getBaseActivity()).getLeaveList(InvoiceMapper.ApproveResult.APPROVE.getCode(), pageIndex, pageSize, this);
    }

    @Override
    public void loadMore() {
        // pageIndex goes up before the request is sent. If it fails, onFailure lowers it again so
        // the same page is asked for next time. For example, with pages 1 and 2 loaded, pageIndex
        // goes 2→3, a failure sets it back to 2, and the next loadMore asks for 3 again.
        pageIndex++;
        int pageSize = listView.getPageSize();
        ApprovalApi.getInstance(getBaseActivity()).getLeaveList(InvoiceMapper.ApproveResult.APPROVE.getCode(), pageIndex, pageSize, this);

    }

    public void showList(List<LeaveDetail> list) {
        // If refreshLayout is null, the method returns before touching the adapter or the host.
        if (refreshLayout == null) return;
        if (getActivity() != null) {
            ((AskforleaveActivity) getActivity()).hideRefreshAnimation();
        }
        refreshLayout.setRefreshing(false);
        // Page 1 replaces the list; later pages are appended to it.
        if (pageIndex == 1) adapter.clear();
        adapter.addAll(list);
        listView.onLoadFinished(list.size());
        AskforleaveActivity askforleaveActivity = (AskforleaveActivity) getActivity();
        // The host's empty-state view follows the total item count, but only while this fragment
        // is not hidden.
        if (askforleaveActivity != null && !isHidden()) askforleaveActivity.setNoCostVisibility(adapter.getCount());
    }

    @Override
    public void onFailure(int errorId, String error) {
        if (refreshLayout == null) return;
        if (getActivity() != null) {
            ((AskforleaveActivity) getActivity()).hideRefreshAnimation();
        }
        refreshLayout.setRefreshing(false);
        // A failed first page empties the list. A failed later page keeps the items already shown
        // and reports 0 new items to listView.
        if (pageIndex == 1) adapter.clear();
        else pageIndex--;
        listView.onLoadFinished(0);
        AskforleaveActivity askforleaveActivity = (AskforleaveActivity) getActivity();
        if (askforleaveActivity != null && !isHidden()) askforleaveActivity.setNoCostVisibility(adapter.getCount());
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only deleteDialog's positive button calls this, so deleteId holds the entry chosen in
        // onMenuItemClick. On success, refresh reloads from page 1 so the deleted row disappears.
        showProgress(getBaseActivity()).show();
        DaltazaSaasApi.getInstance(getBaseActivity()).deleteLeaveBill(deleteId, new HttpRequest.HttpCallback<String>() {
            @Override
            public void onSuccess(String data) {
                dismissProgress();
                refresh();
            }

            @Override
            public void onFailure(int errorId, String error) {
                dismissProgress();
            }
        });
    }

    @Override
    public boolean onMenuItemClick(int position, com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenu menu, int index) {
        if (index == 0) {

            LeaveDetail chargeLabel = adapter.getItem(position);
            // Only entries whose apply status is 3 can be deleted; any other entry, or a null
            // item, only shows the bill_not_delete toast.
            if (chargeLabel != null && chargeLabel.getApplyStatus() ==3) {
                deleteId = chargeLabel.getUuid();
                deleteDialog.show();
            } else showToast(R.string.bill_not_delete);
        }
        return false;
    }


    @Override
    public void onSuccess(Object data) {
        // The unchecked cast assumes every getLeaveList response that reaches this callback
        // carries a List of LeaveDetail.
        showList((List<LeaveDetail>) data);
    }
}
