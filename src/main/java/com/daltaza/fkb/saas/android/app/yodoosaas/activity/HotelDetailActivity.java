/*
 * Fetches one ticket by id on start and fills a read-only page from it: hotel name, a room
 * summary, the dates, the address, a status stamp, the order number, the amount, one row per
 * guest, the contact and the payment type. A failed fetch closes the screen. The Ctrip button
 * fetches a token with fixed arguments and opens the browser at its home page, or opens the
 * travel-not-opened screen on code 1102 or 1103.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.TravelBookApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.CtripToken;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.PassengerInfoBean;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.TicketBean;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;

import java.util.Date;
import java.util.List;

/**
 * Shows one booked hotel ticket, fetched by the int extra "ticketBeanID" (as the train and flight
 * detail screens do), and opens the Ctrip browser once a token has been fetched.
 */
public class HotelDetailActivity extends BaseActivity {
    @FieldIndex(index = R.id.tv_detail_title)
    private TextView hotelNameView;
    @FieldIndex(index = R.id.tv_hotel_room)
    private TextView roomView;
    @FieldIndex(index = R.id.tv_hotel_checkin)
    private TextView checkInView;
    @FieldIndex(index = R.id.tv_hotel_checkout)
    private TextView checkOutView;
    @FieldIndex(index = R.id.tv_hotel_address)
    private TextView addressView;
    @FieldIndex(index = R.id.img_status)
    private ImageView statusImage;
    @FieldIndex(index = R.id.tv_orderid)
    private TextView orderIdView;
    @FieldIndex(index = R.id.tv_order_count_amount)
    private TextView amountView;
    @FieldIndex(index = R.id.lay_peers_msg)
    private LinearLayout guestsLayout;
    @FieldIndex(index = R.id.tv_flight_detail_name)
    private TextView contactNameView;
    @FieldIndex(index = R.id.tv_flight_detail_mobile)
    private TextView contactMobileView;
    @FieldIndex(index = R.id.tv_flight_detail_payname)
    private TextView payNameView;
    @FieldIndex(index = R.id.tv_activity_to_ctrip)
    private TextView ctripButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_detail);
    }

    @Override
    public void initData(Bundle bundle) {
        setBackText(R.string.back);
        setTitle(R.string.lable_hotel_detail_title);
        // The loading dialog covers the fetch and is dismissed on both outcomes; a failure closes
        // the screen without a message.
        getLoadingDialog(this).show();
        // Bundle.getInt gives 0 when "ticketBeanID" is absent, so the ticket is then requested
        // with id 0.
        TravelBookApi.getInstance(this).getTicketDetail(getIntentExtras().getInt("ticketBeanID"), new HttpRequest.ResponseCallback<TicketBean>() {
            @Override
            public void onSuccess(TicketBean ticket) {
                dismissLoadingDialog();
                showTicket(ticket);
            }

            @Override
            public void onFailure(int code, String message) {
                dismissLoadingDialog();
                finish();
            }
        });
    }

    @Override
    public void initListener(Bundle bundle) {
        ctripButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Always uses the fixed three-argument token form and opens the "Home" page, not
                // the hotel search page.
                TravelBookApi.getInstance(HotelDetailActivity.this).getCtripToken(0, 1, 1, new HttpRequest.ResponseCallback<CtripToken>() {
                    @Override
                    public void onSuccess(CtripToken token) {
                        Intent intent = new Intent(context, CtripBrowserActivity.class);
                        intent.putExtra("CtripToken", token);
                        intent.putExtra("InitPage", "Home");
                        startActivity(intent);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        // Only codes 1102 and 1103 get a response; any other failure shows
                        // nothing.
                        if (code == 1102 || code == 1103) {
                            startActivity(new Intent(context, TravelNotOpenedActivity.class));
                        }
                    }
                });
            }
        });
    }

    private void showTicket(TicketBean ticket) {
        hotelNameView.setText(ticket.getOrderName());
        // Any breakfast count above 0 shows the breakfast label; 0 or less shows the no-breakfast
        // label.
        String breakfast = getString(ticket.getBreakfast() > 0 ? R.string.label_yes_breakfast : R.string.label_un_breakfast);
        // Joins three parts with " | ", for example the level name, then the room-count string
        // filled with "2", then the breakfast label.
        roomView.setText(ticket.getLevelName() + " | " + getString(R.string.label_hotel_roomnum, String.valueOf(ticket.getRoomNum())) + " | " + breakfast);
        checkInView.setText(CommonConstants.chineseDateFormat.format(new Date(ticket.getStartDate())));
        checkOutView.setText(CommonConstants.chineseDateFormat.format(new Date(ticket.getEndDate())));
        // The address prefers toCity and falls back to city when toCity is null.
        addressView.setText(ticket.getToCity() != null ? ticket.getToCity() : ticket.getCity());
        int status = ticket.getStatus();
        // Status 1 shows z_finish_out and 2 shows z_yibaoxiao; any other value shows
        // z_confirm_img.
        statusImage.setImageResource(status == 1 ? R.drawable.z_finish_out : status == 2 ? R.drawable.z_yibaoxiao : R.drawable.z_confirm_img);
        orderIdView.setText(ticket.getOrderId());
        amountView.setText(getString(R.string.lable_invoice_item_amount_value, String.valueOf(ticket.getAmount())));
        // Clearing first keeps rows from piling up if the ticket is shown again.
        guestsLayout.removeAllViews();
        List<PassengerInfoBean> guests = ticket.getPassengers();
        if (guests != null) {
            for (int i = 0; i < guests.size(); i++) {
                View row = View.inflate(this, R.layout.item_flight_detail, null);
                ((TextView) row.findViewById(R.id.tv_item_name)).setText(guests.get(i).getPassengerName());
                ((TextView) row.findViewById(R.id.tv_item_cardno)).setText(guests.get(i).getIdType() + guests.get(i).getIdNum());
                // Hides the divider on the last row only; with 3 guests, rows 0 and 1 keep it and
                // row 2 does not.
                row.findViewById(R.id.view_line).setVisibility(i == guests.size() - 1 ? View.GONE : View.VISIBLE);
                guestsLayout.addView(row);
            }
        }
        contactNameView.setText(ticket.getContactName());
        contactMobileView.setText(ticket.getContactTel());
        // Pay type 1 shows personal payment, and every other value shows enterprise payment.
        payNameView.setText(getString(ticket.getPayType() == 1 ? R.string.lable_personal_payment : R.string.lable_enterprise_payment));
    }
}
