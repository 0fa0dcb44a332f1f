/*
 * Shows each ClaimCashAdvanceBill as a row with a fixed cash-advance icon and name, the bill's
 * update time formatted by CommonConstants.minuteFormat, and the remark as the type text. getView
 * reuses a cached holder for recycled rows.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ClaimCashAdvanceBill;

import java.util.Date;

public class CashBillAdapter extends ArrayAdapter<ClaimCashAdvanceBill> {



    /**
     * getView inflates item_cash_bill itself, so it does not use the layout id passed to the
     * superclass.
     */
    public CashBillAdapter(Context context) {
        super(context, 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CashBillViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_cash_bill, null);
            holder = new CashBillViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.typeText = (TextView) convertView.findViewById(R.id.tv_type);

            convertView.setTag(holder);
        } else {
            holder = (CashBillViewHolder) convertView.getTag();
        }

        ClaimCashAdvanceBill bill = getItem(position);

        // The icon and name are the same for every row but are still set on each bind; only the
        // time and remark come from the bill.
        holder.iconView.setImageResource(R.drawable.img_cash_advance);
        // The Date constructor reads getUpdatedOn as milliseconds since the epoch.
        holder.timeText.setText(CommonConstants.minuteFormat.format(new Date(bill.getUpdatedOn())));
        holder.nameText.setText(R.string.lable_cash_advance_bill);
        holder.typeText.setText(bill.getRemark());

        return convertView;
    }

    static class CashBillViewHolder {
        ImageView iconView;
        TextView timeText;
        TextView nameText;
        TextView typeText;
    }

}
