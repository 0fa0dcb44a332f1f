/*
 * Shows a paged list of business-trip bills in the approve status, fetched by
 * DaltazaSaasApi.queryBusinessTripBills. A row can open its bill detail, be deleted by swiping, or
 * start a travel booking. refresh resets pageIndex to 1 and loadMore raises it; both send results
 * to listCallback, which replaces the rows on page 1 and appends them otherwise. Swipe delete
 * keeps the row's uuid in pendingUuid until the confirm dialog's positive button deletes it and
 * reloads. Booking actions fetch a token through TravelBookApi, then open the browser activity at
 * the page chosen by pickInitPage. The host activity is cast to BusinessTripListActivity
 * throughout, so it must be one.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseBillDetailActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BusinessTripListActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.CtripBrowserActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.CtripUnOpenActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.BusinessTripFinishAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.TravelBookApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.BillCateController;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.InvoiceMapper;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BusinessBillList;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.CtripToken;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.IOSDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.SwipRefreshListView;

import java.util.List;

public class BusinessTripApprovalFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        SwipeMenuCreator, SwipeMenuListView.OnMenuItemClickListener, DialogInterface.OnClickListener,
        SwipRefreshListView.OnRefreshListener, SwipRefreshListView.OnGetMoreListener {

    @FieldIndex(index = R.id.refresh_unamortized)
    private SwipeRefreshLayout refreshLayout;
    @FieldIndex(index = R.id.lv_unamortized)
    private SwipRefreshListView listView;
    private BusinessTripFinishAdapter adapter;
    private IOSDialog deleteDialog;
    /**
     * 1-based page number of the latest request; listCallback reads it to decide between replacing
     * and appending rows.
     */
    private int pageIndex;
    /**
     * Uuid of the row whose delete was confirmed in the swipe menu; onMenuItemClick sets it before
     * the dialog opens and onClick sends it.
     */
    private String pendingUuid;
    private int bookingKind;
    /**
     * Built by openBooking and read later by ctripCallback.onFailure, so it must outlive the
     * asynchronous token request.
     */
    private Bundle arguments;
    /**
     * Overwritten by pickInitPage before each token request and passed to the browser activity
     * when the token arrives.
     */
    private String initPage = "Home";


    private HttpRequest.HttpCallback<List<BusinessBillList>> listCallback = new HttpRequest.HttpCallback<List<BusinessBillList>>() {
        @Override
        public void onSuccess(List<BusinessBillList> data) {
            onBillsLoaded(data);
        }

        public void onBillsLoaded(List<BusinessBillList> list) {
            // A null refreshLayout means the views are not bound, and then the result is dropped
            // without touching the adapter; refresh uses the same guard.
            if (refreshLayout == null) {
                return;
            }

            Activity activity = getActivity();
            if (activity != null) {
                ((BusinessTripListActivity) activity).stopRefreshAnimation();
            }

            refreshLayout.setRefreshing(false);
            // Page 1 is a fresh load, so the old rows and checked uuids are cleared first. For
            // example, refresh followed by two loadMore calls requests pages 1, 2 and 3, and only
            // page 1 clears.
            if (pageIndex == 1) {
                adapter.clear();
                adapter.clearCheckedUuids();
            }
            adapter.addAll(list);
            listView.onLoadFinished(list.size());
            BusinessTripListActivity activityTemp = ((BusinessTripListActivity) getActivity());
            // The activity's no-data indicator is updated only while this fragment is attached and
            // not hidden.
            if (activityTemp == null || isHidden()) {
                return;
            }

            activityTemp.setNoDataVisible(adapter.getCount());
        }

        @Override
        public void onFailure(int code, String message) {
            if (refreshLayout == null) {
                return;
            }

            Activity activity = getActivity();
            if (activity != null) {
                ((BusinessTripListActivity) activity).stopRefreshAnimation();
            }

            refreshLayout.setRefreshing(false);
            // A failed page 1 empties the list. A failed later page steps pageIndex back so the
            // next loadMore asks for the same page again: a failure on page 3 resets it to 2, and
            // the next call requests 3.
            if (pageIndex == 1) {
                adapter.clear();
            } else {
                pageIndex--;
            }
            listView.onLoadFinished(0);
            BusinessTripListActivity activityTemp = ((BusinessTripListActivity) getActivity());
            if (activityTemp == null || isHidden()) {
                return;
            }

            activityTemp.setNoDataVisible(adapter.getCount());
        }
    };
    /**
     * The adapter's third argument becomes openBooking's travelStatus, which pickInitPage compares
     * with 1 to choose the hotel page.
     */
    BusinessTripFinishAdapter.TravelOptionListener adapterListener = new BusinessTripFinishAdapter.TravelOptionListener() {
        @Override
        public void onTravelAction(int actionId, int travelType, int tripId) {
            logDebug("=" + actionId + "==" + travelType + "==" + tripId);
            bookingKind = actionId;
            openBooking(actionId, travelType, tripId);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trip_unsub, container, false);
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        adapter = new BusinessTripFinishAdapter(getBaseActivity());

        deleteDialog = new IOSDialog(getBaseActivity());
        deleteDialog.setMessage(R.string.toast_you_sure_delete_expense);
        deleteDialog.setPositiveButton(R.string.btn_sure, this);
        deleteDialog.setNegativeButton(R.string.btn_cancel, null);
    }

    @Override
    public void initStatus(Bundle savedInstanceState) {
        // refresh and loadMore read this size back as the request page size.
        listView.setPageSize(10);
        listView.setRefreshable(true);
        listView.setAdapter(adapter);
        listView.setRefreshViewBackgroundResource(R.color.def_background);
        // The outer refresh layout is disabled; pull-to-refresh is driven by the list view's own
        // OnRefreshListener.
        refreshLayout.setEnabled(false);
    }

    /**
     * Adds a single delete item, so it always has index 0, which is the index onMenuItemClick acts
     * on.
     */
    @Override
    public void create(SwipeMenu menu) {
        Resources res = getResources();
        SwipeMenuItem deleteItem = new SwipeMenuItem(getBaseActivity());
        deleteItem.setBackground(MessageFragment.deleteBackground);
        deleteItem.setWidth(res.getDimensionPixelSize(R.dimen.delete_item_width));
        deleteItem.setTitleColor(Color.WHITE);
        deleteItem.setTitle(R.string.btn_delete);
        deleteItem.setTitleSize(16);
        menu.addMenuItem(deleteItem);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnGetMoreListener(this);
        listView.setOnMenuItemClickListener(this);
        listView.setMenuCreator(this);
        adapter.setItemListener(adapterListener);
    }

    /**
     * Each time the fragment becomes visible, the list reloads from page 1.
     */
    @Override
    public void onVisible() {
        super.onVisible();
        refresh();
    }

    @Override
    public void refresh() {
        if (refreshLayout == null) {
            return;
        }

        ((BusinessTripListActivity) getActivity()).startRefreshAnimation();

        refreshLayout.setRefreshing(false);
        // Reset before the request so that listCallback treats the result as a replacement of the
        // list.
        pageIndex = 1;
        DaltazaSaasApi.getInstance(getBaseActivity())
                .queryBusinessTripBills(InvoiceMapper.TravelStatus.APPROVE.getCode(), pageIndex, listView.getPageSize(), listCallback);
    }

    @Override
    public void loadMore() {
        // When offline, the load is finished with zero rows and pageIndex is left unchanged, so no
        // page is skipped.
        if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
            listView.onLoadFinished(0);
            return;
        }

        // Raised before the request; listCallback.onFailure lowers it again if the page fails.
        pageIndex++;
        int pageSize = listView.getPageSize();
        DaltazaSaasApi.getInstance(getBaseActivity())
                .queryBusinessTripBills(InvoiceMapper.TravelStatus.APPROVE.getCode(), pageIndex, pageSize, listCallback);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BillCateController billController = BillCateController.getInstance(getBaseActivity());
        BusinessBillList billList = (BusinessBillList) parent.getItemAtPosition(position);
        Bundle bundle = new Bundle();
        // The detail screen gets the approved status in the bundle and the common look type.
        bundle.putSerializable("status", ApprovalActivity.ApprovalStatus.STATUS_APPROVED);
        billController.openBillDetail(getBaseActivity(), billList, BaseBillDetailActivity.LookType.COMMON, bundle);
    }

    /**
     * Fills the arguments and initPage fields before the token request, because ctripCallback
     * reads them when the request completes. The progress dialog shown here is dismissed by either
     * callback branch.
     */
    private void openBooking(final int bookKind, final int travelType, final int travelStatus) {
        arguments = new Bundle();
        arguments.putInt("travelBookId", bookKind);
        arguments.putInt("hotelBooking", travelStatus);
        initPage = pickInitPage(travelType, travelStatus);
        arguments.putString("InitPage", initPage);
        TravelBookApi travelBookApi = TravelBookApi.getInstance(((BusinessTripListActivity) getActivity()));
        showProgress(getActivity()).show();

        travelBookApi.getCtripToken(bookKind, travelStatus, 1, ctripCallback);
    }

    private HttpRequest.HttpCallback<CtripToken> ctripCallback = new HttpRequest.HttpCallback<CtripToken>() {
        @Override
        public void onSuccess(CtripToken data) {
            onTokenLoaded(data);
        }


        // Opens the browser activity with the fetched token and the initial page that openBooking
        // chose.
        public void onTokenLoaded(CtripToken token) {
            dismissProgress();

            Intent intent = new Intent(getActivity(), CtripBrowserActivity.class);
            intent.putExtra("CtripToken", token);
            intent.putExtra("InitPage", initPage);

            startActivity(intent);
        }

        @Override
        public void onFailure(int code, String message) {
            dismissProgress();
            // Only these two codes open the not-opened screen with the saved arguments; any other
            // failure just closes the progress dialog.
            if (code == 1102 || code == 1103) {
                openActivity(CtripUnOpenActivity.class, arguments);
            }
        }
    };

    /**
     * A travelStatus of 1 always gives HotelSearch. Otherwise a travelType of 1 gives TrainSearch
     * and any other value gives FlightSearch; for example (2, 0) yields FlightSearch. The result
     * is also stored in the initPage field.
     */
    private String pickInitPage(int travelType, int travelStatus) {
        if (travelStatus == 1) {
            initPage = "HotelSearch";
        } else {
            initPage = 1 == travelType ? "TrainSearch" : "FlightSearch";
        }
        return initPage;
    }

    /**
     * Only the positive button reaches this method, because the negative button has a null
     * listener. On success the list reloads from page 1; on failure only the progress dialog is
     * closed.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        showProgress(getBaseActivity()).show();
        DaltazaSaasApi.getInstance(getBaseActivity()).deleteBusinessTrip(pendingUuid, new HttpRequest.HttpCallback<String>() {
            @Override
            public void onSuccess(String data) {
                onDeleteSuccess(data);
            }


            public void onDeleteSuccess(String data) {
                dismissProgress();
                refresh();
            }

            @Override
            public void onFailure(int code, String message) {
                dismissProgress();
            }
        });
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        BusinessBillList item = adapter.getItem(position);
        // Index 0 is the single delete item added by create.
        if (index == 0) {
            if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
                showToast(R.string.toast_net_not_available);
                return false;
            }
            // Only bills with approval status 4, 7 or 10 can be deleted; a null item or any other
            // status shows the cannot-delete toast instead.
            if (item != null && (item.getBillApprovalStatus() == 4 || item.getBillApprovalStatus() == 7 || item.getBillApprovalStatus() == 10)) {
                pendingUuid = item.getUuid();
                deleteDialog.show();
            } else {
                showToast(R.string.bill_not_delete);
            }
        }
        // Returns false on every path.
        return false;
    }
}
