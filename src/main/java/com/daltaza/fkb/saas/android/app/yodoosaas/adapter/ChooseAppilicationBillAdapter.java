/*
 * Holds the bills as rows and tracks one chosen row by position. A uuid given through
 * setSelectedBill is matched each time rows are added, so it must be set before the rows arrive.
 * Adding suppresses the base class's own notification, and findSelected sends a single one after
 * the match. A tap on a row moves the selection, tells the hosting ChooseApplicationBillActivity
 * the bill's category name, and redraws so only that row is checked.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.ChooseApplicationBillActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.BillCateController;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BillCate;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.RelationApplicationBill;

import java.util.Collection;
import java.util.Date;

/**
 * Single-choice list of application bills (travel or daily) that a cash advance can be linked to.
 */
public class ChooseAppilicationBillAdapter extends ArrayAdapter<RelationApplicationBill> {

    /** -1: nothing selected. */
    private int selectedPosition = -1;
    /** Uuid of the bill to preselect when the rows arrive. */
    private String selectedUuid;

    public ChooseAppilicationBillAdapter(Context context) {
        super(context, 1);
    }

    public void setSelectedBill(String uuid) {
        selectedUuid = uuid;
    }

    /** Null when nothing is selected. */
    public RelationApplicationBill getSelectedBill() {
        // The bounds check covers both the -1 of no selection and a position beyond the current
        // rows.
        return selectedPosition >= 0 && selectedPosition < getCount() ? getItem(selectedPosition) : null;
    }

    @Override
    public void add(RelationApplicationBill object) {
        // Turning off the automatic notification keeps the base class from redrawing before the
        // selection is known; notifyDataSetChanged in findSelected turns it back on.
        setNotifyOnChange(false);
        super.add(object);
        findSelected();
    }

    @Override
    public void addAll(Collection<? extends RelationApplicationBill> collection) {
        setNotifyOnChange(false);
        super.addAll(collection);
        findSelected();
    }

    @Override
    public void clear() {
        super.clear();
        selectedPosition = -1;
    }

    private void findSelected() {
        // The first row whose uuid equals selectedUuid wins; with no match the previous selection
        // stays, which after clear is -1.
        for (int i = 0, count = getCount(); i < count; i++) {
            if (getItem(i).getUuid().equals(selectedUuid)) {
                selectedPosition = i;
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_choose_application_bill, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.lineTop = convertView.findViewById(R.id.line_top);
            holder.lineBottom = convertView.findViewById(R.id.line_bottom);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.remarkView = (TextView) convertView.findViewById(R.id.tv_remark);
            holder.checkBox = (CheckedTextView) convertView.findViewById(R.id.checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Connector lines: the first row has no top line and only the last row has a bottom line.
        // With three rows, row 0 lacks the top line and row 2 alone shows the bottom line.
        holder.lineTop.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        holder.lineBottom.setVisibility(position == getCount() - 1 ? View.VISIBLE : View.GONE);

        RelationApplicationBill bill = getItem(position);
        final BillCate billCate = BillCateController.getInstance(getContext()).getBillCate(bill.getType());
        holder.icon.setImageResource(billCate.getIcon());
        holder.timeView.setText(CommonConstants.minuteFormat.format(new Date(bill.getUpdateOn())));
        holder.nameView.setText(billCate.getName());
        holder.remarkView.setText(bill.getRemark());
        holder.checkBox.setChecked(selectedPosition == position);
        // The listener is set again on every bind because the captured position changes when the
        // row is recycled. A tap changes only selectedPosition, not selectedUuid, so a later
        // reload reselects the uuid given earlier. The cast requires the adapter's context to be
        // that activity.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                ((ChooseApplicationBillActivity) getContext()).showSelectedBill(billCate.getName());
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    static class ViewHolder {
        ImageView icon;
        View lineTop, lineBottom;
        TextView timeView, nameView, remarkView;
        CheckedTextView checkBox;
    }
}
