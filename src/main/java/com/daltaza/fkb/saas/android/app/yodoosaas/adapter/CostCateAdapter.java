/*
 * Builds the cells of a grid of cost categories, each showing the category name and, when one
 * exists, an icon. Every cell is sized to an equal share of the hosting BaseActivity's screen
 * width, divided by the column count from CostCateDialog. The icon resource comes from
 * CostCateManager using the category type.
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
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.CostCateManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.CostCate;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.CostCateDialog;

/**
 * CostCate对象适配器
 * 
 */
public class CostCateAdapter extends ArrayAdapter<CostCate> {

	public CostCateAdapter(Context context) {
		super(context, 1);
	}

	/**
	 * The lint warning is suppressed because the recycled view is ignored and each call inflates a
	 * new cell.
	 */
	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View recycledView, ViewGroup parent) {
		View convertView = View.inflate(getContext(), R.layout.item_cost_cate, null);
		CostCateViewHolder holder = new CostCateViewHolder();
		holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
		holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
		convertView.setTag(holder);
		// Cell width is the screen width split evenly across the columns. For example, a
		// 1080-pixel width with 4 columns gives 270-pixel cells, and integer division drops any
		// remainder.
		int width = ((BaseActivity)getContext()).screenWidth / CostCateDialog.numColumns;
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(width,
				AbsListView.LayoutParams.WRAP_CONTENT);
		convertView.setLayoutParams(params);

		CostCate cate = getItem(position);
		holder.nameView.setText(cate.getName());

		// The icon is looked up by type on every draw and stored on the category object itself
		// before being read back.
		cate.setDrawableTop(CostCateManager.getDrawableByType(cate.getType()));
		int resId = cate.getDrawableTop();
		// A zero resource id means no icon for this type, so the image is hidden instead of being
		// set.
		if (resId == 0) {
			holder.icon.setVisibility(View.GONE);
		} else {
			holder.icon.setVisibility(View.VISIBLE);
			holder.icon.setImageResource(resId);
		}

		return convertView;
	}

	static class CostCateViewHolder {
		ImageView icon;
		TextView nameView;
	}
}
