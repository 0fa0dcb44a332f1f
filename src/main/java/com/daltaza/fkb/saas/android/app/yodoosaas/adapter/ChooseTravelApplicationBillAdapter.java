/*
 * Backs a single-choice list of travel application bills. After each add or addAll, it looks up
 * the bill matching the uuid passed to setSelectedUuid and remembers its index. getView draws the
 * category icon and name, update time and remark for each row, and checks only the remembered
 * index. A row tap records the new index, tells the hosting ChooseTravelApplicationBillActivity
 * the category name and redraws. The preselect uuid has to be set before the items are added.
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
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.ChooseTravelApplicationBillActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.BillCateController;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BillCate;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.RelationTravelApplicationBill;

import java.util.Collection;
import java.util.Date;

/**
 * 选填费用申请单adapter
 * 
 */
public class ChooseTravelApplicationBillAdapter extends ArrayAdapter<RelationTravelApplicationBill> {

	/**
	 * Chosen row index, -1 meaning no choice. An unmatched lookup leaves it as it was.
	 */
	private int selectedPosition = -1;
	/**
	 * Compared only while items are being added, so it must be set before add or addAll.
	 */
	private String selectedUuid;

	public ChooseTravelApplicationBillAdapter(Context context) {
		super(context, 1);
	}

	public void setSelectedUuid(String selectedUuid) {
		this.selectedUuid = selectedUuid;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public RelationTravelApplicationBill getSelectedBill() {
		// Null is returned both for no choice and for an index at or beyond the count, for example
		// index 2 with only two items.
		if (selectedPosition == -1 || getCount() <= selectedPosition) {
			return null;
		}
		return getItem(getSelectedPosition());
	}

	@Override
	public void add(RelationTravelApplicationBill object) {
		// Turning off auto-notify means the single redraw happens only after the selection index
		// is updated. The final notifyDataSetChanged re-enables it.
		setNotifyOnChange(false);
		super.add(object);
		// The whole list is rescanned on each single add, and the first item whose uuid equals
		// selectedUuid wins.
		for (int i = 0, count = getCount(); i < count; i++) {
			if (getItem(i).getUuid().equals(selectedUuid)) {
				selectedPosition = i;
				break;
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public void addAll(Collection<? extends RelationTravelApplicationBill> collection) {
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
		TravelApplicationViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_choose_application_bill, null);
			holder = new TravelApplicationViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.lineTop = convertView.findViewById(R.id.line_top);
			holder.lineBottom = convertView.findViewById(R.id.line_bottom);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.remarkView = (TextView) convertView.findViewById(R.id.tv_remark);
			holder.checkBox = (CheckedTextView) convertView.findViewById(R.id.checkbox);
			convertView.setTag(holder);
		} else {
			holder = (TravelApplicationViewHolder) convertView.getTag();
		}
		// Connector lines: none above the first row, and a bottom line only under the last row.
		holder.lineTop.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
		boolean isLast = position == getCount() - 1;
		holder.lineBottom.setVisibility(isLast ? View.VISIBLE : View.GONE);

		final RelationTravelApplicationBill ticket = getItem(position);
		int type = ticket.getType();
		// The bill's type picks the category that supplies both the row icon and the row name.
		final BillCate billCate = BillCateController.getInstance(getContext()).getBillCate(type);
		holder.icon.setImageResource(billCate.getIcon());
		holder.timeView.setText(CommonConstants.minuteFormat.format(new Date(ticket.getUpdateOn())));
		holder.nameView.setText(billCate.getName());
		holder.remarkView.setText(ticket.getRemark());

		holder.checkBox.setChecked(selectedPosition == position);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Replacing the stored index and redrawing leaves exactly one row checked.
				selectedPosition = position;
				((ChooseTravelApplicationBillActivity)getContext()).onBillSelected(billCate.getName());
				notifyDataSetChanged();
			}
		});

		return convertView;
	}

	static class TravelApplicationViewHolder {
		ImageView icon;
		View lineTop, lineBottom;
		TextView timeView, nameView, remarkView;
		CheckedTextView checkBox;
	}
}
