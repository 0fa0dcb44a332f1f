/*
 * Renders each planned trip segment as a row showing a one-based segment number, a hotel-stay
 * marker, departure and destination cities, start and end dates, the transport type and a remark.
 * Rows reuse their inflated views through a holder kept in the view's tag.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.NewTravelBookDTO;

import java.util.Date;

public class TravelAddAdapter extends ArrayAdapter<NewTravelBookDTO> {
    /**
     * Kept for string lookups; it is the same context passed to the base class.
     */
    private Context context;

    public TravelAddAdapter(Context context) {
        super(context, 1);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TravelAddViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_travel_add, null);
            holder = new TravelAddViewHolder();
            holder.travelNum = convertView.findViewById(R.id.tv_travel_num);
            holder.isStay = convertView.findViewById(R.id.tv_travel_isstay);
            holder.departureCity = convertView.findViewById(R.id.tv_departure_city);
            holder.toCity = convertView.findViewById(R.id.tv_to_city);
            holder.departureTime = convertView.findViewById(R.id.tv_departure_time);
            holder.endTime = convertView.findViewById(R.id.tv_end_time);
            holder.travelType = convertView.findViewById(R.id.tv_travel_type);
            holder.remark = convertView.findViewById(R.id.tv_travel_remark);
            //去掉备注栏的内边距
            holder.remark.setPadding(0,0,0,0);
            convertView.setTag(holder);
        } else {
            holder = (TravelAddViewHolder) convertView.getTag();
        }
        NewTravelBookDTO item = getItem(position);
        // position + 1 makes the first row read as segment 1.
        holder.travelNum.setText(context.getString(R.string.lable_adapter_travel_num, position + 1));
        // Visibility is set on every bind because a recycled row may come from a segment that had
        // a different hotel flag.
        holder.isStay.setVisibility(item.isHotelBooking() ? View.VISIBLE : View.GONE);
        holder.departureCity.setText(item.getStartCity());
        holder.toCity.setText(item.getToCity());
        // Start and end times are millisecond epoch values, wrapped in Date and formatted with the
        // shared dateFormat.
        holder.departureTime.setText(CommonConstants.dateFormat.format(new Date(item.getStartTime())));
        holder.endTime.setText(CommonConstants.dateFormat.format(new Date(item.getEndTime())));
        int type = item.getTbType();
        // Type 2 shows the flight label and type 1 the train label. Any other value passes null,
        // which leaves the text view empty and clears text left by a recycled row.
        holder.travelType.setText(type == 2 ? context.getString(R.string.lable_travel_fly) :
                (type == 1 ? context.getString(R.string.lable_travel_train) : null));
        holder.remark.setText(item.getRemark());
        return convertView;
    }

    static class TravelAddViewHolder {
        TextView travelNum;
        TextView isStay;
        TextView departureCity;
        TextView toCity;
        TextView departureTime;
        TextView endTime;
        TextView travelType;
        TextView remark;
    }
}
