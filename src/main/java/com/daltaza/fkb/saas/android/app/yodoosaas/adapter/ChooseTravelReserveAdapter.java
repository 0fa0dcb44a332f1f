/*
 * Backs a multi-choice list of travel reservations shown when building a trip application.
 * checkedStates keeps one flag per row position. It is rebuilt by addAll and filled from the
 * string ids passed to setSelectedIds. selectAll and row taps change the same array, and
 * getCheckedStates exposes it to the caller, who matches flags to items by position. Each row
 * shows a trip-type icon, start time and route, plus an over-standard marker when the reservation
 * exceeds its standard.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.TripTypeResources;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.TravelReserve;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 出差单申请选择差旅预约Adapter
 * 
 */
public class ChooseTravelReserveAdapter extends ArrayAdapter<TravelReserve> {

	/**
	 * Ids to pre-check. They are copied so the caller's list can change without affecting this
	 * adapter.
	 */
	private List<String> selectedIds = new ArrayList<String>();
	/**
	 * Parallel to the items by position. It is null until addAll runs, then sized to the item
	 * count at that time.
	 */
	private boolean[] checkedStates;

	public ChooseTravelReserveAdapter(Context context) {
		super(context, 1);
	}

	/**
	 * Does nothing before the first addAll, because there is no array to fill yet.
	 */
	public void selectAll() {
		if (checkedStates == null) {
			return;
		}

		for (int i = 0; i < checkedStates.length; i++) {
			checkedStates[i] = true;
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns the array itself, not a copy, so later taps show up in what callers hold.
	 */
	public boolean[] getCheckedStates() {
		return checkedStates;
	}

	public void setSelectedIds(List<String> selectedIds) {
		this.selectedIds.clear();
		if (selectedIds != null) {
			this.selectedIds.addAll(selectedIds);
		}
		int count = getCount();
		// Syncs only when the array already fits the item count. Otherwise the next addAll applies
		// the ids.
		if (checkedStates != null && checkedStates.length == count) {
			syncChecked();
		}
		
	}

	@Override
	public void addAll(Collection<? extends TravelReserve> collection) {
		// Notification is deferred so syncChecked's redraw is the only one and shows the final
		// flags.
		setNotifyOnChange(false);
		super.addAll(collection);
		// The new array clears earlier taps and selectAll, leaving selectedIds as the only source
		// of checks.
		checkedStates = new boolean[getCount()];
		syncChecked();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TravelReserveViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_choose_travel_reserve, null);
			holder = new TravelReserveViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.lineTop = convertView.findViewById(R.id.line_top);
			holder.lineBottom = convertView.findViewById(R.id.line_bottom);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.routeView = (TextView) convertView.findViewById(R.id.tv_route);
			holder.numberView = (TextView) convertView.findViewById(R.id.tv_number);
			holder.checkBox = (CheckedTextView) convertView.findViewById(R.id.checkbox);
			convertView.setTag(holder);
		} else {
			holder = (TravelReserveViewHolder) convertView.getTag();
		}
		holder.lineTop.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
		boolean isLast = position == getCount() - 1;
		holder.lineBottom.setVisibility(isLast ? View.VISIBLE : View.GONE);

		TravelReserve travelReserve = getItem(position);
		TripTypeResources typeResources =  TripTypeResources.getInstance();
		holder.icon.setImageResource(typeResources.getSmallIconRes(travelReserve.getTbType()));
		holder.timeView.setText(CommonConstants.minuteFormat.format(travelReserve.getStartTime()));

		String startCity = travelReserve.getStartCity();
		String endCity = travelReserve.getToCity();
		// With a start city the route uses the formatted two-city string. Without one, only the
		// destination is shown.
		if (!TextUtils.isEmpty(startCity)) {
			holder.routeView.setText(getContext().getString(R.string.lable_city_to_city,
                    startCity, endCity));
		} else {
			holder.routeView.setText(endCity);
		}

		// The number field is always hidden in this list.
		holder.numberView.setVisibility(View.GONE);
		// Shown only for reservations flagged as beyond the standard, and hidden otherwise so
		// recycled rows reset.
		holder.nameView.setVisibility(travelReserve.isIfBeyondStandard() ? View.VISIBLE : View.GONE);
		// An unallocated array or an out-of-range position draws the row unchecked.
		holder.checkBox.setChecked(checkedStates != null && checkedStates.length > position ? checkedStates[position] : false);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips this row's flag and redraws.
				checkedStates[position] = !checkedStates[position];
				notifyDataSetChanged();
			}
		});

		return convertView;
	}

	static class TravelReserveViewHolder {
		ImageView icon;
		View lineTop, lineBottom;
		TextView timeView, routeView, numberView, nameView;
		CheckedTextView checkBox;
	}

	private void syncChecked() {
		for (int i = 0, count = getCount(); i < count; i++) {
			// Example: with selectedIds ["a", "c"] and items with ids c, b, a, the flags become
			// true, false, true.
			String id = getItem(i).getId();
			checkedStates[i] = selectedIds.contains(id);
		}
		notifyDataSetChanged();
	}
}
