/*
 * Lists trip bookings of one status, taken from the "status" argument, paged through
 * TravelBookApi.queryTripBookings. The paging cursor is the updatedOn time of the last loaded row,
 * not a page number. The fragment is itself the query callback: onSuccess passes the rows to
 * showList. Both showList and onFailure replace the list when lastUpdatedOn is 0 and append
 * otherwise. Status-0 lists also get a swipe delete item, which stores the row in pendingBooking,
 * confirms with a dialog and, through deleteCallback, removes that row locally without reloading.
 * The host must be an AllTripBookingOrder, whose tabIndex is sent with every query.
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
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.AllTripBookingOrder;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.TripBookingAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.TravelBookApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.SyncState;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.TripBookingList;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.TravelUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.IOSDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.SwipRefreshListView;

import java.util.List;

public class UnamortizedFragment2 extends BaseFragment implements DialogInterface.OnClickListener,
        AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener, SwipeMenuCreator, HttpRequest.HttpCallback,
        SwipRefreshListView.OnRefreshListener, SwipRefreshListView.OnGetMoreListener {

    @FieldIndex(index = R.id.refresh_unamortized)
    private SwipeRefreshLayout refreshLayout;
    @FieldIndex(index = R.id.lv_unamortized)
    private SwipRefreshListView listView;

    private IOSDialog deleteDialog;
    /**
     * Copied from the list view in initStatus (20) and sent as the size of each query.
     */
    private int pageSize;
    private TravelBookApi apiService;
    private int status;
    private TripBookingAdapter adapter;
    /**
     * Paging cursor: 0 asks for the first page, and any other value is the updatedOn time of the
     * last loaded row.
     */
    private long lastUpdatedOn = 0;
    /**
     * Row chosen from the swipe menu; onClick deletes it and deleteCallback removes it from the
     * adapter.
     */
    private TripBookingList pendingBooking;
    /**
     * Captured in initStatus; each query reads its tabIndex.
     */
    AllTripBookingOrder parentActivity;

    private HttpRequest.HttpCallback<String> deleteCallback = new HttpRequest.HttpCallback<String>() {
        @Override
        public void onSuccess(String data) {
            onDeleteSuccess(data);
        }


        // Removes the stored row from the adapter instead of reloading the list, then clears the
        // field so a repeated dialog click does nothing.
        public void onDeleteSuccess(String data) {
            dismissProgress();
            adapter.remove(pendingBooking);
            pendingBooking = null;
            AllTripBookingOrder activity = ((AllTripBookingOrder) getActivity());
            // The empty-state view is updated only while the fragment is attached and visible.
            if (activity == null || !isVisible()) {
                return;
            }

            activity.setEmptyVisibility(adapter.getCount());
        }

        @Override
        public void onFailure(int code, String message) {
            dismissProgress();
        }
    };

    /**
     * Implemented through the raw HttpCallback type, so the data arrives as Object and is cast to
     * the booking list unchecked.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onSuccess(Object data) {
        showList((List<TripBookingList>) data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_unamortized, container, false);
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        adapter = new TripBookingAdapter(getBaseActivity(), false);
        deleteDialog = new IOSDialog(getBaseActivity());
        apiService = TravelBookApi.getInstance(getBaseActivity());
    }

    @Override
    public void initStatus(Bundle savedInstanceState) {
        listView.setPageSize(20);
        listView.setRefreshable(true);
        listView.setAdapter(adapter);
        refreshLayout.setEnabled(false);

        deleteDialog.setMessage(R.string.toast_you_sure_delete_expense);
        deleteDialog.setPositiveButton(R.string.btn_sure, this);
        deleteDialog.setNegativeButton(R.string.btn_cancel, null);

        pageSize = listView.getPageSize();
        // Starts from SyncState.lastSyncTime, but refresh sets it back to 0 before each first-page
        // query.
        lastUpdatedOn = SyncState.lastSyncTime;
        // The "status" argument must be present; initListener reads it again to decide whether
        // swipe delete is offered.
        status = getArguments().getInt("status");
        parentActivity = ((AllTripBookingOrder) getActivity());
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        listView.setOnGetMoreListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        if (getArguments().getInt("status") == 0) {
            // only bookings with status 0 can be deleted by swiping
            listView.setMenuCreator(this);
            listView.setOnMenuItemClickListener(this);
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // The empty state reflects the rows currently loaded before the reload starts.
        AllTripBookingOrder activity = ((AllTripBookingOrder) getActivity());
        if (activity != null && isVisible()) {
            activity.setEmptyVisibility(adapter.getCount());
        }

        refresh();
    }

    @Override
    public void loadMore() {
        if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
            listView.onLoadFinished(0);
            return;
        }
        // Relies on at least one loaded row; that row's updatedOn becomes the cursor, and the
        // non-zero cursor makes showList append. For example, a last row updated at 1500 sends
        // 1500.
        int lastIndex = adapter.getCount() - 1;
        lastUpdatedOn = adapter.getItem(lastIndex).getUpdatedOn();
        apiService.queryTripBookings(status, pageSize, lastUpdatedOn, parentActivity.tabIndex, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TripBookingList billList = (TripBookingList) parent.getItemAtPosition(position);
        // Opens the booking screen chosen from the row's type, id and status.
        TravelUtils.openBookingActivity(getBaseActivity(), billList.getTbType(), billList.getId(), billList.getStatus());
    }

    @Override
    public void refresh() {
        if (refreshLayout == null) {
            return;
        }
        refreshLayout.setRefreshing(false);
        // A zero cursor marks a first-page request, which showList and onFailure treat as a
        // replace.
        lastUpdatedOn = 0;
        apiService.queryTripBookings(status, pageSize, lastUpdatedOn, parentActivity.tabIndex, this);
    }

    public void showList(List<TripBookingList> list) {
        if (adapter == null) {
            return;
        }

        // A non-zero cursor means a later page, so the rows are appended to the existing ones.
        if (lastUpdatedOn == 0) {
            adapter.clear();
        }
        adapter.addAll(list);
        listView.onLoadFinished(list.size());
        AllTripBookingOrder activity = ((AllTripBookingOrder) getActivity());
        if (activity == null || !isVisible()) {
            return;
        }

        activity.setEmptyVisibility(adapter.getCount());
    }

    @Override
    public void onFailure(int code, String message) {
        if (adapter == null) {
            return;
        }

        // A failed first page empties the list; a failed later page keeps the rows already loaded.
        if (lastUpdatedOn == 0) {
            adapter.clear();
        }
        listView.onLoadFinished(0);
        AllTripBookingOrder activity = ((AllTripBookingOrder) getActivity());
        if (activity == null || !isVisible()) {
            return;
        }

        activity.setEmptyVisibility(adapter.getCount());
    }

    /**
     * Adds a single delete item, so its index is always 0.
     */
    @Override
    public void create(SwipeMenu menu) {
        Resources res = getResources();
        SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
        deleteItem.setBackground(MessageFragment.deleteBackground);
        deleteItem.setWidth(res.getDimensionPixelSize(R.dimen.delete_item_width));
        deleteItem.setTitleColor(Color.WHITE);
        deleteItem.setTitle(R.string.btn_delete);
        deleteItem.setTitleSize(16);
        menu.addMenuItem(deleteItem);
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        if (index == 0) {
            if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
                showToast(R.string.toast_net_not_available);
                return false;
            }

            // Kept until the dialog's positive button reaches onClick.
            pendingBooking = adapter.getItem(position);
            deleteDialog.show();
        }
        return false;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button reaches this method; without a stored row there is nothing to
        // delete.
        if (pendingBooking == null) {
            return;
        }

        apiService.deleteDetail(pendingBooking.getId(), deleteCallback);
    }
}
