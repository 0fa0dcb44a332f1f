/*
 * Lists trip bookings, each row showing a type icon, a route, an update time, an optional status
 * and an over-standard marker. Rows are reused through a holder kept in the view's tag. Divider
 * lines depend on position so that the rows read as one framed block.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.TripBookingList;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.TravelUtils;

import java.util.Date;

public class TripBookingAdapter extends ArrayAdapter<TripBookingList> {

	/**
	 * Fixed at construction. It decides for every row whether the status text is shown.
	 */
	private boolean showStatus;
	private Context context;
	
	public TripBookingAdapter(Context context,boolean showStatus) {
		super(context, 1);
		this.context = context;
		this.showStatus = showStatus;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TripBookingViewHolder holder;
		if(convertView == null){
			convertView = View.inflate(getContext(), R.layout.item_travel_booking, null);
			holder = new TripBookingViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.topLine = convertView.findViewById(R.id.line_top);
			holder.bottomLine = convertView.findViewById(R.id.line_bottom);
			holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
			holder.typeView = (TextView) convertView.findViewById(R.id.tv_type);
			holder.locationView = (TextView) convertView.findViewById(R.id.tv_location);
			holder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
			holder.standardView = (TextView) convertView.findViewById(R.id.tv_item_travel_standard);
			convertView.setTag(holder);
		}else{
			holder = (TripBookingViewHolder) convertView.getTag();
		}
		
		// With three items, row 0 has no top line while rows 1 and 2 do, and only row 2 shows a
		// bottom line.
		holder.topLine.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
		holder.bottomLine.setVisibility(position == getCount() - 1 ? View.VISIBLE : View.GONE);
		
		TripBookingList item = getItem(position);
		holder.locationView.setText(item.getStartCity()+"—"+item.getToCity());
		
		// Here 1 is a train, 2 a flight and 3 a hotel. For any other value, the icon and type text
		// are left from the row's earlier bind.
		int type = item.getTbType();
		if(type == 1){
			holder.icon.setImageResource(R.drawable.img_train_small);
            holder.typeView.setText(context.getResources().getString(R.string.title_train_booking));
		}else if (type == 2) {
			holder.icon.setImageResource(R.drawable.img_flight_small);
            holder.typeView.setText(context.getResources().getString(R.string.title_flight_booking));
		}else if (type == 3) {
			holder.icon.setImageResource(R.drawable.img_hotel_small);
            holder.typeView.setText(context.getResources().getString(R.string.title_hotel_booking));
            // Hotels show only the destination city, which replaces the route set above.
            holder.locationView.setText(item.getToCity());
		}
		// updatedOn is read as milliseconds since the epoch.
		Date date = new Date(item.getUpdatedOn());
		String dates= CommonConstants.minuteFormat.format(date);
		holder.dateView.setText(dates);
		
		if(!showStatus){
			holder.statusView.setVisibility(View.GONE);
		}else{
			holder.statusView.setVisibility(View.VISIBLE);
			// TravelUtils turns the status code into display text using the context.
			String status = TravelUtils.getOrderStatusText(context,item.getStatus());
			holder.statusView.setText(status);
		}
		
		// Set both ways because a recycled row may still show an earlier booking's marker.
		holder.standardView.setVisibility(item.isIfBeyondStandard() ? View.VISIBLE : View.GONE);
		return convertView;
	}

	static class TripBookingViewHolder{
		ImageView icon;
		View topLine;
		View bottomLine;
		TextView dateView;
		TextView locationView;
		TextView typeView;
		TextView statusView;
		TextView standardView;
	}
}
