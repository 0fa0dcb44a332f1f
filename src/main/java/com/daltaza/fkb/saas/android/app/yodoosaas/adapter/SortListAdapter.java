/*
 * Lists SortModel entries grouped by sort letter, with a catalog letter above the first entry of
 * each group. Optional icon ids and codes are matched to rows by position. getView uses
 * getSectionForPosition and getPositionForSection to decide whether a row starts its group. Each
 * setter replaces its data and calls notifyDataSetChanged.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.SortModel;

import java.util.List;

public class SortListAdapter  extends BaseAdapter implements SectionIndexer{
	
	private List<SortModel> sortModels = null;
	private Context context;
	/**
	 * Matched to rows by position. getView reads its length, so it must be set before any row
	 * renders, and an empty array turns icons off.
	 */
	int[] iconIds;
	/**
	 * Matched to rows by position, like iconIds, and also required before rendering. Each value is
	 * copied into its model only when that row is shown.
	 */
	String[] codes;
	public SortListAdapter(Context context, List<SortModel> sortModels) {
		this.context = context;
		this.sortModels = sortModels;
	}
	public void setIcons(int[] icons) {
		this.iconIds=icons;
		notifyDataSetChanged();
	}
	public void setCodes(String[] names){
		this.codes=names;
		notifyDataSetChanged();
	}
	/**
	 * 重新更改数据
	 * @param search 查询的数据
	 */
	public void setSortModels(List<SortModel> search) {
	
		sortModels =search;
		notifyDataSetChanged();
	}
	
	public int getCount() {
		return sortModels.size();
	}

	public Object getItem(int position) {
		return sortModels.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder=null;
		final SortModel mContent = sortModels.get(position);
		if (view == null) {
			viewHolder = new ViewHolder();
			LayoutInflater mInflater= LayoutInflater.from(context);
			view= mInflater.inflate(R.layout.item_sort, null);
			// 填充布局
			viewHolder.titleView= (TextView) view.findViewById(R.id.title);
			viewHolder.catalogView= (TextView) view.findViewById(R.id.catalog);
			viewHolder.iconView= (ImageView) view.findViewById(R.id.icon);
			view.setTag(viewHolder);
		}else{
			viewHolder= (ViewHolder) view.getTag();
		}
		// 获取数据的位置
		int section = getSectionForPosition(position);
		// 如果是第一次出现的位置，设置标题
		if (position == getPositionForSection(section)) {
			viewHolder.catalogView.setVisibility(View.VISIBLE);
			viewHolder.catalogView.setText(mContent.getSortLetters());
		} else {
			viewHolder.catalogView.setVisibility(View.GONE);
		}
		viewHolder.titleView.setText(this.sortModels.get(position).getName());
		if (iconIds.length!=0) {
			viewHolder.iconView.setImageResource(iconIds[position]);
		}
		if(codes.length!=0){
			mContent.setCode(codes[position]);
		}
		return view;

	}

	final static class ViewHolder {
		TextView titleView;
		ImageView iconView;
		TextView catalogView;//所属的首字母
	}
	
	
	@Override
	public int getSectionForPosition(int position) {
		// The section is the character code of the first sort letter, for example "B" gives 66.
		return sortModels.get(position).getSortLetters().charAt(0);//获取这个名称在这个页面第一个出现的字母
	}
	@Override
	public int getPositionForSection(int section) {
		// Linear scan that compares the upper-cased first letter with the section code. It returns
		// the first match, or -1 when no row matches.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = sortModels.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}




}
