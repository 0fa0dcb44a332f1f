/*
 * Displays one ride order that arrives as a serializable intent extra under "didiOrder" as
 * read-only text: car type, amortization status, pay time, route, payment type, mileage, total,
 * deduction and amount paid. initViews binds the text views and initData reads the order and fills
 * them, so the views must be bound before initData runs. initListeners is empty because the screen
 * has no interactions.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.DiDiOrder;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.TravelUtils;

/**
 * 滴滴订单详情
 */

public class DiDiOrderDetailActivity extends BaseActivity {

    private TextView titleView;
    private TextView statusView;
    private TextView timeView;
    private TextView startLocationView;
    private TextView endLocationView;
    private TextView paymentTypeView;
    private TextView mileageView;
    private TextView amountView;
    private TextView deductionView;
    private TextView paidView;
    private DiDiOrder order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_didi_order_detail);
        setTitle(R.string.lable_order_detail);
        setBackText(R.string.back);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        titleView = (TextView) findViewById(R.id.tvTitle);
        statusView = (TextView) findViewById(R.id.tvStatus);
        timeView = (TextView) findViewById(R.id.tvTime);
        startLocationView = (TextView) findViewById(R.id.tvStartLocation);
        endLocationView = (TextView) findViewById(R.id.tvEndLocation);
        paymentTypeView = (TextView) findViewById(R.id.tvPaymentType);
        mileageView = (TextView) findViewById(R.id.tvMileage);
        amountView = (TextView) findViewById(R.id.tvAmount);
        deductionView = (TextView) findViewById(R.id.tvDeduction);
        paidView = (TextView) findViewById(R.id.tvPaid);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The caller must put a DiDiOrder under this key, as DiDiTravelActivity.onItemClick does,
        // because every following line dereferences order.
        order = (DiDiOrder) getIntent().getSerializableExtra("didiOrder");
        titleView.setText(TravelUtils.getCarTypeName(context, order.getUseCarType()));

        // Only an fkbStatus of 1 shows the amortized label; any other value, 0 included, shows
        // unamortized.
        statusView.setText(order.getFkbStatus() == 1 ? getString(R.string.title_amortized) : getString(R.string.title_unamortized));

        timeView.setText(order.getPayTime());

        startLocationView.setText(order.getStartName());
        endLocationView.setText(order.getEndName());
        // A payType of exactly "0" means enterprise payment. Any other value, including null since
        // "0".equals(null) is false, is labelled personal, the same split
        // DiDiTravelActivity.showOrders uses.
        paymentTypeView.setText(getString(R.string.btn_payment_type_, "0".equals(order.getPayType())
                ? getString(R.string.lable_enterprise_payment) : getString(R.string.lable_personal_payment)));

        mileageView.setText(getString(R.string.btn_total_mileage, order.getNormalDistance()));
        amountView.setText(getString(R.string.btn_total_amount, order.getTotalPrice()));

        // The deduction is the total price minus the actual price, both kept as strings and
        // subtracted by TravelUtils. A total of 30 and an actual price of 25.5 give a difference
        // of 4.5, formatted the way TravelUtils formats it.
        String deductionValue = TravelUtils.subtractAmounts(order.getTotalPrice(), order.getActualPrice());

        deductionView.setText(getString(R.string.btn_total_deduction, deductionValue));
        paidView.setText(getString(R.string.btn_total_paid, order.getActualPrice()));

    }

    @Override
    public void initListeners(Bundle savedInstanceState) {

    }
}
