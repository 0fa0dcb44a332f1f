/*
 * Lists saved but not yet submitted business bills, of the type given in the "bills_type"
 * argument, inside a BillSubmitActivity and fetched page by page. refresh sets page 1 and starts
 * the activity's refresh animation, and loadMore asks for the next page. Both route replies to
 * onSuccess or onFailure, which stop the animation, clear the adapter on page 1 and update the
 * activity's empty view. A one-item swipe menu stores the row in pendingBill and opens a confirm
 * dialog. Confirming deletes the bill on the server and, on success, removes it from the adapter
 * and from the list JSON cached in preferences.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.fragment;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenu;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenuCreator;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenuItem;
import com.daltaza.fkb.saas.android.app.base.swipemenulistview.SwipeMenuListView;
import com.daltaza.fkb.saas.android.app.yodoosaas.DaltazaApplication;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseBillCreateActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BillSubmitActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.UnsubmitedAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.BillCateController;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.InvoiceMapper;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BusinessBillList;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.PreferenceUtil;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.IOSDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.SwipRefreshListView;

import java.util.List;

/**
 * 未提交，带保存状态
 */
public class UnsubmittedFragment extends BaseFragment implements DialogInterface.OnClickListener,
        AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener,
        SwipeMenuCreator, HttpRequest.ResponseCallback<List<BusinessBillList>>,
        SwipRefreshListView.OnRefreshListener, SwipRefreshListView.OnGetMoreListener {

    @FieldIndex(index = R.id.lv_unsubmited)
    private SwipRefreshListView listView;
    @FieldIndex(index = R.id.refresh_unsubmited)
    private SwipeRefreshLayout refreshLayout;
    private UnsubmitedAdapter adapter;
    /**
     * 1-based number of the page last requested; a failed later page steps it back.
     */
    private int pageNumber;
    /**
     * Row chosen from the swipe menu and read when the delete dialog is confirmed.
     */
    private BusinessBillList pendingBill;
    private IOSDialog deleteDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_unsubmited, container, false);
    }

    @Override
    public void initData(Bundle bundle) {
        adapter = new UnsubmitedAdapter(getBaseActivity());
        deleteDialog = new IOSDialog(getBaseActivity());
    }

    @Override
    public void initListener(Bundle bundle) {
        // This value is sent as the page size with every query.
        listView.setPageSize(20);
        listView.setRefreshable(true);
        listView.setAdapter(adapter);
        listView.setRefreshViewBackgroundResource(R.color.def_background);

        // The outer layout's pull gesture is off, and reloads come through the list view's refresh
        // listener.
        refreshLayout.setEnabled(false);

        deleteDialog.setMessage(R.string.lable_you_sure_delete_report);
        deleteDialog.setPositiveButton(R.string.btn_sure, this);
        deleteDialog.setNegativeButton(R.string.btn_cancel, null);

    }

    @Override
    public void initStatus(Bundle bundle) {
        listView.setOnGetMoreListener(this);
        listView.setOnRefreshListener(this);
        listView.setOnMenuItemClickListener(this);
        listView.setMenuCreator(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        refresh();
    }

    @Override
    public void refresh() {
        // Starting again at page 1 makes showBills or onFailure clear the adapter before showing
        // the reply.
        pageNumber = 1;
        int size = listView.getPageSize();
        DaltazaSaasApi api = DaltazaSaasApi.getInstance(getBaseActivity());
        // The host must be a BillSubmitActivity; the animation started here is stopped in
        // showBills or onFailure.
        BillSubmitActivity  activity  = (BillSubmitActivity) getActivity();
        activity.startRefreshAnimation();
        // Requests only bills saved with the SAVE value, for the type code taken from the
        // "bills_type" argument, which must be an InvoiceMapper.ExpenseType.
        api.queryBusinessBillList(
                ((InvoiceMapper.ExpenseType) getArgs().getSerializable("bills_type")).getCode(),
                BaseBillCreateActivity.SaveType.SAVE.getValue(),
                pageNumber, size, this);
    }


    @Override
    public void onSuccess(List<BusinessBillList> billList) {
        showBills(billList);
    }

    @Override
    public void onFailure(int code, String msg) {
        // Skips the reply while refreshLayout is still unset, as before the views are bound.
        if (refreshLayout == null) {
            return;
        }
        if (getActivity() != null) {
            ((BillSubmitActivity)getActivity()).stopRefreshAnimation();
        }
        refreshLayout.setRefreshing(false);
        // Example: if page 3 fails, pageNumber drops back to 2, so the next loadMore asks for page
        // 3 again. A failed page 1 empties the list instead.
        if (pageNumber == 1) {
            adapter.clear();
        } else {
            pageNumber -= 1;
        }
        listView.onLoadFinished(0);
        BillSubmitActivity activity = (BillSubmitActivity) getActivity();
        if (activity != null && !isHidden()) {
            activity.setNoCostViewVisible(adapter.getCount());
        }
    }

    @Override
    public void loadMore() {
        // The page is advanced before the request, and onFailure undoes the step if it fails.
        pageNumber += 1;
        int size = listView.getPageSize();
        DaltazaSaasApi api = DaltazaSaasApi.getInstance(getBaseActivity());
        api.queryBusinessBillList(
                ((InvoiceMapper.ExpenseType) getArgs().getSerializable("bills_type")).getCode(),
                BaseBillCreateActivity.SaveType.SAVE.getValue(),
                pageNumber, size, this);
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        // Captured before the index check; only index 0, the delete item from create, opens
        // the dialog.
        pendingBill = adapter.getItem(position);
        switch (index) {
            case 0:
                deleteDialog.show();
                break;
        }
        return false;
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
        menu.addMenuItem(item);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BusinessBillList bill = (BusinessBillList) parent.getItemAtPosition(position);
        // Opening is handed to BillCateController, which gets the whole bill row.
        BillCateController.getInstance(getContext()).openBill(getBaseActivity(), bill);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Acts only when the click comes from the delete dialog.
        if (dialog == deleteDialog) {
            DaltazaSaasApi api = DaltazaSaasApi.getInstance(getBaseActivity());
            // The uuid and row are captured now, so the callback works on this bill even if
            // pendingBill changes before the reply.
            final String uuid = pendingBill.getUuid();
            final BusinessBillList deletedBill = pendingBill;
            api.deleteBusinessBill(pendingBill.getType(),uuid, new HttpRequest.ResponseCallback<String>() {
                @Override
                public void onSuccess(String obj) {
                    adapter.remove(deletedBill);
                    // pendingBill is cleared only if no other row was chosen while the delete was
                    // running.
                    if (pendingBill == deletedBill) {
                        pendingBill = null;
                    }
                    BillSubmitActivity activity = (BillSubmitActivity) getActivity();
                    if (activity != null && !isHidden()) {
                        activity.setNoCostViewVisible(adapter.getCount());
                    }

                    InvoiceMapper.ExpenseType billsType = (InvoiceMapper.ExpenseType) getArgs().getSerializable("bills_type");
                    PreferenceUtil util     = PreferenceUtil.getInstance(getActivity());
                    // A language_type of 2 selects the "en" part of the cache key; any other
                    // value, including the default 0, selects "zh".
                    int  languageType        = util.getInt("language_type", 0);

                    //更新缓存

                    //缓存key
                    String language = languageType == 2 ? "en" : "zh";
                    // Example: user id 42, language_type 2, type code 1 and save value 0 give the
                    // key "42en10/business/new/businessList".
                    String cacheUrl = DaltazaApplication.getInstance().getCurrentUser().getId() + language + billsType.getCode()
                            + BaseBillCreateActivity.SaveType.SAVE.getValue() + "/business/new/businessList";
                    String json = PreferenceUtil.getInstance(getActivity()).getString(cacheUrl, null);
                    // A missing or empty cache entry is left alone.
                    if (!TextUtils.isEmpty(json)) {
                        List<BusinessBillList> data = JsonUtils.fromJson(json, new TypeToken<List<BusinessBillList>>() {}.getType());
                        for (BusinessBillList bill : data){
                            if (TextUtils.equals(bill.getUuid(), uuid)){
                                // Stops right after removing the entry, so the for-each loop never
                                // advances over the changed list; only the first entry with the
                                // uuid is removed.
                                data.remove(bill);
                                String afterDeleteData = JsonUtils.toJson(data);
                                PreferenceUtil.getInstance(getActivity()).putString(cacheUrl, afterDeleteData);
                                break;
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int code, String msg) {

                }
            });
        }
    }

    public void showBills(List<BusinessBillList> data) {
        if (refreshLayout == null) {
            return;
        }
        if (getActivity() != null) {
            ((BillSubmitActivity)getActivity()).stopRefreshAnimation();
        }
        refreshLayout.setRefreshing(false);
        // Page 1 replaces the list, while later pages are appended to it.
        if (pageNumber == 1) {
            adapter.clear();
        }
        adapter.addAll(data);
        // Passes the number of rows in this reply, not the adapter total.
        listView.onLoadFinished(data.size());
        BillSubmitActivity activity = (BillSubmitActivity) getActivity();
        // The empty view is updated from the adapter count only while this fragment is visible.
        if (activity != null && !isHidden()) {
            activity.setNoCostViewVisible(adapter.getCount());
        }
    }

}
