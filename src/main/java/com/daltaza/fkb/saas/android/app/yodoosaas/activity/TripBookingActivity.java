/*
 * Lists the user's trip bookings from TravelBookApi.queryTripBookings in batches of 20. The
 * updatedOn value of the last shown row is the cursor for the next batch. lastUpdatedOn is the
 * shared state: onRefresh sets it to 0 for a fresh load, loadMore sets it from the adapter, and
 * onBookingsLoaded and onFailure clear the adapter only when it is 0. Tapping a row opens the
 * train, flight or hotel booking screen with that row's id and status.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.TripBookingAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.TravelBookApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.TripBookingList;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.Progress;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.RTPullListView;

import java.util.List;

public class TripBookingActivity 
extends BaseActivity
implements SwipeRefreshLayout.OnRefreshListener,
View.OnClickListener,
AdapterView.OnItemClickListener,
RTPullListView.OnGetMoreListener,
HttpRequest.HttpCallback<List<TripBookingList>>{

	private View emptyView ;
	private  TripBookingAdapter bookingAdapter ;
	private RTPullListView bookingList ;
	private SwipeRefreshLayout refreshLayout ;
	private TextView allOrdersText;
	private TravelBookApi bookingApi;
	private Progress progressDialog;
	
	/**
	 * 0 marks a first-batch load; any other value is the updatedOn of the last row, sent as the
	 * cursor.
	 */
	private long lastUpdatedOn = 0;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_booking);
        setBackButton(R.string.back);
        DaltazaApi.getInstance(this).loadTravelStandard();
        // onRefresh sends nothing if refreshLayout is still null here; onResume, which runs after
        // onCreate, calls it again.
        onRefresh();
    }
	
	@Override
    public void onResume() {
    	super.onResume();
    	onRefresh();
    }
	
	/**
	 * 初始化相关的控件
	 * @param savedInstanceState
	 */
	@Override
	public void initViews(Bundle savedInstanceState) {
		allOrdersText = (TextView) findViewById(R.id.tv_all_orders);
		emptyView    = findViewById(R.id.view_none_booking);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_approval);
		bookingList  = (RTPullListView) findViewById(R.id.lv_approval);
		bookingList.getFooterView().setBackgroundColor(getResources().getColor(R.color.def_background));
		bookingAdapter = new TripBookingAdapter(context, true);
		bookingApi   = TravelBookApi.getInstance(context);
		progressDialog = createProgress(context, R.string.is_loading);
		progressDialog.setCanceledOnTouchOutside(false);
		// Shown before the first reply and dismissed by onBookingsLoaded or onFailure.
		progressDialog.show();
	}
	
	/**
     * 初始化数据
     */
	@Override
	public void initData(Bundle savedInstanceState) {
		bookingList.setPageSize(20);
		// The list's own pull-to-refresh is off; the SwipeRefreshLayout drives reloads through
		// onRefresh.
		bookingList.setRefreshable(false);
		bookingList.setAdapter(bookingAdapter);
	}
	 /**
     * 初始化监听
     */
	@Override
	public void initListeners(Bundle savedInstanceState) {
		bookingList.setOnGetMoreListener(this);
		bookingList.setOnItemClickListener(this);
		refreshLayout.setOnRefreshListener(this);
		allOrdersText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, AllTripBookingOrder.class);
				startActivity(intent);
			}
		});
	}
	/**
	 * 处理预定按钮的点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_book_flight: //点击机票预定
			startActivity(new Intent(context, FlightBookingActivity.class));
			break ;
		
		case R.id.tv_book_hotel: //酒店预定
			startActivity(new Intent(context,HotelBookingActivity.class));
			break ;
		
		case R.id.tv_book_train: //点击列车预定
			startActivity(new Intent(context, TrainBookingActivity.class));
			break ;
		default:
			break;
		}
	}
	/**
	 * 更新空视图
	 */
	public void updateEmptyView(int size){   //空视图的处理
		if (size == 0) { //数据来源为空
			emptyView.setVisibility(View.VISIBLE); //设置为可见
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void loadMore() {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			bookingList.onLoadFinished(0);
			return;
		}
		
		// Uses the last row's updatedOn as the cursor. Example: with 20 rows shown, this reads
		// item 19 and sends its timestamp with a batch size of 20.
		int lastItem = bookingAdapter.getCount() - 1;
		lastUpdatedOn = bookingAdapter.getItem(lastItem).getUpdatedOn();
		bookingApi.queryTripBookings(-1, 20, lastUpdatedOn, 0, this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TripBookingList tb = (TripBookingList) parent.getItemAtPosition(position); // 数据来源，直接封装成对象
		// tbType 1 opens the train screen, 2 the flight screen and 3 the hotel screen, each given
		// the row id as uuid and its status; any other value does nothing.
		switch (tb.getTbType()) {
		case 1:
			Intent ticketIntent = new Intent(context, TrainBookingActivity.class);
			ticketIntent.putExtra("uuid", tb.getId());
			ticketIntent.putExtra("status", tb.getStatus());
			startActivity(ticketIntent);
			break;
		case 2:
			Intent flightIntent = new Intent(context, FlightBookingActivity.class);
			flightIntent.putExtra("uuid", tb.getId());
			flightIntent.putExtra("status", tb.getStatus());
			startActivity(flightIntent);
			break;
		case 3:
			Intent hotelIntent = new Intent(context, HotelBookingActivity.class);
			hotelIntent.putExtra("uuid", tb.getId());
			hotelIntent.putExtra("status", tb.getStatus());
			startActivity(hotelIntent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		if (refreshLayout == null){
			return;
		}
		// Cleared right away, before the reply; onBookingsLoaded and onFailure clear it again.
		refreshLayout.setRefreshing(false);// 停止刷新动画
		lastUpdatedOn = 0;
		bookingApi.queryTripBookings(-1, 20, lastUpdatedOn, 0, this);
	}

	@Override
	public void onSuccess(List<TripBookingList> tl) {
		onBookingsLoaded(tl);
	}
	
	/**
	 * 所有出差计划回调
	 * @param tl
	 */
	public void onBookingsLoaded(List<TripBookingList> tl) {
		progressDialog.dismiss();
		if (refreshLayout == null) return;
		refreshLayout.setRefreshing(false);
		// A non-zero cursor means this batch came from loadMore, so rows are appended; 0 replaces
		// the list.
		if (lastUpdatedOn == 0) {
			bookingAdapter.clear();
		}
		bookingAdapter.addAll(tl);
		bookingList.onLoadFinished(tl.size());
		updateEmptyView(bookingAdapter.getCount());
	}

	@Override
	public void onFailure(int code, String msg) {
		progressDialog.dismiss();
		if(refreshLayout == null) return;
		refreshLayout.setRefreshing(false);
		// A failed first load empties the list so the empty view shows; a failed loadMore keeps
		// the rows already shown.
		if (lastUpdatedOn == 0) {
			bookingAdapter.clear();
		}
		bookingList.onLoadFinished(0);
		updateEmptyView(bookingAdapter.getCount());
	}
}
