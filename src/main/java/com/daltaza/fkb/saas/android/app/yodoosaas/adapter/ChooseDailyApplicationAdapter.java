/*
 * Backs a single-choice list of daily expense application bills. Items arrive through add or
 * addAll, which also look for the bill whose uuid was given to setSelectedUuid and store its index
 * in selectedPosition. getView draws each row with its category icon, category name, update time
 * and remark, and checks only the row at selectedPosition. Tapping a row moves selectedPosition
 * there, reports the category name to the hosting ChooseDailyApplicationBillActivity and redraws.
 * setSelectedUuid must therefore be called before items are added for a preselection to appear.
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
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.ChooseDailyApplicationBillActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.BillCateController;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BillCate;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.RelationDailyExpensesApplicationBill;

import java.util.Collection;
import java.util.Date;

/**
 * 选填费用申请单Adapter
 * 
 */
public class ChooseDailyApplicationAdapter extends ArrayAdapter<RelationDailyExpensesApplicationBill> {

	/**
	 * Index of the chosen row, or -1 when none. It is set only by the uuid lookup after adding
	 * items and by a row tap, and it keeps its old value when a later lookup finds no match.
	 */
	private int selectedPosition = -1;
	/**
	 * Uuid of the bill to preselect. It is read only during add and addAll, so setting it later
	 * does not move selectedPosition until more items arrive.
	 */
	private String selectedUuid;

	public ChooseDailyApplicationAdapter(Context context) {
		super(context, 1);
	}

	public void setSelectedUuid(String selectedUuid) {
		this.selectedUuid = selectedUuid;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	/**
	 * Returns null when nothing is chosen or the stored index lies past the current count, for
	 * example index 3 after the list has shrunk to two items.
	 */
	public RelationDailyExpensesApplicationBill getSelectedBill() {
		if (selectedPosition >= 0 && selectedPosition < getCount()) {
			return getItem(getSelectedPosition());
		}
		return null;
	}

	@Override
	public void add(RelationDailyExpensesApplicationBill object) {
		// Automatic notification is turned off so the list redraws once, after selectedPosition
		// has been recomputed, and not straight after the insert. The later notifyDataSetChanged
		// turns it back on in ArrayAdapter.
		setNotifyOnChange(false);
		super.add(object);
		// Scans every item, not only the new one, and stops at the first uuid match. A null
		// selectedUuid never matches, so selectedPosition is left unchanged.
		for (int i = 0, count = getCount(); i < count; i++) {
			if (getItem(i).getUuid().equals(selectedUuid)) {
				selectedPosition = i;
				break;
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public void addAll(Collection<? extends RelationDailyExpensesApplicationBill> collection) {
		setNotifyOnChange(false);
		super.addAll(collection);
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
		DailyApplicationViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_choose_application_bill, null);
			holder = new DailyApplicationViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.lineTop = convertView.findViewById(R.id.line_top);
			holder.lineBottom = convertView.findViewById(R.id.line_bottom);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.remarkView = (TextView) convertView.findViewById(R.id.tv_remark);
			holder.checkBox = (CheckedTextView) convertView.findViewById(R.id.checkbox);
			convertView.setTag(holder);
		} else {
			holder = (DailyApplicationViewHolder) convertView.getTag();
		}
		// The connector line above a row is hidden on the first row, and the line below is shown
		// only on the last row.
		holder.lineTop.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
		boolean isLast = position == getCount() - 1;
		holder.lineBottom.setVisibility(isLast ? View.VISIBLE : View.GONE);

		final RelationDailyExpensesApplicationBill ticket = getItem(position);
		int type = ticket.getType();
		// The bill type selects the category whose icon and name fill the row.
		final BillCate billCate = BillCateController.getInstance(getContext()).getBillCate(type);
		holder.icon.setImageResource(billCate.getIcon());
		holder.timeView.setText(CommonConstants.minuteFormat.format(new Date(ticket.getUpdateOn())));
		holder.nameView.setText(billCate.getName());
		holder.remarkView.setText(ticket.getRemark());

		holder.checkBox.setChecked(selectedPosition == position);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Single choice: storing the tapped index and redrawing unchecks whichever row was
				// checked before.
				selectedPosition = position;
				((ChooseDailyApplicationBillActivity)getContext()).onBillSelected(billCate.getName());
				notifyDataSetChanged();
			}
		});

		return convertView;
	}

	static class DailyApplicationViewHolder {
		ImageView icon;
		View lineTop, lineBottom;
		TextView timeView, nameView, remarkView;
		CheckedTextView checkBox;
	}
}
