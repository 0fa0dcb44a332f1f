/*
 * Keeps a private copy of the orders and a list of checked orders that holds the same objects.
 * Membership goes through contains and remove, that is, DiDiOrder.equals. setOrders prunes the
 * checked list to the new orders, and clearOrders empties both. getView sets each box from the
 * checked list and records taps through a click listener. Only a tap notifies the
 * OnDataChangeListener; setOrders and clearOrders never do.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.DiDiOrder;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.TravelUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * DiDi ride orders: car type, pay time, route, price and whether the order is already amortized
 * (fkbStatus 1). Orders not yet amortized can be checked for reimbursement; each change of the
 * selection is reported to the OnDataChangeListener.
 */
public class OrderListAdapter extends BaseAdapter {

    /** Told when the checked orders change. */
    public interface OnDataChangeListener {
        void onDataChanged();
    }

    private final Context context;
    private final List<DiDiOrder> orders = new ArrayList<>();
    private final List<DiDiOrder> selectedOrders = new ArrayList<>();
    private OnDataChangeListener listener;

    public OrderListAdapter(Context context, List<DiDiOrder> orders) {
        this.context = context;
        // Copied, so later changes to the caller's list show only after setOrders.
        this.orders.addAll(orders);
    }

    public void setOnDataChangeListener(OnDataChangeListener listener) {
        this.listener = listener;
    }

    /** Shows these orders; checked orders that are no longer among them are unchecked. */
    public void setOrders(List<DiDiOrder> newOrders) {
        orders.clear();
        orders.addAll(newOrders);
        // Iterator.remove allows removal during the loop, where list.remove inside a for-each
        // would throw ConcurrentModificationException; checked {A,B} with new orders {B,C} leaves
        // {B}.
        for (Iterator<DiDiOrder> it = selectedOrders.iterator(); it.hasNext(); ) {
            if (!orders.contains(it.next())) {
                it.remove();
            }
        }
        notifyDataSetChanged();
    }

    public void clearOrders() {
        orders.clear();
        selectedOrders.clear();
        notifyDataSetChanged();
    }

    /** The order at the position, or null outside the list. */
    public DiDiOrder getOrder(int position) {
        // Positions -1 or size() return null, where getItem throws.
        return position >= 0 && position < orders.size() ? orders.get(position) : null;
    }

    /** The checked orders (the adapter's own list: clearing it unchecks them). */
    public List<DiDiOrder> getSelectedOrders() {
        return selectedOrders;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public DiDiOrder getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_didi_order, null);
        }
        final DiDiOrder order = orders.get(position);
        CheckBox check = (CheckBox) convertView.findViewById(R.id.cb_order);
        ((TextView) convertView.findViewById(R.id.tv_car_type)).setText(TravelUtils.getCarTypeName(context, order.getUseCarType()));
        ((TextView) convertView.findViewById(R.id.tv_pay_time)).setText(order.getPayTime());
        ((TextView) convertView.findViewById(R.id.tv_start_name)).setText(order.getStartName());
        ((TextView) convertView.findViewById(R.id.tv_end_name)).setText(order.getEndName());
        ((TextView) convertView.findViewById(R.id.tv_price)).setText(order.getActualPrice());
        // Any fkbStatus other than 1 counts as unamortized and can be checked.
        boolean amortized = order.getFkbStatus() == 1;
        ((TextView) convertView.findViewById(R.id.tv_status)).setText(amortized ? R.string.title_amortized : R.string.title_unamortized);
        // INVISIBLE rather than GONE keeps the space of the box, so rows stay aligned.
        check.setVisibility(amortized ? View.INVISIBLE : View.VISIBLE);
        // Removes any checked-change listener left on a recycled box, so the setChecked below
        // triggers none.
        check.setOnCheckedChangeListener(null);
        check.setChecked(selectedOrders.contains(order));
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The CheckBox has already toggled when onClick runs, so isChecked is the new
                // state.
                if (((CheckBox) v).isChecked()) {
                    selectedOrders.add(order);
                } else {
                    // Removes the first element equal to the order.
                    selectedOrders.remove(order);
                }
                if (listener != null) {
                    listener.onDataChanged();
                }
            }
        });
        return convertView;
    }
}
