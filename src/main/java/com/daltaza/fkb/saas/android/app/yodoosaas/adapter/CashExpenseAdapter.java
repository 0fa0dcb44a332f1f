/*
 * Fills each row of item_travel_expense_child from one expense record, caching the row's views in
 * a ViewHolder on the recycled view. CostCateManager looks up the category by the record's type.
 * The category supplies the icon, and also the name when the record's own name is empty. The time
 * uses the minute format and the amount uses the money format.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.CostCateManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.InvoiceMapper;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.CostCate;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ExpensesList;

import java.util.Date;

/**
 * The expense records chosen for a claim: category icon, name (the category's when the record has
 * none), time, currency, amount, the standard it exceeds, and its source icon.
 */
public class CashExpenseAdapter extends ArrayAdapter<ExpensesList> {

    public CashExpenseAdapter(Context context) {
        // getView below inflates its own layout, so the rows do not use the resource given to the
        // base class.
        super(context, 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row looks its views up once and stores them in the tag; a recycled row reads them
        // back from there.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_travel_expense_child, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.cnyView = (TextView) convertView.findViewById(R.id.tv_cny);
            holder.amountView = (TextView) convertView.findViewById(R.id.tv_amount);
            holder.exceedView = (TextView) convertView.findViewById(R.id.tv_exceed_standard);
            holder.resourceIcon = (ImageView) convertView.findViewById(R.id.iv_travel_expenses_child_resource);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ExpensesList expenses = getItem(position);
        CostCate costCate = CostCateManager.create(getContext()).getCostCateById(expenses.getTempType());
        String name = expenses.getTempName();
        holder.icon.setImageResource(costCate.getDrawableTop());
        holder.nameView.setText(TextUtils.isEmpty(name) ? costCate.getName() : name);
        holder.timeView.setText(CommonConstants.minuteFormat.format(new Date(expenses.getCreatedOn())));
        holder.cnyView.setText(expenses.getCurrencyCode());
        holder.amountView.setText(CommonConstants.moneyFormat.format(expenses.getAmount()));
        holder.exceedView.setText(expenses.getStandard());
        // The visibility is set on every bind because the row may be recycled from a record that
        // had a source icon. A result of zero or less hides the icon and skips setting an image.
        int iconRes = InvoiceMapper.getDataSourceIconResId(expenses.getDitchType());
        holder.resourceIcon.setVisibility(iconRes > 0 ? View.VISIBLE : View.GONE);
        if (iconRes > 0) {
            holder.resourceIcon.setImageResource(iconRes);
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView icon, resourceIcon;
        TextView timeView, nameView, cnyView, amountView, exceedView;
    }
}
