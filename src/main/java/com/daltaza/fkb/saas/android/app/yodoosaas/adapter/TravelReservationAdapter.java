/*
 * Lists reserved trips as rows showing a trip-type icon, the start time, a marker for trips beyond
 * the standard, and a route line. The TripTypeResources singleton maps each trip type to its small
 * icon and label, and rows reuse views through a holder kept in the view tag.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.TripTypeResources;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.TravelReserve;

public class TravelReservationAdapter extends ArrayAdapter<TravelReserve> {
    public TravelReservationAdapter(Context context) {
        super(context, 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TravelReservationViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_travel_reservation, null);
            holder = new TravelReservationViewHolder();
            holder.icon = convertView.findViewById(R.id.iv_icon);
            holder.time = convertView.findViewById(R.id.tv_time);
            holder.name = convertView.findViewById(R.id.tv_name);
            holder.route = convertView.findViewById(R.id.tv_route);
            holder.number = convertView.findViewById(R.id.tv_number);
            convertView.setTag(holder);
        } else {
            holder = (TravelReservationViewHolder) convertView.getTag();
        }
        TravelReserve item = getItem(position);
        int tripType = item.getTbType();
        TripTypeResources resource = TripTypeResources.getInstance();
        holder.icon.setImageResource(resource.getSmallIconRes(tripType));
        // The start time is formatted with the shared minuteFormat.
        holder.time.setText(CommonConstants.minuteFormat.format(item.getStartTime()));
        // This view is shown only for reservations flagged as beyond the standard.
        holder.name.setVisibility(item.isIfBeyondStandard() ? View.VISIBLE : View.GONE);
        // setText resets the route before the appends below, so a recycled row does not build on
        // an old route. The result is "label-start->to", or "label-to" when the start city is
        // empty.
        holder.route.setText(resource.getSmallLabelRes(tripType));
        holder.route.append("-");
        String startCity = item.getStartCity();
        String toCity = item.getToCity();
        if (!TextUtils.isEmpty(startCity)) {
            holder.route.append(startCity);
            holder.route.append("->");
            holder.route.append(toCity);
        } else {
            holder.route.append(toCity);
        }
        // The number view is hidden on every bind, so recycled rows never show it either.
        holder.number.setVisibility(View.GONE);
        return convertView;
    }

    static class TravelReservationViewHolder {
        ImageView icon;
        TextView time;
        TextView name;
        TextView route;
        TextView number;
    }
}
