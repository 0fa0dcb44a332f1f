/*
 * Lists unsubmitted business trips page by page, and lets the user open one or delete it through a
 * swipe menu. Paging follows the same flow as the other trip lists: each time the fragment becomes
 * visible, refresh loads page 1, loadMore advances page, and loadCallback replaces or appends rows
 * depending on page. A delete goes from the menu item to a confirmation dialog, then
 * deleteBusinessBill, then deleteCallback, and selectedBill carries the chosen row across those
 * steps. After a successful delete, the row is removed both from the adapter and from a JSON list
 * stored in preferences under a per-user, per-language key.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.fragment;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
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
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BusinessTripListActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.TravelApplicationBillCreateActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.BusinessTripAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.InvoiceMapper;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BusinessBillList;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.PreferenceUtil;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.IOSDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.SwipRefreshListView;

import java.util.List;

/**
 * 定义 未提交的差旅
 */
public class UnsubmittedTripFragment extends BaseFragment implements DialogInterface.OnClickListener, AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener, SwipeMenuCreator, SwipRefreshListView.OnRefreshListener, SwipRefreshListView.OnGetMoreListener {

    /**
     * refresh and both list callbacks return early while this is null.
     */
    @FieldIndex(index = R.id.refresh_unamortized)
    private SwipeRefreshLayout refreshLayout;
    /**
     * Its refresh and get-more listeners call refresh and loadMore, and every row gets the swipe
     * menu built by create.
     */
    @FieldIndex(index = R.id.lv_unamortized)
    private SwipRefreshListView listView;

    private BusinessTripAdapter adapter;
    /**
     * One-based page index, shared by refresh, loadMore and loadCallback; page 1 replaces the rows
     * and later pages append.
     */
    private int page;

    /**
     * Built once in initData. Only its positive button has a listener, this fragment's onClick;
     * the negative button just closes it.
     */
    private IOSDialog deleteDialog;
    /**
     * Set on each swipe-menu click and read when the dialog is confirmed and when the delete
     * response arrives. Both delete callbacks clear it.
     */
    private BusinessBillList selectedBill;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_trip_unsub, container, false);
    }

    @Override
    public void initData(Bundle bundle) {
        adapter = new BusinessTripAdapter(getBaseActivity());
        deleteDialog = new IOSDialog(getBaseActivity());
        deleteDialog.setMessage(R.string.toast_you_sure_delete_expense);
        deleteDialog.setPositiveButton(R.string.btn_sure, this);
        deleteDialog.setNegativeButton(R.string.btn_cancel, null);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        listView.setPageSize(10);
        listView.setRefreshable(true);
        listView.setAdapter(adapter);
        listView.setRefreshViewBackgroundResource(R.color.def_background);
        // The layout's swipe gesture is disabled; refreshing is driven by listView instead.
        refreshLayout.setEnabled(false);
        // Mode 1 for unsubmitted trips, unlike 2 and 3 in the other trip lists.
        adapter.setMode(1);
    }

    @Override
    public void initStatus(Bundle savedInstanceState) {
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnGetMoreListener(this);
        listView.setOnMenuItemClickListener(this);
        // Registers create as the menu builder for the swipe rows.
        listView.setMenuCreator(this);
    }

    /**
     * Adds a single item, so the delete action is menu index 0 in onMenuItemClick.
     */
    @Override
    public void create(SwipeMenu menu) {
        Resources resources = getResources();
        SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
        deleteItem.setBackground(MessageFragment.deleteBackground);
        deleteItem.setWidth(resources.getDimensionPixelSize(R.dimen.delete_item_width));
        deleteItem.setTitleColor(Color.WHITE);
        deleteItem.setTitle(R.string.btn_delete);
        deleteItem.setTitleSize(16);
        menu.addMenuItem(deleteItem);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button has this listener, so which is not checked.
        if (dialog == deleteDialog && deleteDialog != null) {
            // Deletes the row picked at the last menu click; the deletion is sent with the travel
            // application expense type.
            String id = selectedBill.getUuid();
            DaltazaSaasApi.getInstance(getBaseActivity()).deleteBusinessBill(
                    InvoiceMapper.ExpenseType.TRAVEL_APPLICATION.getCode(),
                    id, deleteCallback);
        }
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        // The row is remembered for any menu index, but only index 0 acts on it.
        selectedBill = adapter.getItem(position);
        if (index == 0) {
            // When offline, a toast is shown instead of the dialog, so no delete is sent.
            if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
                showToast(R.string.toast_net_not_available);
                return false;
            }

            deleteDialog.show();

        }
        return false;
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Reloads from page 1 on every show.
        refresh();
    }

    @Override
    public void refresh() {
        if (refreshLayout == null) {
            return;
        }

        ((BusinessTripListActivity) getActivity()).startRefreshAnimation();
        // The host activity's animation stands in for the layout spinner until loadCallback stops
        // it.
        refreshLayout.setRefreshing(false);
        // Reset before the request so loadCallback replaces the rows.
        page = 1;
        DaltazaSaasApi.getInstance(getBaseActivity()).queryBusinessTripBills(
                InvoiceMapper.TravelStatus.UNSUBMIT.getCode(),
                page, listView.getPageSize(), loadCallback);
    }

    @Override
    public void loadMore() {
        if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
            listView.onLoadFinished(0);
            return;
        }

        // Advanced before the request; onFailure steps it back so a retry asks for the same page.
        page += 1;
        int pageSize = listView.getPageSize();
        DaltazaSaasApi.getInstance(getBaseActivity()).queryBusinessTripBills(
                InvoiceMapper.TravelStatus.UNSUBMIT.getCode(),
                page, pageSize, loadCallback);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Unsubmitted trips open in the travel application create screen, passed only their uuid.
        BusinessBillList bill = (BusinessBillList) adapterView.getItemAtPosition(position);
        Bundle extras = new Bundle();
        extras.putString("uuid", bill.getUuid());
        openActivity(TravelApplicationBillCreateActivity.class, extras);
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
            if (getActivity() != null) {
                ((BusinessTripListActivity) getActivity()).stopRefreshAnimation();
            }

            refreshLayout.setRefreshing(false);
            // A new first page also clears the adapter's expanded-row state; the failure path
            // clears only the rows.
            if (page == 1) {
                adapter.clear();
                adapter.clearExpanded();
            }
            adapter.addAll(data);
            // Reports only this page's row count.
            listView.onLoadFinished(data.size());

            BusinessTripListActivity activity = (BusinessTripListActivity) getActivity();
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

    /**
     * 删除差旅申请单
     */
    HttpRequest.HttpCallback<String> deleteCallback = new HttpRequest.HttpCallback<String>() {
        @Override
        public void onSuccess(String response) {
            onDeleted(response);
        }

        public void onDeleted(String data) {
            // The uuid is read before selectedBill is cleared, because the preference lookup below
            // needs it.
            String uuid = selectedBill.getUuid();
            adapter.remove(selectedBill);
            selectedBill = null;
            BusinessTripListActivity activity = (BusinessTripListActivity) getActivity();
            if (null != activity && !isHidden()) {
                activity.setNoDataVisible(adapter.getCount());
            }

            // Language code 2 selects "en"; any other value, including the default 0, selects
            // "zh".
            String language = PreferenceUtil.getInstance(getActivity()).getInt("language_type", 0) == 2 ? "en" : "zh";
            // The key joins the user id, the language, the unsubmitted status code and a fixed
            // path suffix. Example: user id U with English gives U + "en" + code +
            // "/business/businessTripList".
            String key = DaltazaApplication.getInstance().getCurrentUser().getId() + language + InvoiceMapper.TravelStatus.UNSUBMIT.getCode() + "/business/businessTripList";

            // Returns null when no list is stored, and then nothing is rewritten.
            String content = PreferenceUtil.getInstance(getActivity()).getString(key, null);
            if (!TextUtils.isEmpty(content)) {
                List<BusinessBillList> billList = JsonUtils.fromJson(content, new TypeToken<List<BusinessBillList>>() {
                }.getType());

                // Removes the first entry with a matching uuid, saves the list, and breaks right
                // away, so the loop never goes on over the changed list.
                for (BusinessBillList bean : billList) {
                    if (TextUtils.equals(bean.getUuid(), uuid)) {
                        billList.remove(bean);
                        content = JsonUtils.toJson(billList);
                        PreferenceUtil.getInstance(getActivity()).putString(key, content);
                        break;
                    }
                }
            }
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
            // On failure the row stays in the list and the server's message is shown.
            selectedBill = null;
            showToast(errorMsg);
        }
    };
}
