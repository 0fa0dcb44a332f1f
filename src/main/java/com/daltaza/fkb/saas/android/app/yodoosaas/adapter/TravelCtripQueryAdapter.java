/*
 * Lists queried booking orders as rows that have a title line, an amount and a detail block for
 * the booking type. getView binds a holder that covers all three blocks, then the ticket type
 * picks which block is visible: 1 is train, 2 is flight and 3 is hotel. The title is built
 * separately, from room count and breakfast for hotels, and from the order name plus an optional
 * level and discount for the other types. Train and flight dates use a shortened form of
 * chineseDateFormat, while the hotel check-in date uses dateFormat.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.TicketBean;

import java.util.Date;

/**
 * description：携程查询订单列表
 *
 */
public class TravelCtripQueryAdapter extends ArrayAdapter<TicketBean> {
    private Context context;

    public TravelCtripQueryAdapter(Context context) {
        super(context, 1);
        this.context = context;
    }

    static class TravelCtripQueryViewHolder {
        TextView title;
        TextView amount;
        LinearLayout hotelLayout;
        LinearLayout flightLayout;
        LinearLayout trainLayout;
        CheckedTextView checkBox;
        TextView hotelName;
        TextView hotelInDate;
        TextView flightFormCity;
        TextView flightStartDate;
        TextView flightFromAddress;
        TextView flightToCity;
        TextView flightEndDate;
        TextView flightToAddress;
        TextView trainFormCity;
        TextView trainStartDate;
        TextView trainToCity;
        TextView trainEndDate;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TravelCtripQueryViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_travelreservation_adapter, null);
            holder = new TravelCtripQueryViewHolder();
            holder.title = convertView.findViewById(R.id.tv_title);
            holder.amount = convertView.findViewById(R.id.tv_amount);
            holder.checkBox = convertView.findViewById(R.id.cbox_item_choose);

            holder.hotelLayout = convertView.findViewById(R.id.lay_item_hotel);
            holder.hotelName = convertView.findViewById(R.id.tv_hotel_name);
            holder.hotelInDate = convertView.findViewById(R.id.tv_hotel_indate);

            holder.flightLayout = convertView.findViewById(R.id.lay_item_flight);
            holder.flightFormCity = convertView.findViewById(R.id.tv_flight_formcity);
            holder.flightStartDate = convertView.findViewById(R.id.tv_flight_startdate);
            holder.flightFromAddress = convertView.findViewById(R.id.tv_flight_fromaddress);
            holder.flightToCity = convertView.findViewById(R.id.tv_flight_tocity);
            holder.flightEndDate = convertView.findViewById(R.id.tv_flight_enddate);
            holder.flightToAddress = convertView.findViewById(R.id.tv_flight_toaddress);

            holder.trainLayout = convertView.findViewById(R.id.lay_item_train);
            holder.trainFormCity = convertView.findViewById(R.id.tv_train_formcity);
            holder.trainStartDate = convertView.findViewById(R.id.tv_train_startdate);
            holder.trainToCity = convertView.findViewById(R.id.tv_train_tocity);
            holder.trainEndDate = convertView.findViewById(R.id.tv_train_enddate);
            convertView.setTag(holder);
        } else {
            holder = (TravelCtripQueryViewHolder) convertView.getTag();
        }
        //不显示勾选框
        holder.checkBox.setVisibility(View.GONE);
        // Hidden up front as the default; the switch below sets the visibility of all three blocks
        // again for types 1 to 3.
        holder.hotelLayout.setVisibility(View.GONE);

        TicketBean item = getItem(position);
        // The amount is inserted into a string resource, so the currency text and number layout
        // come from that resource.
        holder.amount.setText(context.getString(R.string.lable_invoice_item_amount_value, item.getAmount()));
        String ticketName = item.getOrderName();
        String roomLevelName = item.getLevelName();
        // The room count and breakfast strings are computed for every row but are only used when
        // the ticket type is 3.
        String roomNumNameText = context.getString(R.string.label_hotel_roomnum, item.getRoomNum());
        String breakfastNameText;
        // Any positive breakfast value counts as breakfast included; zero or a negative value
        // shows the no-breakfast label.
        if (item.getBreakfast() > 0) {
            breakfastNameText = context.getString(R.string.label_yes_breakfast);
        } else {
            breakfastNameText = context.getString(R.string.label_un_breakfast);
        }
        //折扣
        double discount = item.getDiscount();
        StringBuilder builder = new StringBuilder();
        // Title example: for a non-hotel order named A with an empty level and a discount of 8.5,
        // the title is "A | " followed by the formatted discount. A zero discount adds nothing,
        // and a hotel title is the room count text, " | ", then the breakfast text.
        if (item.getTicketType() == 3) {//酒店
            builder.append(roomNumNameText);
            builder.append(" | ");
            builder.append(breakfastNameText);
        } else {
            builder.append(ticketName);
            if (!TextUtils.isEmpty(roomLevelName)) {
                builder.append(" | ");
                builder.append(roomLevelName);
            }
            if (discount > 0) {
                builder.append(" | ");
                String discountText = context.getString(R.string.value_discount, discount);
                builder.append(discountText);
            }
        }
        holder.title.setText(builder.toString());
        // Kept as its own variable because the hotel branch formats it again with the full
        // dateFormat.
        Date startD = new Date(item.getStartDate());
        String StartDateText = CommonConstants.chineseDateFormat.format(startD);
        String endDateText = CommonConstants.chineseDateFormat.format(new Date(item.getEndDate()));
        // When the formatted date is longer than five characters, the first five are dropped, so a
        // ten-character result keeps its last five. Shorter or empty results are shown unchanged.
        if (!TextUtils.isEmpty(StartDateText) && StartDateText.length() > 5) {
            StartDateText = StartDateText.substring(5);
        }
        if (!TextUtils.isEmpty(endDateText) && endDateText.length() > 5) {
            endDateText = endDateText.substring(5);
        }
        switch (item.getTicketType()) {
            case 1://火车
                holder.trainLayout.setVisibility(View.VISIBLE);
                holder.flightLayout.setVisibility(View.GONE);
                holder.hotelLayout.setVisibility(View.GONE);
                // For trains the start and end port names fill the city fields. For flights the
                // city fields come from getCity and getToCity, and the port names go to the
                // address fields.
                holder.trainFormCity.setText(item.getStartPortName());
                holder.trainToCity.setText(item.getEndPortName());
                holder.trainStartDate.setText(StartDateText);
                holder.trainEndDate.setText(endDateText);
                break;
            case 2://机票
                holder.flightLayout.setVisibility(View.VISIBLE);
                holder.trainLayout.setVisibility(View.GONE);
                holder.hotelLayout.setVisibility(View.GONE);
                holder.flightFormCity.setText(item.getCity());
                holder.flightToCity.setText(item.getToCity());
                holder.flightStartDate.setText(StartDateText);
                holder.flightEndDate.setText(endDateText);
                holder.flightFromAddress.setText(item.getStartPortName());
                holder.flightToAddress.setText(item.getEndPortName());
                break;
            case 3://酒店
                holder.trainLayout.setVisibility(View.GONE);
                holder.flightLayout.setVisibility(View.GONE);
                holder.hotelLayout.setVisibility(View.VISIBLE);
                holder.hotelName.setText(item.getOrderName());
                // Hotels show only a check-in date, built from the untrimmed start date; the end
                // date text is not used here.
                String hotelCheckIndate = context.getString(R.string.lable_adapter_hotel_indate,
                        CommonConstants.dateFormat.format(startD));
                holder.hotelInDate.setText(hotelCheckIndate);
                break;
        }

        return convertView;
    }
}
