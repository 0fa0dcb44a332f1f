/*
 * Shows travel bookings as an expandable list. Each FormatTravelBook is a group labelled by its
 * trip type. Its TraveData entries are child rows showing a route, an update time, a trip-type
 * icon and an over-standard marker. Labels and icons come from the TripTypeResources singleton
 * keyed by the group's tbType, so every child in a group shares its group's label and icon.
 * setTravelBooks swaps the backing list and refreshes the view, and the position getters read from
 * that list.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.TripTypeResources;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.FormatTravelBook;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.FormatTravelBook.TraveData;

import java.util.ArrayList;
import java.util.List;

/**
 * 差旅预定单行程明细适配器
 */

public class TravelBookExpandableAdapter extends BaseExpandableListAdapter {
	private BaseActivity activity;
	private List<FormatTravelBook> travelBooks = new ArrayList<>();

	public TravelBookExpandableAdapter(BaseActivity activity) {
		this.activity = activity;
	}

	/**
	 * The adapter keeps the list it is given, not a copy. The next call clears that same list
	 * before replacing it, unless it is given that same list again. Passing null leaves an empty list.
	 */
	public void setTravelBooks(List<FormatTravelBook> books) {
		if (books != travelBooks) {
			travelBooks.clear();
		}
		if (books != null) {
			this.travelBooks = books;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		// A null list is reported as having no groups.
		return travelBooks == null ? 0 : travelBooks.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<TraveData> traveDatas = getTravelBook(groupPosition).getTraveDataLists();
		// A group whose entry list is null has no children.
		return traveDatas == null ? 0 : traveDatas.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getTravelBook(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getTravelData(groupPosition, childPosition);
	}

	public FormatTravelBook getTravelBook(int groupPosition) {
		return travelBooks.get(groupPosition);
	}

	public TraveData getTravelData(int groupPosition, int childPosition) {
		List<TraveData> traveDatas = getTravelBook(groupPosition).getTraveDataLists();
		// Returns null only when the group has no entry list. Otherwise an out-of-range
		// childPosition throws from the list.
		return traveDatas == null ? null : traveDatas.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call, and convertView is not reused.
		convertView = View.inflate(activity, R.layout.item_travel_active_group, null);
		TextView nameView = (TextView) convertView.findViewById(R.id.tv_name);

		TripTypeResources tripResources = TripTypeResources.getInstance();
		FormatTravelBook travelBook = getTravelBook(groupPosition);
		// The trip type's small label resource is resolved to text through the activity.
		nameView.setText(activity.getString(tripResources.getSmallLabelRes(travelBook.getTbType())));

		ImageView arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
		arrow.setSelected(isExpanded);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		convertView = View.inflate(activity, R.layout.item_travel_active_child, null);
		TextView timeView = (TextView) convertView.findViewById(R.id.tv_time);
		TextView routeView = (TextView) convertView.findViewById(R.id.tv_route);
		ImageView iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
		TextView outstandardView = (TextView) convertView.findViewById(R.id.tv_travel_active_child_outstandard);

		TripTypeResources tripResources = TripTypeResources.getInstance();

		int tbType = getTravelBook(groupPosition).getTbType();
		// setText with a resource id resolves that string, so the route starts with the trip-type
		// label, followed by "-".
		routeView.setText(tripResources.getSmallLabelRes(tbType));
		routeView.append("-");

		TraveData traveData = getTravelData(groupPosition, childPosition);
		String startCity = traveData.getStartCity();
		String toCity = traveData.getToCity();
		// With start city A and destination B, the route reads "label-A->B". With an empty or null
		// start city it reads only "label-B".
		if (!TextUtils.isEmpty(startCity)) {
			routeView.append(startCity);
			routeView.append("->");
			routeView.append(toCity);
		} else {
			routeView.append(toCity);
		}
		// The update time is handed straight to minuteFormat.
		timeView.setText(CommonConstants.minuteFormat.format(traveData.getUpdateOn()));
		// The marker is shown only when the entry is flagged as beyond standard.
		outstandardView.setVisibility(traveData.isIfBeyondStandard() ? View.VISIBLE : View.GONE);
		// The icon comes from the group's tbType, so every child in the group shows the same one.
		iconView.setImageResource(tripResources.getSmallIconRes(tbType));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
