/*
 * Shows one travel booking's details and lets the user start a hotel or train/flight reservation
 * from it. initData reads the launch extras, shows a loading dialog and requests the booking
 * detail; travelBookCallback then hands the result to fillTravelBook, which fills the views,
 * decides which rows and reserve buttons are visible and loads the ticket list. A reserve click
 * records the clicked view and requests a token; ctripTokenCallback opens CtripBrowserActivity
 * with that token and a start page derived from the same clicked view. Tapping a ticket row opens
 * a detail screen chosen by the ticket type.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.TravelCtripQueryAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaSaasApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.TravelBookApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.CtripToken;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.NewTravelBookDTO;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.TicketBean;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;

import java.util.Date;
import java.util.List;

public class TravelCtripQueryActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    @FieldIndex(index = R.id.tv_departure_time)
    private TextView departureTimeView;
    @FieldIndex(index = R.id.tv_end_time)
    private TextView endTimeView;
    @FieldIndex(index = R.id.tv_departure_city)
    private TextView departureCityView;
    @FieldIndex(index = R.id.tv_to_city)
    private TextView toCityView;
    @FieldIndex(index = R.id.tv_travel_ctrip_query_remark)
    private TextView remarkView;
    @FieldIndex(index = R.id.btn_ctrip_hotel_reserve)
    private Button hotelReserveButton;
    @FieldIndex(index = R.id.btn_ctrip_tomark_reserve)
    private Button tomarkReserveButton;
    @FieldIndex(index = R.id.lv_ctrip_query)
    private ListView ctripQueryListView;

    @FieldIndex(index = R.id.ll_ctrip_query_outtype)
    private LinearLayout outTypeLayout;
    @FieldIndex(index = R.id.tv_ctrip_query_outtype)
    private TextView outTypeView;

    @FieldIndex(index = R.id.view_line)
    private View lineView;
    @FieldIndex(index = R.id.ll_ctrip_query_hotel)
    private LinearLayout hotelLayout;
    @FieldIndex(index = R.id.tv_ctrip_query_hotel)
    private TextView hotelView;

    /**
     * Together with the loaded booking's hotel flag and travel type, this decides whether either
     * reserve button is shown.
     */
    private boolean singEdit;
    /**
     * When false, the travel type row, the hotel booking row and the divider stay hidden.
     */
    private boolean tripmodeHotel;
    /**
     * Set from the loaded booking: 1 is shown as train and 2 as flight, and getInitPage uses it to
     * pick the search page.
     */
    private int travelType;

    /**
     * Launch extras; reserve adds ids and the start page to this same bundle, and a token failure
     * passes it on to CtripUnOpenActivity.
     */
    private Bundle arguments;
    private int travelBookId;
    private TravelCtripQueryAdapter adapter;

    /**
     * Last clicked view, read by getInitPage both when the request is sent and again when the
     * token arrives.
     */
    private View clickedView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_ctrip_query);
    }

    @Override
    public void initData(Bundle savedInstance) {
        adapter = new TravelCtripQueryAdapter(this);
        ctripQueryListView.setAdapter(adapter);

        arguments = getExtras();
        travelBookId = arguments.getInt("travelBookID");
        singEdit = arguments.getBoolean("sing_edit", false);
        tripmodeHotel = arguments.getBoolean("tripmode_hotel", false);

        log("singEdit=" + singEdit + "=tripmode_hotel==" + tripmodeHotel);

        // Both branches of travelBookCallback dismiss this dialog.
        createLoadingDialog(this).show();
        DaltazaSaasApi.getInstance(this).queryTravelBookDetail(travelBookId, travelBookCallback);
    }

    @Override
    public void initView(Bundle savedInstance) {
        setTitle(R.string.lable_travel_title);
        setLeftText(R.string.back);
    }

    @Override
    public void initListener(Bundle savedInstance) {
        ctripQueryListView.setOnItemClickListener(this);
    }

    /**
     * A null booking leaves every view untouched.
     */
    private void fillTravelBook(NewTravelBookDTO value) {
        if (value != null) {
            long startTime = value.getStartTime();
            long endTime = value.getEndTime();
            // A time of zero or less leaves the matching date view showing its layout text.
            if (startTime > 0) {
                departureTimeView.setText(CommonConstants.dateFormat.format(new Date(startTime)));
            }
            if (endTime > 0) {
                endTimeView.setText(CommonConstants.dateFormat.format(new Date(value.getEndTime())));
            }
            departureCityView.setText(value.getStartCity());
            toCityView.setText(value.getToCity());
            String remark = getResources().getString(R.string.value_remark, value.getRemark());
            remarkView.setText(remark);

            boolean booking = value.isHotelBooking();
            travelType = value.getTbType();


            // Travel type, hotel booking and divider are only shown when tripmode_hotel is set
            outTypeLayout.setVisibility(tripmodeHotel ? View.VISIBLE : View.GONE);
            hotelLayout.setVisibility(tripmodeHotel ? View.VISIBLE : View.GONE);
            lineView.setVisibility(tripmodeHotel ? View.VISIBLE : View.GONE);
            if (tripmodeHotel) {
                hotelView.setText(booking ? R.string.btn_yes : R.string.btn_no);
                String trave = null;
                // Any travel type other than 1 or 2 leaves trave null, so outTypeView keeps its
                // previous text.
                if (travelType == 1) {
                    trave = getString(R.string.lable_travel_train);
                } else if (travelType == 2) {
                    trave = getString(R.string.lable_travel_fly);
                }
                if (!TextUtils.isEmpty(trave)) {
                    outTypeView.setText(trave);
                }
            }

            // Example: singEdit true and booking false hide the hotel button; both must be true to
            // show it.
            hotelReserveButton.setVisibility(singEdit && booking ? View.VISIBLE : View.GONE);
            // The train/flight button needs singEdit and a travel type of 1 or 2.
            tomarkReserveButton.setVisibility(singEdit && (travelType == 1 || travelType == 2) ? View.VISIBLE : View.GONE);

            List<TicketBean> tickets = value.getTicketBean();
            // Rows are appended without clearing the adapter, and an empty or null list leaves the
            // list as it is.
            if (tickets != null && tickets.size() > 0) {
                adapter.addAll(tickets);
                adapter.notifyDataSetChanged();
                NetworkUtils.resizeListView(this, ctripQueryListView);
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Stored before reserve runs, because getInitPage reads it to choose the start page.
        clickedView = v;
        switch (v.getId()) {
            case R.id.btn_ctrip_hotel_reserve:
                // 1 requests a hotel token and 0 a train/flight token; the value goes to
                // getCtripToken and is stored as "hotelBooking".
                reserve(1);
                break;
            case R.id.btn_ctrip_tomark_reserve:
                reserve(0);
                break;
            case R.id.btn_confirm:
                break;
        }
    }

    /**
     * The ids put into arguments here reach CtripUnOpenActivity only when the token request fails
     * with code 1102 or 1103.
     */
    private void reserve(int tripType) {
        arguments.putInt("travelBookId", travelBookId);
        arguments.putInt("hotelBooking", tripType);
        arguments.putString("InitPage", getInitPage());

        TravelBookApi api = TravelBookApi.getInstance(this);
        createLoadingDialog(this).show();
        api.getCtripToken(travelBookId, tripType, 1, ctripTokenCallback);
    }

    /**
     * Example: after the train/flight button with travelType 1 this returns "TrainSearch"; any
     * other type, 2 included, gives "FlightSearch". With no clicked view, or after btn_confirm, it
     * returns "Home".
     */
    private String getInitPage() {
        String initPage = "Home";
        if (clickedView != null) {
            switch (clickedView.getId()) {
                case R.id.btn_ctrip_hotel_reserve:
                    initPage = "HotelSearch";
                    break;
                case R.id.btn_ctrip_tomark_reserve:
                    initPage = travelType == 1 ? "TrainSearch" : "FlightSearch";
                    break;
                case R.id.btn_confirm:
                    break;
            }
        }
        return initPage;

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TicketBean item = (TicketBean) parent.getItemAtPosition(position);
        // The ticket id is added to the launch extras bundle, which is then passed to the detail
        // screen.
        Bundle bundle = getExtras();
        bundle.putInt("ticketBeanID", item.getId());
        // Ticket type 1 opens train details, 2 flight details and 3 hotel details; any other type
        // opens nothing.
        switch (item.getTicketType()) {
            case 1:
                launchActivity(TrainDetailActivity.class, bundle);
                break;
            case 2:
                launchActivity(FlightDetailActivity.class, bundle);
                break;
            case 3:
                launchActivity(HotelDetailActivity.class, bundle);
                break;

        }
    }

    //获取详情callback
    private HttpRequest.HttpCallback<NewTravelBookDTO> travelBookCallback = new HttpRequest.HttpCallback<NewTravelBookDTO>() {
        @Override
        public void onSuccess(NewTravelBookDTO value) {
            dismissLoadingDialog();
            fillTravelBook(value);
        }

        @Override
        public void onFailure(int code, String message) {
            dismissLoadingDialog();
            // With no booking loaded, both reserve buttons are hidden so no reservation can start.
            hotelReserveButton.setVisibility(View.GONE);
            tomarkReserveButton.setVisibility(View.GONE);
        }
    };

    //ctripToken结果callback
    private HttpRequest.HttpCallback<CtripToken> ctripTokenCallback = new HttpRequest.HttpCallback<CtripToken>() {
        @Override
        public void onSuccess(CtripToken value) {
            dismissLoadingDialog();
            log("data===ctrip token received");
            Intent intent = new Intent(context, CtripBrowserActivity.class);
            intent.putExtra("CtripToken", value);
            // The start page is computed again here from clickedView, so it matches the button
            // that triggered this request unless another click came in between.
            intent.putExtra("InitPage", getInitPage());
            startActivity(intent);
        }

        @Override
        public void onFailure(int code, String message) {
            dismissLoadingDialog();
            // Only these two codes open CtripUnOpenActivity; any other failure just closes the
            // dialog.
            if (code == 1102 || code == 1103) {
                launchActivity(CtripUnOpenActivity.class, arguments);
            }
        }
    };


}
