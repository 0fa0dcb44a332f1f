/*
 * Displays a flight order passed in through the intent, filling a fixed set of text views once,
 * with no network call or user action. initView looks up every view by id. loadData then reads the
 * serialized FlightOrder under the key FlightOrder and copies its fields into those views, so
 * initView must run before loadData. Most fields are shown as they are; the payment method and the
 * three amounts go through TravelUtils, and the two airport lines are built from several fields.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.FlightOrder;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.TravelUtils;

public class FlightOrderDetail extends BaseActivity {
    private TextView orderIdText;
    private TextView orderStatusText;
    private TextView publicOrPrivateText;
    private TextView paymentMethodText;
    private TextView orderTimeText;
    private TextView passengerText;
    private TextView identityCardsText;
    private TextView telText;
    private TextView airlineText;
    private TextView flightText;
    private TextView departureTimeText;
    private TextView dCityAirportText;
    private TextView arrivalTimeText;
    private TextView aCityAirportText;
    private TextView classLevelText;
    private TextView priceText;
    private TextView currencyText;
    private TextView discountText;
    private TextView amountText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flight_order_detail);
        setTitle(R.string.title_flight_order_detail);
        setLeftButtonText(R.string.back);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        orderIdText = (TextView) findViewById(R.id.tv_orderID);
        orderStatusText = (TextView) findViewById(R.id.tv_order_status);
        publicOrPrivateText = (TextView) findViewById(R.id.tv_public_private);
        paymentMethodText = (TextView) findViewById(R.id.tv_payment_method);
        orderTimeText = (TextView) findViewById(R.id.tv_order_time);
        passengerText = (TextView) findViewById(R.id.tv_passenger);
        identityCardsText = (TextView) findViewById(R.id.tv_identity_cards);
        telText = (TextView) findViewById(R.id.tv_tel);
        airlineText = (TextView) findViewById(R.id.tv_airline);
        flightText = (TextView) findViewById(R.id.tv_flight);
        departureTimeText = (TextView) findViewById(R.id.tv_departure_time);
        dCityAirportText = (TextView) findViewById(R.id.tv_DCity_airport);
        arrivalTimeText = (TextView) findViewById(R.id.tv_arrival_time);
        aCityAirportText = (TextView) findViewById(R.id.tv_ACity_airport);
        classLevelText = (TextView) findViewById(R.id.tv_class);
        currencyText = (TextView) findViewById(R.id.tv_currency);
        priceText = (TextView) findViewById(R.id.tv_price);
        discountText = (TextView) findViewById(R.id.tv_discount);
        amountText = (TextView) findViewById(R.id.tv_amount);
    }

    @Override
    public void loadData(Bundle savedInstanceState) {
        // The extra is expected to hold a FlightOrder, since the cast and every field read below
        // depend on it.
        FlightOrder flightOrder = (FlightOrder) getIntent().getSerializableExtra("FlightOrder");

        orderIdText.setText(flightOrder.orderID);
        orderStatusText.setText(flightOrder.orderStatus);
        publicOrPrivateText.setText(flightOrder.publicOrPrivate);
        // The stored payment method is shown as a name from TravelUtils, looked up with this
        // context, not as its raw value.
        paymentMethodText.setText(TravelUtils.getPaymentMethodName(context, flightOrder.paymentMethod));
        orderTimeText.setText(flightOrder.orderTime);
        passengerText.setText(flightOrder.passenger);
        identityCardsText.setText(flightOrder.identityCards);
        telText.setText(flightOrder.tel);
        airlineText.setText(flightOrder.airline);
        flightText.setText(flightOrder.flight);
        departureTimeText.setText(flightOrder.departureTime);
        // The airport line reads city, a hyphen, the airport name, then the airport label
        // resource. For example, city X and airport Y give X-Y followed by that label. The arrival
        // line below is built the same way.
        dCityAirportText.setText(flightOrder.dCity + "-" + flightOrder.dCityAirport + getString(R.string.lable_airport));
        // arrivalTime is converted with toString() before display, while departureTime is passed
        // to setText as it is.
        arrivalTimeText.setText(flightOrder.arrivalTime.toString());
        aCityAirportText.setText(flightOrder.aCity + "-" + flightOrder.aCityAirport + getString(R.string.lable_airport));
        classLevelText.setText(flightOrder.classLevel);
        currencyText.setText(flightOrder.currency);
        // Price, discount and amount are all formatted by TravelUtils.formatAmount, while the
        // currency has its own text view.
        priceText.setText(TravelUtils.formatAmount(flightOrder.price));
        discountText.setText(TravelUtils.formatAmount(flightOrder.discoun));
        amountText.setText(TravelUtils.formatAmount(flightOrder.amount));

    }

    /**
     * No listeners are registered, so every view on this screen is display only.
     */
    @Override
    public void setListeners(Bundle savedInstanceState) {

    }
}
