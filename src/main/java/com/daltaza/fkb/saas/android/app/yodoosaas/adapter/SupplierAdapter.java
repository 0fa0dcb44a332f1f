/*
 * Lists suppliers by name. Rows are reused through a holder kept in each view's tag, so
 * findViewById runs only when a row is first inflated. Only the first row shows the top divider
 * line.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.SupplierActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Supplier;

/**
 * 供应商数据适配器
 */

public class SupplierAdapter extends ArrayAdapter<Supplier> {

	public SupplierAdapter(SupplierActivity context) {
		super(context, 1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SupplierViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_supplier, null);
			holder = new SupplierViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.topLine = convertView.findViewById(R.id.line_top);
			convertView.setTag(holder);
		} else {
			holder = (SupplierViewHolder) convertView.getTag();
		}

		Supplier supplier = getItem(position);
		holder.nameView.setText(supplier.getName());
		// Visibility is set on every bind because a recycled row may have been at position 0
		// before.
		holder.topLine.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
		// The click background is applied on each bind, to new and recycled rows alike.
		convertView.setBackgroundResource(R.drawable.izhuo_tv_click_white);
		return convertView;
	}

	static class SupplierViewHolder {
		TextView nameView;
		View topLine;
	}
}
