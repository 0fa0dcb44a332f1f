/*
 * Displays a TrainOrder passed in the intent as read-only text. onCreate sets the layout, title
 * and back label. initView finds each text view, and initData copies one order field into each. No
 * listeners are registered, so nothing on the screen reacts to taps.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.TrainOrder;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.TravelUtils;

public class TrainOrderDetail extends BaseActivity{

    /**
     * Each field holds a text view of activity_train_order_detail and stays null until initView
     * looks it up.
     */
    private TextView orderIdView;
    private TextView statusView;
    private TextView paymentMethodView;
    private TextView orderTimeView;
    private TextView passengerNameView;
    private TextView identityCardsView;
    private TextView telView;
    private TextView departureCityView;
    private TextView departureTimeView;
    private TextView arriveCityView;
    private TextView arrivalTimeView;
    private TextView trainNumberView;
    private TextView seatNumberView;
    private TextView seatLevelView;
    private TextView priceView;
    private TextView currencyView;
    private TextView amountView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_train_order_detail);

        setTitle(R.string.title_train_order_detail);

        setBackText(R.string.back);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // initData writes to all of these fields, so they must be looked up before it runs.
        orderIdView = (TextView)findViewById(R.id.tv_orderID);
        statusView = (TextView)findViewById(R.id.tv_order_status);
        paymentMethodView = (TextView)findViewById(R.id.tv_payment_method);
        orderTimeView = (TextView)findViewById(R.id.tv_order_time);
        passengerNameView = (TextView)findViewById(R.id.tv_passenger_name);
        identityCardsView = (TextView)findViewById(R.id.tv_identity_cards);
        telView = (TextView)findViewById(R.id.tv_tel);
        departureCityView = (TextView)findViewById(R.id.tv_departure_place);
        departureTimeView = (TextView)findViewById(R.id.tv_departure_time);
        arriveCityView = (TextView)findViewById(R.id.tv_arrive_place);
        arrivalTimeView = (TextView)findViewById(R.id.tv_arrival_time);
        trainNumberView = (TextView)findViewById(R.id.tv_train_number);
        seatNumberView = (TextView)findViewById(R.id.tv_seat_number);
        seatLevelView = (TextView)findViewById(R.id.tv_seat_level);
        currencyView = (TextView)findViewById(R.id.tv_currency);
        priceView = (TextView)findViewById(R.id.tv_price);
        amountView = (TextView)findViewById(R.id.tv_amount);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // The caller must put a TrainOrder under the key "TrainOrder"; getSerializableExtra
        // returns a Serializable, hence the cast.
        TrainOrder order = (TrainOrder) intent.getSerializableExtra("TrainOrder");

        orderIdView.setText(order.orderID);
        statusView.setText(order.orderStatus);
        paymentMethodView.setText(order.paymentMethod);
        orderTimeView.setText(order.orderTime);
        passengerNameView.setText(order.passengerName);
        identityCardsView.setText(order.identityCards);
        telView.setText(order.tel);
        departureCityView.setText(order.dCity);
        // Departure and arrival times are shown through toString, so their text is whatever that
        // type's toString produces rather than a chosen date format.
        departureTimeView.setText(order.departureTime.toString());
        arriveCityView.setText(order.aCity);
        arrivalTimeView.setText(order.arrivalTime.toString());
        trainNumberView.setText(order.trainNumber);
        seatNumberView.setText(order.seatNumber);
        seatLevelView.setText(order.seatLevel);
        currencyView.setText(order.currency);
        // Only price and amount go through TravelUtils.formatAmount; the currency is shown on its
        // own in currencyView.
        priceView.setText(TravelUtils.formatAmount(order.price));
        amountView.setText(TravelUtils.formatAmount(order.amount));
    }

    /**
     * Left empty because the screen has no controls to wire.
     */
    @Override
    public void initListener(Bundle savedInstanceState) {

    }
}
