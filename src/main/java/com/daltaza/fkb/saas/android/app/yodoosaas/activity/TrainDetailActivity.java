/*
 * Shows one train ticket order and offers a way out to the screen opened by CtripBrowserActivity.
 * initView reads the ticket id from the intent, shows a loading dialog and asks TravelBookApi for
 * the ticket. ticketCallback hides the dialog and then either passes the TicketBean to showTicket,
 * which fills the views, or closes the screen. Tapping ctripButton requests a token through
 * getCtripToken. ctripTokenCallback opens CtripBrowserActivity with that token, or opens
 * TravelNotOpenedActivity for two specific error codes.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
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
import com.daltaza.fkb.saas.android.app.yodoosaas.util.AlarmUtil;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;

import java.util.Date;
import java.util.List;

public class TrainDetailActivity extends BaseActivity {
    /**
     * None of the view fields are assigned in this class; each is tied to its layout id only
     * through the FieldIndex annotation.
     */
    @FieldIndex(index = R.id.tv_detail_title)
    private TextView detailTitleView;
    @FieldIndex(index = R.id.tv_flight_startday)
    private TextView startDayView;
    @FieldIndex(index = R.id.tv_flight_endday)
    private TextView endDayView;
    @FieldIndex(index = R.id.tv_flight_startdate)
    private TextView startDateView;
    @FieldIndex(index = R.id.tv_flight_enddate)
    private TextView endDateView;
    @FieldIndex(index = R.id.tv_flight_fromaddress)
    private TextView fromAddressView;
    @FieldIndex(index = R.id.tv_flight_toaddress)
    private TextView toAddressView;
    @FieldIndex(index = R.id.img_status)
    private ImageView statusImage;
    @FieldIndex(index = R.id.tv_orderid)
    private TextView orderIdView;
    @FieldIndex(index = R.id.tv_order_count_amount)
    private TextView orderCountAmountView;
    @FieldIndex(index = R.id.lay_peers_msg)
    private LinearLayout peersLayout;
    @FieldIndex(index = R.id.tv_flight_detail_name)
    private TextView contactNameView;
    @FieldIndex(index = R.id.tv_flight_detail_mobile)
    private TextView contactMobileView;
    @FieldIndex(index = R.id.tv_flight_detail_payname)
    private TextView payNameView;
    @FieldIndex(index = R.id.tv_flight_detail_payno)
    private TextView payNoView;
    @FieldIndex(index = R.id.tv_flight_dispatch_msg)
    private TextView dispatchMsgView;
    @FieldIndex(index = R.id.tv_activity_to_ctrip)
    private TextView ctripButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_train_detail);
    }

    @Override
    public void initData(Bundle bundle) {
        setBackText(R.string.back);
        setTitle(R.string.lable_train_detail_title);

        // Hidden because showTicket never writes a value into this view.
        payNoView.setVisibility(View.GONE);

        String returnText = getResources().getString(R.string.label_return_toctrip);

        // The label resource is parsed as HTML, so any markup in the string is rendered rather
        // than shown as literal tags.
        ctripButton.setText(Html.fromHtml(returnText));
    }

    @Override
    public void initView(Bundle bundle) {
        // Bundle.getInt returns 0 when the key is absent, so a missing extra still sends a
        // request, for ticket 0.
        int ticketBeanID = getIntentExtras().getInt("ticketBeanID");

        TravelBookApi travelBookApi = TravelBookApi.getInstance(TrainDetailActivity.this);

        // The dialog shown here is dismissed in both the success and the failure branch of
        // ticketCallback.
        getLoadingDialog(TrainDetailActivity.this).show();

        travelBookApi.getTicketDetail(ticketBeanID, ticketCallback);
    }

    @Override
    public void initListener(Bundle bundle) {
        ctripButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //需要先获取携程的token，然后在跳转。

                TravelBookApi travelBookApi = TravelBookApi.getInstance(TrainDetailActivity.this);

                // Nothing is shown while the token request runs; the outcome is handled entirely
                // in ctripTokenCallback.
                travelBookApi.getCtripToken(0,0, 1, ctripTokenCallback);
            }
        });
    }

    /**
     * Built as a field initializer, so it already exists when initView passes it to
     * getTicketDetail.
     */
    private HttpRequest.ResponseCallback<TicketBean> ticketCallback = new HttpRequest.ResponseCallback<TicketBean>() {

        @Override
        public void onSuccess(TicketBean ticketBean) {
            onTicketLoaded(ticketBean);
        }

        public void onTicketLoaded(TicketBean bean){
            TrainDetailActivity.this.dismissLoadingDialog();

            showTicket(bean);
        }

        @Override
        public void onFailure(int errorCode, String message) {
            // The loading dialog must be dismissed before finish, because the screen closes here;
            // the error code and message are not shown.
            TrainDetailActivity.this.dismissLoadingDialog();

            finish();
        }
    };

    private HttpRequest.ResponseCallback<CtripToken> ctripTokenCallback = new HttpRequest.ResponseCallback<CtripToken>() {

        @Override
        public void onSuccess(CtripToken ctripToken) {
            onTokenLoaded(ctripToken);
        }

        public void onTokenLoaded(CtripToken token){
            Intent intent = new Intent(TrainDetailActivity.this.context, CtripBrowserActivity.class);

            // The destination reads the token under the key "CtripToken", and "Home" under
            // "InitPage" as the page to open first.
            intent.putExtra("CtripToken", token);
            intent.putExtra("InitPage", "Home");

            startActivity(intent);
        }

        @Override
        public void onFailure(int httpcode, String message) {
            // Only codes 1102 and 1103 lead anywhere, to TravelNotOpenedActivity; any other
            // failure leaves the user on this screen with no feedback.
            if(httpcode == 1102 ||httpcode == 1103){
                Intent intent = new Intent(context, TravelNotOpenedActivity.class);
                startActivity(intent);
            }
        }
    };

    private void showTicket(TicketBean bean){
        String orderName = bean.getOrderName();//  火车票的话  显示 席别和折扣...
        String levelName = bean.getLevelName();
        double discount = bean.getDiscount();

        // Example: order name "A", level "B" and discount 8.5 give "A | B | " followed by
        // value_discount formatted with "8.5". An empty level and a discount of 0 leave only "A".
        StringBuilder titleBulder = new StringBuilder();

        titleBulder.append(orderName);

        if(!TextUtils.isEmpty(levelName)) {
            titleBulder.append(" | ").append(levelName);
        }

        if(discount > 0) {
            titleBulder.append(" | ").append(context.getString(R.string.value_discount, String.valueOf(discount)));
        }

        detailTitleView.setText(titleBulder.toString());

        // Start and end values are millisecond timestamps, as the Date(long) constructor expects.
        Date startDate = new Date(bean.getStartDate());
        Date endDate = new Date(bean.getEndDate());

        String startHHmm = CommonConstants.minuteFormat.format(startDate);
        String endHHmm = CommonConstants.minuteFormat.format(endDate);

        String startDateString = CommonConstants.chineseDateFormat.format(startDate);
        String endDateString = CommonConstants.chineseDateFormat.format(endDate);

        String startDayString = AlarmUtil.getWeekDay(context, startDate);
        String endDayString = AlarmUtil.getWeekDay(context, endDate);

        // Drops the first five characters of any date string longer than five, so an 11-character
        // string keeps its last 6.
        if(!TextUtils.isEmpty(startDateString) && startDateString.length() > 5){
            startDateString = startDateString.substring(5);
        }

        if(!TextUtils.isEmpty(endDateString) && endDateString.length() > 5){
            endDateString = endDateString.substring(5);
        }

        // A time string is trimmed only when it is longer than 12 characters, keeping everything
        // from index 10. A 16-character value keeps its last 6; shorter values are shown as
        // formatted.
        if(!TextUtils.isEmpty(startHHmm) && startHHmm.length() > 12){
            startHHmm = startHHmm.substring(10);
        }

        if(!TextUtils.isEmpty(endHHmm) && endHHmm.length() > 12){
            endHHmm = endHHmm.substring(10);
        }

        startDayView.setText(startHHmm);
        endDayView.setText(endHHmm);
        // Date and weekday are joined with no separator.
        startDateView.setText(startDateString + startDayString);
        endDateView.setText(endDateString + endDayString);
        fromAddressView.setText(bean.getStartPortName());
        toAddressView.setText(bean.getEndPortName());

        int status = bean.getStatus();

        statusImage.setImageResource(statusIcon(status));

        orderIdView.setText(bean.getOrderId());

        // The amount goes through String.valueOf, so 120.5 becomes "120.5" before it is inserted
        // into the resource format.
        orderCountAmountView.setText(getString(R.string.lable_invoice_item_amount_value,String.valueOf(bean.getAmount())));

        List<PassengerInfoBean> passengers = bean.getPassengers();

        // A null or empty passenger list leaves peersLayout as the layout defines it.
        if(passengers != null && passengers.size() > 0) {
            addPassengers(TrainDetailActivity.this, passengers, peersLayout);
        }

        contactNameView.setText(bean.getContactName());

        contactMobileView.setText(bean.getContactTel());

        int payType = bean.getPayType();

        // A payType of 1 shows personal payment; every other value, including 0, shows enterprise
        // payment.
        payNameView.setText(getString(payType == 1 ? R.string.lable_personal_payment : R.string.lable_enterprise_payment));

        dispatchMsgView.setText(bean.getDeliveryAddress());
    }


    /**
     * Clears the container first, so calling this again replaces the rows instead of stacking
     * duplicates. It then inflates one item_flight_detail row per passenger, in list order.
     */
    private void addPassengers(BaseActivity activity,List<PassengerInfoBean> passengers,LinearLayout mLlFlyPassengers){
        mLlFlyPassengers.removeAllViews();
        int margin = activity.getResources().getDimensionPixelSize(R.dimen.margin_twelve);
        int screenWidth = activity.screenWidth;
        int paddingLeft = mLlFlyPassengers.getPaddingLeft();
        int paddingRight = mLlFlyPassengers.getPaddingRight();
        for (int i = 0; i < passengers.size(); i++) {
            View v = View.inflate(activity, R.layout.item_flight_detail, null);
            TextView name = (TextView) v.findViewById(R.id.tv_item_name);
            TextView idNo = (TextView) v.findViewById(R.id.tv_item_cardno);
            View deliver = v.findViewById(R.id.view_line);
            PassengerInfoBean passenger = passengers.get(i);
            name.setText(passenger.getPassengerName());
            // The id type and the id number are concatenated with no separator.
            idNo.setText(passenger.getIdType() + passenger.getIdNum());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The divider is hidden only under the last row, so a single passenger gets no divider
            // at all.
            deliver.setVisibility(i == passengers.size() - 1 ? View.GONE : View.VISIBLE);
            mLlFlyPassengers.addView(v, params);
        }
    }

    /**
     * Status 1 maps to z_finish_out and 2 to z_yibaoxiao; every other value, including 0, maps to
     * z_confirm_img.
     */
    private int statusIcon(int status) {
        return status == 1 ? R.drawable.z_finish_out : status == 2 ? R.drawable.z_yibaoxiao : R.drawable.z_confirm_img;

    }
}
