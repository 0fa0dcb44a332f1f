/*
 * Shows each AdvanceInfo as a row with a fixed amount label, the amount formatted by
 * CommonConstants.moneyFormat, and the currency text. getView caches the three text views in a
 * holder so recycled rows skip findViewById.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.AdvanceInfo;

public class CashAdvanceAdapter extends ArrayAdapter<AdvanceInfo> {



    /**
     * getView inflates item_cash_advance itself, so it does not use the layout id passed to the
     * superclass.
     */
    public CashAdvanceAdapter(Context context) {
        super(context, 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CashAdvanceViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_cash_advance, null);
            holder = new CashAdvanceViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.amountText = (TextView) convertView.findViewById(R.id.tv_amount);
            holder.cnyText = (TextView) convertView.findViewById(R.id.tv_cny);

            convertView.setTag(holder);
        } else {
            holder = (CashAdvanceViewHolder) convertView.getTag();
        }

        AdvanceInfo advance = getItem(position);
        String moneyString = CommonConstants.moneyFormat.format(advance.getAmount());

        // Every row gets the same label resource; only the amount and currency vary.
        holder.nameText.setText(R.string.lable_amount_);
        holder.amountText.setText(moneyString);
        holder.cnyText.setText(advance.getCurrency());

        return convertView;
    }

    static class CashAdvanceViewHolder {
        TextView nameText;
        TextView amountText;
        TextView cnyText;
    }

}
