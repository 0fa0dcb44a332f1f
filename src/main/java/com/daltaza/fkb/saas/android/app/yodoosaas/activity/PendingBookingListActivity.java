/*
 * Pages through pending trip bookings, optionally filtered by type, and opens a booking's detail
 * or a Ctrip browser. Queries go through TravelBookApi with this activity as callback. lastUpdated
 * is both the paging cursor and a mode flag: 0 for a refresh that replaces the list, non-zero for
 * a load-more that appends. A booking's action or the private entry first fetches a Ctrip token,
 * and tokenCallback picks the start page from openPrivate and bookingType.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.TripBookingAdapter2;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.TravelBookApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.SyncState;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.CtripToken;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.TripBookingList;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.TravelUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.SwipRefreshListView;

import java.util.List;

public class PendingBookingListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, HttpRequest.ResponseCallback<List<TripBookingList>>,
    SwipRefreshListView.OnRefreshListener, SwipRefreshListView.OnGetMoreListener {

    private SwipRefreshListView listView;
    private SwipeRefreshLayout refreshLayout;
    private TripBookingAdapter2 adapter;
    private View emptyView;
    private TravelBookApi bookingApi;
    /**
     * Copied from the list view's page size (20) in initData and sent with every query.
     */
    private int pageSize;
    private long lastUpdated = 0L;
    /**
     * Sent unchanged with every query; successive pages are told apart by the lastUpdated cursor.
     */
    private int pageNo = 2;
    // 0 = all, 1 = train, 2 = flight, 3 = hotel
    private int bookingType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_booking);
        setBackButton(R.string.back);
        // The title matches the filter only if initData has already read the tbType extra by this
        // point. updateEmptyView below likewise needs the adapter created in initView.
        if (bookingType == 2) {
            setTitle(R.string.title_flight_pending_booking);
        } else if (bookingType == 3) {
            setTitle(R.string.title_hotel_pending_booking);
        } else if (bookingType == 1) {
            setTitle(R.string.title_train_pending_booking);
        } else {
            setTitle(R.string.title_all_pending_booking);
        }
        updateEmptyView(adapter.getCount());
        // refresh resets the cursor to 0, so the first response replaces the list.
        refresh();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        emptyView = findViewById(R.id.view_none_booking);
        listView = (SwipRefreshListView) findViewById(R.id.lv_unamortized);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_unamortized);
        adapter = new TripBookingAdapter2(context, false);
        bookingApi = TravelBookApi.getInstance(context);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        listView.setPageSize(20);
        listView.setRefreshable(true);
        listView.setAdapter(adapter);
        refreshLayout.setEnabled(false);
        pageSize = listView.getPageSize();
        // refresh and loadMore both overwrite it, so this starting value holds only until the
        // first query.
        lastUpdated = SyncState.lastSyncTime;

        Intent intent = getIntent();
        // Defaults to 0 (all types) when the extra is missing.
        bookingType = intent.getIntExtra("tbType", 0);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        listView.setOnGetMoreListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);

        adapter.setListener(new TripBookingAdapter2.OnBookingClickListener() {

            @Override
            public void onBookingClick(TripBookingList booking) {
                // Requests a token for this booking's id. With openPrivate false, the success path
                // lets openCtripBrowser pick the start page from bookingType.
                bookingApi.getCtripToken(booking.getId(), tokenCallback);
            }
        });

    }

    public void updateEmptyView(int count) {
        // A count of 0 shows the no-booking view; any rows hide it.
        if (count == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void loadMore() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            // When offline, the list is told that 0 rows arrived, so its loading state ends
            // without a request.
            listView.onLoadFinished(0);
            return;
        }
        // Needs at least one loaded row. The last row's updatedOn goes out as the paging cursor. A
        // non-zero lastUpdated also tells onSuccess and onFailure to append instead of clearing.
        int lastIndex = adapter.getCount() - 1;
        lastUpdated = adapter.getItem(lastIndex).getUpdatedOn();
        bookingApi.queryTripBookings(pageNo, pageSize, lastUpdated, bookingType, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TripBookingList booking = (TripBookingList) parent.getItemAtPosition(position);
        // The detail screen is chosen by the booking's own type, not by the list filter.
        TravelUtils.openBookingActivity(context, booking.getTbType(), booking.getId(), booking.getStatus());
    }

    @Override
    public void refresh() {
        if ( refreshLayout == null ) {
            return;
        }
        // Stops the pull-to-refresh spinner at once rather than waiting for the response; the old
        // rows stay until onSuccess or onFailure clears them.
        refreshLayout.setRefreshing(false);
        lastUpdated = 0L;
        bookingApi.queryTripBookings(pageNo, pageSize, lastUpdated, bookingType, this);
    }

    @Override
    public void onSuccess(List<TripBookingList> data) {
        if ( adapter == null ) {
            return;
        }
        if (lastUpdated == 0L) {
            adapter.clear();
        }
        adapter.addAll(data);
        // The list view gets the number of rows just received, e.g. 20 for a full page or 0 for an
        // empty one.
        listView.onLoadFinished(data.size());
        updateEmptyView(adapter.getCount());
    }

    @Override
    public void onFailure(int code, String desc) {
        if ( adapter == null ) {
            return;
        }
        // A failed refresh empties the list so the empty view shows; a failed load-more keeps the
        // rows already shown.
        if (lastUpdated == 0L) {
            adapter.clear();
        }
        listView.onLoadFinished(0);
        updateEmptyView(adapter.getCount());
    }

    /**
     * Marks the pending token request as coming from the private entry; tokenCallback reads it and
     * resets it to false on both outcomes.
     */
    public boolean openPrivate;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvPrivate) {
            bookingApi.getCtripToken(null, tokenCallback);
            openPrivate = true;
        }
    }

    private HttpRequest.ResponseCallback<CtripToken> tokenCallback = new HttpRequest.ResponseCallback<CtripToken>() {

        @Override
        public void onFailure(int code, String desc) {
            // 1102 / 1103: travel booking not opened
            if (code == 1102 || code == 1103) {
                Intent intent = new Intent(context, TravelNotOpenedActivity.class);
                startActivity(intent);
            }
            // Cleared on every failure, whatever the code.
            openPrivate = false;
        }

        @Override
        public void onSuccess(CtripToken token) {
            Log.i("PendingBooking", "Ctrip token received");
            // The private entry opens the Ctrip home page; other requests go by the list's booking
            // type.
            if (openPrivate) {
                Intent intent = new Intent(context, CtripBrowserActivity.class);
                intent.putExtra("CtripToken", token);
                intent.putExtra("InitPage", "Home");
                startActivity(intent);
            } else {
                openCtripBrowser(token);
            }
            openPrivate = false;
        }
    };

    private void openCtripBrowser(CtripToken token) {
        Intent intent = new Intent(context, CtripBrowserActivity.class);
        intent.putExtra("CtripToken", token);
        // Only types 1 to 3 start the browser. With bookingType 0 (all), the token is received but
        // no screen opens.
        switch (bookingType) {
            case 2:
                intent.putExtra("InitPage", "FlightSearch");
                startActivity(intent);
                break;
            case 3:
                intent.putExtra("InitPage", "HotelSearch");
                startActivity(intent);
                break;
            case 1:
                intent.putExtra("InitPage", "TrainSearch");
                startActivity(intent);
                break;
        }
    }
}
