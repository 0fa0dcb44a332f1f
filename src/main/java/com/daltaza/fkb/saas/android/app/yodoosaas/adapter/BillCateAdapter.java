/*
 * Fills a grid with bill categories, each cell a fixed width of the screen width divided by
 * rowNumber. It shows the category name, and shows the icon only when the category has a nonzero
 * drawable id. Each getView inflates a new cell without reusing convertView.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BillCate;

public class BillCateAdapter extends ArrayAdapter<BillCate> {

	private AbsListView.LayoutParams layoutParams;

	public BillCateAdapter(Context context, int rowNumber) {
		super(context, 1);
		// The context must be a BaseActivity, or this cast throws.
		int screenWidth = ((BaseActivity) getContext()).screenWidth;

		// This is integer division: 1080 pixels over 4 cells gives 270, and a rowNumber of 0
		// throws ArithmeticException.
		int width = screenWidth / rowNumber;
		layoutParams = new AbsListView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);

	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call, which is why the ViewHolder lint warning is
		// suppressed.
		convertView = View.inflate(getContext(), R.layout.item_bill_cate, null);
		ViewHolder holder = new ViewHolder();

		holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
		holder.name = (TextView) convertView.findViewById(R.id.tv_name);
		convertView.setTag(holder);
		convertView.setLayoutParams(layoutParams);

		BillCate billCate = getItem(position);

		holder.name.setText(billCate.getName());
		int icon = billCate.getIcon();
		// A drawable id of 0 means the category has no icon, so the image is hidden and takes no
		// space.
		if (icon == 0) {
			holder.icon.setVisibility(View.GONE);
		} else {
			holder.icon.setVisibility(View.VISIBLE);
			holder.icon.setImageResource(icon);
		}

		return convertView;
	}

	static class ViewHolder {
		ImageView icon;
		TextView name;
	}
}
