/*
 * Shows each string in the tv_name text of an item_expense_rate row, reusing recycled rows.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;

/**
 * Rows of the expense-rate screen: one text a row.
 */
public class ExpenseRateAdapter extends ArrayAdapter<String> {

    /**
     * getView inflates its own layout, so the rows do not use the resource given to the base
     * class.
     */
    public ExpenseRateAdapter(Context context) {
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_expense_rate, null);
        }
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(getItem(position));
        return convertView;
    }
}
