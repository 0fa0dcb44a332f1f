/*
 * Binds each TicketBean into a list row that shows a train, flight or hotel booking with a title
 * line, amount, dates, order status and an optional check box. getView reuses rows through a
 * TicketViewHolder kept as the view tag, then builds the title and date strings and switches on
 * the ticket type to show one detail layout. The check box appears only for orders whose status
 * text matches one string resource, and only while checking is not disabled. Taps toggle it and
 * report the position, new state and ticket to the OnItemCheckListener set by the caller, while
 * the allChecked flag set from outside clears visible boxes as rows are bound.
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
import com.daltaza.fkb.saas.android.app.yodoosaas.util.AlarmUtil;

import java.util.Date;

/**
 * 描述：已预定行程List适配器
 */
public class TravelReservationAdapter4 extends ArrayAdapter<TicketBean> {

    /**
     * Kept for string resource lookups during binding and as the source of formatted labels.
     */
    private Context context;
    /**
     * Receives check box toggles; may stay null, in which case taps only change the box itself.
     */
    private OnItemCheckListener checkListener;
    /**
     * When true, every row hides its check box regardless of order status.
     */
    private boolean checkDisabled;
    /**
     * Read during binding: while true, each visible check box is set unchecked as its row is
     * bound.
     */
    private boolean allChecked;

    /**
     * Rows are inflated by getView itself, so the -1 resource handed to ArrayAdapter is never used
     * for inflation.
     */
    public TravelReservationAdapter4(Context context) {
        super(context, -1);
        this.context = context;
    }

    /**
     * Takes effect only for rows bound after the call, because no refresh is triggered here.
     */
    public void setCheckDisabled(boolean checkDisabled) {
        this.checkDisabled = checkDisabled;
    }

    /**
     * Fills one row; every view touched for one ticket type must also be reset for the others,
     * because a recycled row still carries the previous ticket's state.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TicketViewHolder holder;
        // View lookups run only for a freshly inflated row; recycled rows get their holder back
        // from the tag.
        if (null == convertView) {
            convertView = View.inflate(getContext(), R.layout.item_travelreservation_adapter, null);
            holder = new TicketViewHolder();
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tvAmount = (TextView) convertView.findViewById(R.id.tv_amount);
            holder.cboxChoose = (CheckedTextView) convertView.findViewById(R.id.cbox_item_choose);
            holder.layHotel = (LinearLayout) convertView.findViewById(R.id.lay_item_hotel);
            holder.tvHotelName = (TextView) convertView.findViewById(R.id.tv_hotel_name);
            holder.tvHotelIndate = (TextView) convertView.findViewById(R.id.tv_hotel_indate);
            holder.layFlight = (LinearLayout) convertView.findViewById(R.id.lay_item_flight);
            holder.tvFlightFromCity = (TextView) convertView.findViewById(R.id.tv_flight_formcity);
            holder.tvFlightStartDate = (TextView) convertView.findViewById(R.id.tv_flight_startdate);
            holder.tvFlightFromAddress = (TextView) convertView.findViewById(R.id.tv_flight_fromaddress);
            holder.tvFlightToCity = (TextView) convertView.findViewById(R.id.tv_flight_tocity);
            holder.tvFlightEndDate = (TextView) convertView.findViewById(R.id.tv_flight_enddate);
            holder.tvFlightToAddress = (TextView) convertView.findViewById(R.id.tv_flight_toaddress);
            holder.layTrain = (LinearLayout) convertView.findViewById(R.id.lay_item_train);
            holder.tvTrainFromCity = (TextView) convertView.findViewById(R.id.tv_train_formcity);
            holder.tvTrainStartDate = (TextView) convertView.findViewById(R.id.tv_train_startdate);
            holder.tvTrainToCity = (TextView) convertView.findViewById(R.id.tv_train_tocity);
            holder.tvTrainEndDate = (TextView) convertView.findViewById(R.id.tv_train_enddate);
            holder.layHotelStatus = (LinearLayout) convertView.findViewById(R.id.lay_hotel_status);
            holder.tvHotelStatus = (TextView) convertView.findViewById(R.id.tv_travelreservation_hotel_status);
            holder.layFlightStatus = (LinearLayout) convertView.findViewById(R.id.lay_flight_status);
            holder.tvFlightStatus = (TextView) convertView.findViewById(R.id.tv_travelreservation_flight_status);
            holder.layTrainStatus = (LinearLayout) convertView.findViewById(R.id.lay_train_status);
            holder.tvTrainStatus = (TextView) convertView.findViewById(R.id.tv_travelreservation_status);

            convertView.setTag(holder);
        } else {
            holder = (TicketViewHolder) convertView.getTag();
        }

        final TicketBean ticket = getItem(position);
        // The amount is inserted as text into a formatted string resource, so its display form is
        // whatever String.valueOf gives for the amount.
        holder.tvAmount.setText(context.getString(R.string.lable_invoice_item_amount_value, String.valueOf(ticket.getAmount())));

        String title = ticket.getOrderName();
        String level = ticket.getLevelName();
        // Room count and breakfast label are computed for every ticket but used only in the hotel
        // title below.
        String roomNum = context.getString(R.string.label_hotel_roomnum, String.valueOf(ticket.getRoomNum()));
        // Any breakfast value above zero counts as breakfast included; zero or negative counts as
        // none.
        String breakfast = ticket.getBreakfast() > 0 ? context.getString(R.string.label_yes_breakfast) : context.getString(R.string.label_un_breakfast);
        double discount = ticket.getDiscount();
        StringBuilder titleBuilder = new StringBuilder();
        // Hotels (type 3) get "rooms | breakfast"; other types get the order name followed by " |
        // level" when the level is non-empty and " | discount" when the discount is above zero,
        // e.g. name "G101", empty level, discount 0.8 gives "G101 | " plus the discount label
        // built with "0.8".
        if (ticket.getTicketType() == 3) {
            titleBuilder.append(roomNum).append(" | ").append(breakfast);
        } else {
            titleBuilder.append(title);
            if (!TextUtils.isEmpty(level)) {
                titleBuilder.append(" | ").append(level);
            }
            if (discount > 0) {
                titleBuilder.append(" | ").append(context.getString(R.string.value_discount, String.valueOf(discount)));
            }
        }
        holder.tvTitle.setText(titleBuilder.toString());

        // Start and end values are taken as epoch milliseconds.
        Date startDate = new Date(ticket.getStartDate());
        Date endDate = new Date(ticket.getEndDate());
        String startWeek = AlarmUtil.getWeekDay(context, startDate);
        String endWeek = AlarmUtil.getWeekDay(context, endDate);
        String startDateString = CommonConstants.chineseDateFormat.format(startDate);
        String endDateString = CommonConstants.chineseDateFormat.format(endDate);
        // The first five characters of the formatted date are dropped; an empty string or one of
        // five characters or fewer is shown unchanged.
        if (!TextUtils.isEmpty(startDateString) && startDateString.length() > 5) {
            startDateString = startDateString.substring(5);
        }
        if (!TextUtils.isEmpty(endDateString) && endDateString.length() > 5) {
            endDateString = endDateString.substring(5);
        }

        String status = ticket.getOrderStatus();
        // Visibility depends on an exact text match between the order status and the
        // lable_have_to_travel string, so a status in another language or with extra spaces hides
        // the box.
        holder.cboxChoose.setVisibility(TextUtils.equals(status, context.getString(R.string.lable_have_to_travel)) && !checkDisabled ? View.VISIBLE : View.GONE);
        // Only the checked flag is cleared here; the listener is not told about this change.
        if (holder.cboxChoose.getVisibility() == View.VISIBLE && isAllChecked()) {
            holder.cboxChoose.setChecked(false);
        }

        // Types 1, 2 and 3 each show their own detail and status layouts and hide the other two
        // detail layouts; any other type changes none of them.
        switch (ticket.getTicketType()) {
            case 1: // 火车票
                holder.layTrain.setVisibility(View.VISIBLE);
                holder.layTrainStatus.setVisibility(View.VISIBLE);
                holder.layFlight.setVisibility(View.GONE);
                holder.layHotel.setVisibility(View.GONE);
                // Train rows show the start and end port names as their cities, with the shortened
                // date and weekday joined with no separator.
                holder.tvTrainFromCity.setText(ticket.getStartPortName());
                holder.tvTrainToCity.setText(ticket.getEndPortName());
                holder.tvTrainStartDate.setText(startDateString+startWeek);
                holder.tvTrainEndDate.setText(endDateString+endWeek);
                holder.tvTrainStatus.setText(status);
                break;
            case 2: // 机票
                holder.layFlight.setVisibility(View.VISIBLE);
                holder.layFlightStatus.setVisibility(View.VISIBLE);
                holder.layTrain.setVisibility(View.GONE);
                holder.layHotel.setVisibility(View.GONE);
                // Flight rows take the cities from city/toCity and show the port names as the
                // detailed addresses beneath them.
                holder.tvFlightFromCity.setText(ticket.getCity());
                holder.tvFlightToCity.setText(ticket.getToCity());
                holder.tvFlightStartDate.setText(startDateString+startWeek);
                holder.tvFlightEndDate.setText(endDateString+endWeek);
                holder.tvFlightFromAddress.setText(ticket.getStartPortName());
                holder.tvFlightToAddress.setText(ticket.getEndPortName());
                holder.tvFlightStatus.setText(status);
                break;
            case 3: // 酒店
                holder.layHotel.setVisibility(View.VISIBLE);
                holder.layHotelStatus.setVisibility(View.VISIBLE);
                holder.layTrain.setVisibility(View.GONE);
                holder.layFlight.setVisibility(View.GONE);
                holder.tvHotelName.setText(ticket.getOrderName());
                holder.tvHotelStatus.setText(status);
                // Hotel rows show only the check-in date, formatted with the full dateFormat
                // rather than the shortened date used for trains and flights.
                String indateTip = context.getString(R.string.lable_adapter_hotel_indate, CommonConstants.dateFormat.format(startDate));
                holder.tvHotelIndate.setText(indateTip);
                break;
            default:
                break;
        }
        // A new listener is set on each bind so that it captures this row's position and ticket;
        // toggle runs before the callback, so isChecked reports the state after the tap.
        holder.cboxChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckedTextView check = (CheckedTextView) v;
                check.toggle();
                if (null != checkListener) {
                    checkListener.onItemChecked(position, check.isChecked(), ticket);
                }
            }
        });

        return convertView;
    }

    /**
     * Replaces any earlier listener; pass null to stop callbacks.
     */
    public void setCheckListener(OnItemCheckListener checkListener) {
        this.checkListener = checkListener;
    }

    public boolean isAllChecked() {
        return allChecked;
    }

    /**
     * No refresh is triggered here, so rows already on screen keep their boxes until they are
     * bound again.
     */
    public void setAllChecked(boolean allChecked) {
        this.allChecked = allChecked;
    }

    /**
     * Called once per tap with the adapter position, the box state after toggling and the ticket
     * bound to that row.
     */
    public static interface OnItemCheckListener {
        public void onItemChecked(int position, boolean isChecked, TicketBean ticketBean);
    }

    /**
     * Holds the row's view references so findViewById runs once per inflated row.
     */
    static class TicketViewHolder {
        /**
         * 标题
         */
        TextView tvTitle;
        /**
         * 金额
         */
        TextView tvAmount;
        /**
         * 酒店明细布局
         */
        LinearLayout layHotel;
        /**
         * 机票明细布局
         */
        LinearLayout layFlight;
        /**
         * 火车票明细布局
         */
        LinearLayout layTrain;

        /**
         * 选中状态
         */
        CheckedTextView cboxChoose;
        /**
         * 酒店名称
         */
        TextView tvHotelName;
        /**
         * 酒店入住时间
         */
        TextView tvHotelIndate;
        /**
         * 机票出发城市
         */
        TextView tvFlightFromCity;
        /**
         * 机票起飞时间
         */
        TextView tvFlightStartDate;
        /**
         * 机票出发端详细地址
         */
        TextView tvFlightFromAddress;
        /**
         * 机票到达城市
         */
        TextView tvFlightToCity;
        /**
         * 机票到达时间
         */
        TextView tvFlightEndDate;
        /**
         * 机票到达端详细地址
         */
        TextView tvFlightToAddress;
        /**
         * 火车票出发地
         */
        TextView tvTrainFromCity;
        /**
         * 火车票出发时间
         */
        TextView tvTrainStartDate;
        /**
         * 火车票目的地
         */
        TextView tvTrainToCity;
        /**
         * 火车票抵达时间
         */
        TextView tvTrainEndDate;


        /**
         * 机票订单状态布局
         */
        LinearLayout layFlightStatus;
        /**
         * 酒店订单状态布局
         */
        LinearLayout layHotelStatus;
        /**
         * 火车票订单状态布局
         */
        LinearLayout layTrainStatus;
        /**
         * 机票订单状态
         */
        TextView tvFlightStatus;
        /**
         * 酒店订单状态
         */
        TextView tvHotelStatus;
        /**
         * 火车票订单状态
         */
        TextView tvTrainStatus;
    }

}
