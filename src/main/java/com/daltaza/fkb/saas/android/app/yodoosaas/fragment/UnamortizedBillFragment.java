/*
 * Lists the submitted bills of one expense type, read from "bills_type" in the fragment arguments,
 * in pages of 20, and lets the user open or delete them. refresh resets pageIndex to 1 and
 * loadMore increments it; both call queryBusinessBillList with this fragment as the callback, and
 * onSuccess feeds showBills while onFailure clears the list or rolls the page back. The host must
 * be a BillSubmitActivity, because getActivity() is cast to it to drive the refresh animation and
 * the empty view. Deleting goes from the swipe menu to a status check, then a confirm dialog, a
 * delete request and a refresh, and the chosen bill's uuid and type are held in fields between the
 * menu click and the dialog's positive button.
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
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.ApprovalActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseBillCreateActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseBillDetailActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BillSubmitActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.SubmitedAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.BillCateController;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.InvoiceMapper.ExpenseType;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BusinessBillList;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.IOSDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.SwipRefreshListView;

import java.util.List;

/**
 * 费用管理的fragment 提交单据 未摊销
 */

public class UnamortizedBillFragment extends BaseFragment implements DialogInterface.OnClickListener, AdapterView.OnItemClickListener,
        SwipeMenuListView.OnMenuItemClickListener, SwipeMenuCreator, HttpRequest.HttpCallback, SwipRefreshListView.OnRefreshListener, SwipRefreshListView.OnGetMoreListener {

    /**
     * initListener disables its own gesture; showBills and onFailure use it to clear the
     * refreshing state and skip all work when it is null.
     */
    @FieldIndex(index = R.id.refresh_unamortized)
    private SwipeRefreshLayout refreshLayout;

    @FieldIndex(index = R.id.lv_unamortized)
    private SwipRefreshListView listView;
    /**
     * Holds every loaded page and is cleared only when page 1 arrives.
     */
    private SubmitedAdapter adapter;

    /**
     * Its positive button calls this fragment's onClick.
     */
    private IOSDialog deleteDialog;//删除确认弹出框
    /**
     * Set in onMenuItemClick just before the dialog shows, and read in onClick.
     */
    private String selectedUuid;
    private int selectedType;
    /**
     * One-based page of the latest request; loadMore raises it before asking, and onFailure lowers
     * it again when a later page fails.
     */
    private int pageIndex;

    /**
     * 列表加载成功回调
     */
    @Override
    public void onSuccess(Object data) {
        // Casts the result to the bill list this callback receives from queryBusinessBillList.
        List<BusinessBillList> bills = (List<BusinessBillList>) data;
        showBills(bills);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_unamortized, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        adapter = new SubmitedAdapter(getBaseActivity());
        deleteDialog = new IOSDialog(getBaseActivity());
        deleteDialog.setMessage(R.string.toast_you_sure_delete_expense);
        deleteDialog.setPositiveButton(R.string.btn_sure, this);
        deleteDialog.setNegativeButton(R.string.btn_cancel, null);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        // 20 rows per page; refresh and loadMore read the value back from the list.
        listView.setPageSize(20);
        listView.setRefreshable(true);
        listView.setAdapter(adapter);
        listView.setRefreshViewBackgroundResource(R.color.def_background);
        // Turns off the outer layout's own pull gesture.
        refreshLayout.setEnabled(false);
    }

    @Override
    public void create(SwipeMenu menu) {
        // The type is read each time a menu is built; cash repayment bills get no item, so index 0
        // never reaches onMenuItemClick for them.
        ExpenseType type = (ExpenseType) getArgs().getSerializable("bills_type");
        if (type != ExpenseType.CASH_REPAYMENT) {//现金还款只能查看，不能删除
            Resources res = getResources();
            SwipeMenuItem deleteItem = new SwipeMenuItem(getBaseActivity());
            deleteItem.setBackground(MessageFragment.deleteBackground);
            deleteItem.setWidth(res.getDimensionPixelSize(R.dimen.delete_item_width));
            deleteItem.setTitleColor(Color.WHITE);
            deleteItem.setTitle(R.string.btn_delete);
            deleteItem.setTitleSize(16);
            menu.addMenuItem(deleteItem);
        }
    }

    @Override
    public void initStatus(Bundle savedInstanceState) {
        listView.setOnGetMoreListener(this);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnMenuItemClickListener(this);
        listView.setMenuCreator(this);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Reloads from page 1 each time the fragment becomes visible.
        refresh();
    }

    @Override
    public void loadMore() {
        // Raised before the request; after page 1 has loaded, the next call asks for page 2 with
        // size 20.
        pageIndex++;
        final int pageSize = listView.getPageSize();
        // Sends the type code from the arguments and the SAVE_SUBMIT value.
        DaltazaSaasApi.getInstance(getBaseActivity()).queryBusinessBillList(((ExpenseType) getArgs().getSerializable("bills_type")).getCode(),
                BaseBillCreateActivity.SaveType.SAVE_SUBMIT.getValue(), pageIndex, pageSize, this);
    }

    /**
     * 刷新数据
     */
    @Override
    public void refresh() {
        //每次刷新 页码重置为1
        pageIndex = 1;
        // The next line casts the host to BillSubmitActivity to start the animation.
        final int pageSize = listView.getPageSize();
        ((BillSubmitActivity) getActivity()).startRefreshAnimation();
        DaltazaSaasApi.getInstance(getBaseActivity()).queryBusinessBillList(((ExpenseType) getArgs().getSerializable("bills_type")).getCode(),
                BaseBillCreateActivity.SaveType.SAVE_SUBMIT.getValue(), pageIndex, pageSize, this);

    }

    /**
     * Item点击事件 跳转单据详情
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the bill detail with STATUS_SUBMITED in the extra arguments and the COMMON look
        // type.
        BillCateController controller = BillCateController.getInstance(getBaseActivity());
        Bundle args = new Bundle();
        args.putSerializable("status", ApprovalActivity.ApprovalStatus.STATUS_SUBMITED);
        controller.openBillDetail(getBaseActivity(), (BusinessBillList) parent.getItemAtPosition(position), BaseBillDetailActivity.LookType.COMMON, args);
    }

    public void showBills(List<BusinessBillList> bills) {

        // A null refreshLayout makes the whole update a no-op.
        if (refreshLayout == null){
            return;
        }

        BillSubmitActivity activity = null;
        if (getActivity() != null) {
            activity = (BillSubmitActivity) getActivity();
            activity.stopRefreshAnimation();
        }
        refreshLayout.setRefreshing(false);

        // Page 1 replaces the list and later pages append, so a refresh followed by loadMore shows
        // 20 plus up to 20 rows.
        if (pageIndex == 1) {
            adapter.clear();
        }

        adapter.addAll(bills);

        // Reports this page's row count to the list view.
        listView.onLoadFinished(bills.size());

        // The host is fetched again, and the empty view is updated from the total adapter count
        // only while this fragment is not hidden.
        activity = (BillSubmitActivity) getActivity();
        if (activity != null
                && !this.isHidden()) {
            activity.setNoCostViewVisible(adapter.getCount());
        }
    }

    @Override
    public void onFailure(int resultCode, String msg) {

        if (refreshLayout == null){
            return;
        }

        BillSubmitActivity activity = null;
        if (getActivity() != null) {
            activity = (BillSubmitActivity) getActivity();
            activity.stopRefreshAnimation();
        }
        refreshLayout.setRefreshing(false);

        // A failed first page empties the list; a failed later page undoes the increment from
        // loadMore, so if page 3 fails pageIndex returns to 2 and the next loadMore asks for page
        // 3 again.
        if (pageIndex == 1) {
            adapter.clear();
        } else {
            pageIndex--;
        }
        // Reports zero rows for the failed load.
        listView.onLoadFinished(0);

        activity = (BillSubmitActivity) getActivity();
        if (activity != null
                && !this.isHidden()) {
            activity.setNoCostViewVisible(adapter.getCount());
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Runs from the dialog's positive button, using selectedType and selectedUuid set in
        // onMenuItemClick.
        getLoadingDialog(getBaseActivity()).show();
        DaltazaSaasApi.getInstance(getBaseActivity()).deleteBusinessBillByType(selectedType, selectedUuid, new HttpRequest.HttpCallback() {

            @Override
            public void onSuccess(Object data) {
                // The response is cast to String and only passed on.
                String items = (String) data;
                onDeleteSuccess(items);
            }

            public void onDeleteSuccess(String data) {
                dismissLoading();
                // Reloads from page 1 so that the deleted bill drops out of the list.
                refresh();//删除成功后 刷新数据
            }

            @Override
            public void onFailure(int resultCode, String msg) {
                // On failure only the loading dialog closes, and the list is left as it was.
                dismissLoading();
            }
        });
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        // May be null; the status check below handles that case.
        BusinessBillList bill = adapter.getItem(position);
        // Index 0 is the delete item, the only one create adds.
        switch (index) {
            case 0:
                // Offline, deletion stops here with a toast.
                if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
                    showToast(R.string.toast_net_not_available);
                    return false;
                }
                // Only bills whose approval status is 4, 7 or 10 pass; for example status 4 goes
                // on to the dialog, while status 1 gets the toast.
                if (bill == null || (bill.getBillApprovalStatus() != 4 && bill.getBillApprovalStatus() != 7 && bill.getBillApprovalStatus() != 10)) {//单据状态不支持删除
                    showToast(R.string.bill_not_delete);
                    return false;
                }
                selectedUuid = bill.getUuid();
                selectedType = bill.getType();
                // The delete itself happens in onClick after confirmation.
                deleteDialog.show();
                break;
        }
        // Every path returns false.
        return false;
    }
}
