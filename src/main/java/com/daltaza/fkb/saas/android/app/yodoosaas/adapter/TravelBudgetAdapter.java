/*
 * Lists budget lines, showing the billing item name, the amount and the currency of each, and
 * reuses rows through a holder stored in the view tag.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Budget;

public class TravelBudgetAdapter extends ArrayAdapter<Budget> {
    public TravelBudgetAdapter(Context context) {
        super(context, 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TravelBudgetViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_travel_budget, null);
            holder = new TravelBudgetViewHolder();
            holder.name = convertView.findViewById(R.id.tv_name);
            holder.amount = convertView.findViewById(R.id.tv_amount);
            holder.cny = convertView.findViewById(R.id.tv_cny);
            convertView.setTag(holder);
        } else {
            holder = (TravelBudgetViewHolder) convertView.getTag();
        }
        Budget item = getItem(position);
        holder.name.setText(item.getBillProject());
        // The amount goes through the shared moneyFormat, so every budget row uses the same number
        // style.
        holder.amount.setText(CommonConstants.moneyFormat.format(item.getAmount()));
        // The currency is shown as stored on the budget, without any conversion.
        holder.cny.setText(item.getCurrency());
        return convertView;
    }

    static class TravelBudgetViewHolder {
        TextView name;
        TextView amount;
        TextView cny;
    }
}
