/*
 * Shows trip types as grid cells of equal width, each with a name and an optional icon. The width
 * is computed once in the constructor and applied to every cell inflated in getView.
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
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.TravelType;

/**
 * 行程类型数据适配器
 */

public class TravelTypeAdapter extends ArrayAdapter<TravelType> {

	private AbsListView.LayoutParams layoutParams;
	
	public TravelTypeAdapter(Context context,int spanCount) {
		super(context, 1);
		// The context must be a BaseActivity. A screen width of 1080 with spanCount 4 gives 270
		// pixels per cell. Integer division drops any remainder, and a spanCount of 0 throws
		// ArithmeticException.
		int itemWidth = ((BaseActivity)getContext()).screenWidth / spanCount;
		layoutParams = new AbsListView.LayoutParams(itemWidth, AbsListView.LayoutParams.WRAP_CONTENT);
	}
	
	@SuppressLint("ViewHolder")
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//获取布局文件
		convertView = View.inflate(getContext(), R.layout.item_bill_cate, null);
		// Every call inflates a fresh cell and holder, so convertView is never reused.
		TravelTypeViewHolder holder = new TravelTypeViewHolder();
		holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
		holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
		convertView.setTag(holder);
		convertView.setLayoutParams(layoutParams);
		
		TravelType travelType = getItem(position);
		holder.nameView.setText(travelType.getName());
		
		int icon = travelType.getIcon();
		// An icon id of 0 hides the image view. Any other id is shown.
		if(icon == 0)
			holder.icon.setVisibility(View.GONE);
		else {
			holder.icon.setVisibility(View.VISIBLE);
			holder.icon.setImageResource(icon);
		}
		
		return convertView;
	}

	static class TravelTypeViewHolder{
		ImageView icon;
		TextView nameView;
	}
}
