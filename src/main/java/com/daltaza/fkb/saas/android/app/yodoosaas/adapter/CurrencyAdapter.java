/*
 * Shows one currency code per row of item_currency and marks the row at selectedPosition as
 * selected; -1, the start value, marks none.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Currency;

/**
 * The currency list of the amount keyboard: one code a row, the selected row highlighted.
 */
public class CurrencyAdapter extends ArrayAdapter<Currency> {
    private int selectedPosition = -1;

    public CurrencyAdapter(Context context) {
        super(context, 0);
    }

    /**
     * Redraws the visible rows so the old selection loses its mark.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_currency, null);
        }
        TextView codeText = (TextView) convertView.findViewById(R.id.tv_currency);
        codeText.setText(getItem(position).getCode());
        // Both the row and its text get the selected state, so selectors on either can show the
        // highlight. Every bind sets it, which clears it on recycled rows.
        convertView.setSelected(position == selectedPosition);
        codeText.setSelected(position == selectedPosition);
        return convertView;
    }
}
