/*
 * Shows one flight ticket's details fetched by id, and offers a button that requests a token and
 * opens CtripBrowserActivity with it. loadData reads the ticketBeanID extra, shows a loading
 * dialog and calls getTicketDetail. ticketCallback closes the dialog, then either fills the views
 * through showTicket or finishes the activity. showTicket formats times, dates, prices and payment
 * type, and passes the passenger list to addPassengers, which builds one row per passenger inside
 * peersMsg. The button's click goes through getCtripToken and ctripTokenCallback, which opens the
 * browser screen on success or sends the failure one of two ways depending on its code.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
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
import com.daltaza.fkb.saas.android.app.yodoosaas.util.AlarmUtil;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;

import java.util.Date;
import java.util.List;

public class FlightDetailActivity extends BaseActivity{

    /**
     * Each field carries, through FieldIndex, the layout id of the view it stands for. The methods
     * below use these fields directly as views, with no lookup of their own.
     */
    @FieldIndex(index = R.id.tv_detail_title) private TextView detailTitle;
    @FieldIndex(index = R.id.tv_flight_startday) private TextView startDay;
    @FieldIndex(index = R.id.tv_flight_endday) private TextView endDay;
    @FieldIndex(index = R.id.tv_flight_startdate) private TextView startDate;
    @FieldIndex(index = R.id.tv_flight_enddate) private TextView endDate;
    @FieldIndex(index = R.id.tv_flight_fromaddress) private TextView fromAddress;
    @FieldIndex(index = R.id.tv_flight_toaddress) private TextView toAddress;
    @FieldIndex(index = R.id.img_status) private ImageView statusImage;
    @FieldIndex(index = R.id.tv_orderid) private TextView orderId;
    @FieldIndex(index = R.id.tv_order_count_amount) private TextView orderCountAmount;
    @FieldIndex(index = R.id.tv_flight_price) private TextView flightPrice;
    @FieldIndex(index = R.id.tv_fuel_oil) private TextView fuelOil;
    @FieldIndex(index = R.id.lay_peers_msg) private LinearLayout peersMsg;
    @FieldIndex(index = R.id.tv_flight_detail_name) private TextView detailName;
    @FieldIndex(index = R.id.tv_flight_detail_mobile) private TextView detailMobile;
    @FieldIndex(index = R.id.tv_flight_detail_payname) private TextView detailPayName;
    @FieldIndex(index = R.id.tv_flight_dispatch_msg) private TextView dispatchMsg;
    @FieldIndex(index = R.id.tv_activity_to_ctrip) private TextView toCtripButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flight_detail);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setBackText(R.string.back);
        setTitle(R.string.lable_flight_detail_title);
        // The label resource is parsed as HTML, so any markup in it shows as styled text on the
        // button. toCtripButton must already refer to its view at this point.
        String btnStr = getResources().getString(R.string.label_return_toctrip);
        toCtripButton.setText(Html.fromHtml(btnStr));
    }

    @Override
    public void loadData(Bundle savedInstanceState) {
        // The caller's extras carry the id under the key ticketBeanID. It is the only input to the
        // detail request.
        int ticketBeanId = getExtras().getInt("ticketBeanID");
        TravelBookApi travelBookApi = TravelBookApi.getInstance(FlightDetailActivity.this);
        // The dialog is shown before the request is sent, and either branch of ticketCallback
        // closes it.
        createLoadingDialog(FlightDetailActivity.this).show();
        travelBookApi.getTicketDetail(ticketBeanId, ticketCallback);
    }

    @Override
    public void setListeners(Bundle savedInstanceState) {
        toCtripButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TravelBookApi travelBookApi = TravelBookApi.getInstance(FlightDetailActivity.this);
                // Each click sends a new token request with no loading dialog, and the reply
                // arrives in ctripTokenCallback.
                travelBookApi.getCtripToken(0, 0, 1, ctripTokenCallback);
            }
        });
    }

    /**
     * Handles the reply to getTicketDetail. It closes the loading dialog, then fills the screen.
     * On failure it finishes the activity, since there is nothing to show.
     */
    private HttpRequest.HttpCallback<TicketBean> ticketCallback = new HttpRequest.HttpCallback<TicketBean>(){

        @Override
        public void onSuccess(TicketBean ticketBean) {
            dismissLoadingDialog();
            showTicket(ticketBean);
        }

        @Override
        public void onFailure(int code, String message) {
            dismissLoadingDialog();
            finish();
        }
    };

    /**
     * On success the token goes to CtripBrowserActivity as the CtripToken extra, with InitPage set
     * to Home.
     */
    private HttpRequest.HttpCallback<CtripToken> ctripTokenCallback = new HttpRequest.HttpCallback<CtripToken>() {
        @Override
        public void onSuccess(CtripToken ctripToken) {
            Intent intent = new Intent(context, CtripBrowserActivity.class);
            intent.putExtra("CtripToken", ctripToken);
            intent.putExtra("InitPage", "Home");
            startActivity(intent);
        }

        @Override
        public void onFailure(int code, String message) {
            // Only these two codes lead to TravelNotOpenedActivity. Any other failure shows its
            // message.
            if (code == 1102 || code == 1103) {
                Intent intent = new Intent(context, TravelNotOpenedActivity.class);
                startActivity(intent);
            } else {
                showToast(message);
            }
        }
    };

    /**
     * The title starts with the order name, adds the level name when it is not empty, then adds
     * the formatted discount when it is above zero, with " | " between the parts. For example, an
     * empty level and a discount of 0 give just the name.
     */
    private void showTicket(TicketBean ticketBean) {
        String name = ticketBean.getOrderName();
        String levelName = ticketBean.getLevelName();
        double discount = ticketBean.getDiscount();
        StringBuilder title = new StringBuilder();
        title.append(name);
        if(!TextUtils.isEmpty(levelName)) {
            title.append(" | ");
            title.append(levelName);
        }
        if(discount > 0) {
            title.append(" | ");
            title.append(context.getString(R.string.value_discount, discount));
        }
        detailTitle.setText(title.toString());
        // Start and end are taken as epoch milliseconds. Each is formatted twice: minuteFormat for
        // the time text and chineseDateFormat for the date text. AlarmUtil supplies the weekday.
        Date startDateTime = new Date(ticketBean.getStartDate());
        Date endDateTime = new Date(ticketBean.getEndDate());
        String startDayStr = CommonConstants.minuteFormat.format(startDateTime);
        String endDayStr = CommonConstants.minuteFormat.format(endDateTime);
        String startDateStr = CommonConstants.chineseDateFormat.format(startDateTime);
        String endDateStr = CommonConstants.chineseDateFormat.format(endDateTime);
        String startDayOfWeek = AlarmUtil.getWeekDay(context, startDateTime);
        String endDayOfWeek = AlarmUtil.getWeekDay(context, endDateTime);
        // The date text drops its first five characters when it is longer than five, so an
        // 11-character string keeps its last 6. Empty or shorter strings are shown unchanged.
        if(!TextUtils.isEmpty(startDateStr)&& startDateStr.length() > 5) {
            startDateStr = startDateStr.substring(5);
        }
        if(!TextUtils.isEmpty(endDateStr)&& endDateStr.length() > 5) {
            endDateStr = endDateStr.substring(5);
        }
        // The time text is cut from index 10 only when it is longer than 12. A 16-character string
        // keeps its last 6 characters, while a string of 11 or 12 characters stays whole.
        if(!TextUtils.isEmpty(startDayStr)&& startDayStr.length() > 12) {
            startDayStr = startDayStr.substring(10);
        }
        if(!TextUtils.isEmpty(endDayStr)&& endDayStr.length() > 12) {
            endDayStr = endDayStr.substring(10);
        }
        startDay.setText(startDayStr);
        endDay.setText(endDayStr);
        // The weekday is appended directly after the trimmed date, with no separator.
        startDate.setText(startDateStr + startDayOfWeek);
        endDate.setText(endDateStr + endDayOfWeek);
        fromAddress.setText(ticketBean.getStartPortName());
        toAddress.setText(ticketBean.getEndPortName());
        int status = ticketBean.getStatus();
        statusImage.setImageResource(statusIcon(status));
        orderId.setText(ticketBean.getOrderId());
        // The three money views share one format resource, each filled with its own value: total
        // amount, base price and fuel price.
        orderCountAmount.setText(getString(R.string.lable_invoice_item_amount_value,
                ticketBean.getAmount()));
        flightPrice.setText(getString(R.string.lable_invoice_item_amount_value,
                ticketBean.getPrice()));
        fuelOil.setText(getString(R.string.lable_invoice_item_amount_value,
                ticketBean.getFuelPrice()));
        List<PassengerInfoBean> passengerInfoBeanList = ticketBean.getPassengers();
        // Rows are built only for a non-empty list. With a null or empty list, peersMsg keeps
        // whatever children it already has.
        if(passengerInfoBeanList != null && passengerInfoBeanList.size() > 0) {

            addPassengers(FlightDetailActivity.this, passengerInfoBeanList, peersMsg);
        }
        detailName.setText(ticketBean.getContactName());
        detailMobile.setText(ticketBean.getContactTel());
        // A payType of 1 shows personal payment. Any other value, including 0, shows enterprise
        // payment.
        detailPayName.setText(getString(ticketBean.getPayType() == 1 ?
                R.string.lable_personal_payment : R.string.lable_enterprise_payment));
        dispatchMsg.setText(ticketBean.getDeliveryAddress());
    }

    /**
     * Replaces the children of linearLayout with one inflated item_flight_detail row per
     * passenger, in list order. Clearing first means a repeat call does not stack duplicate rows.
     */
    private void addPassengers(BaseActivity context, List<PassengerInfoBean> list,
                               LinearLayout linearLayout) {
        linearLayout.removeAllViews();
        for(int i = 0; i < list.size(); i++){
            View v = View.inflate(context, R.layout.item_flight_detail, null);
            TextView txItemName = (TextView) v.findViewById(R.id.tv_item_name);
            TextView txItemCardNo = (TextView) v.findViewById(R.id.tv_item_cardno);
            View viewLine = v.findViewById(R.id.view_line);
            PassengerInfoBean info = list.get(i);
            txItemName.setText(info.getPassengerName());
            // The id type and the id number are joined with no separator.
            txItemCardNo.setText(info.getIdType() + info.getIdNum());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT
                    , ViewGroup.LayoutParams.WRAP_CONTENT);
            // Every row shows its divider except the last. With three passengers, rows 0 and 1
            // show view_line, and row 2 sets it to GONE, which also frees its space.
            int visibility = View.VISIBLE;
            if(i == list.size() - 1) {
                visibility = View.GONE;
            }
            viewLine.setVisibility(visibility);
            linearLayout.addView(v, params);
        }
    }

    /**
     * Status 1 and status 2 each have their own drawable. Every other value, including 0 and
     * negatives, falls back to z_confirm_img.
     */
    private int statusIcon(int status) {
        if(status == 1) {
            return R.drawable.z_finish_out;
        } else if(status == 2) {
            return R.drawable.z_yibaoxiao;
        }
        return R.drawable.z_confirm_img;
    }
}
