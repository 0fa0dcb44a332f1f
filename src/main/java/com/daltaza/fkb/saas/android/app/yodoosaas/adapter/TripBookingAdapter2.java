/*
 * Shows pending trip bookings as recycled rows with a type icon, route, last update time, optional
 * status, an over-standard marker and a booking button. A press on the button is forwarded to the
 * OnBookingClickListener given to setListener, which must be set before any row is tapped. The
 * showStatus flag, fixed at construction, decides whether the status text appears.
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

public class TripBookingAdapter2 extends ArrayAdapter<TripBookingList> {

    private Context context;
    private boolean showStatus;

    private OnBookingClickListener listener;

    public TripBookingAdapter2(Context context, boolean showStatus) {
        // Resource id 1 is unused, since getView inflates item_travel_pending_booking itself.
        super(context, 1);
        this.context = context;
        this.showStatus = showStatus;
    }

    @Override
    public View getView(int position, View targetView, ViewGroup parent) {
        TripBookingViewHolder viewHolder;
        if (targetView == null) {
            targetView = View.inflate(getContext(), R.layout.item_travel_pending_booking, null);
            viewHolder = new TripBookingViewHolder();
            viewHolder.icon = targetView.findViewById(R.id.iv_icon);
            viewHolder.lineTop = targetView.findViewById(R.id.line_top);
            viewHolder.lineBottom = targetView.findViewById(R.id.line_bottom);
            viewHolder.dateView = targetView.findViewById(R.id.tv_date);
            viewHolder.typeView = targetView.findViewById(R.id.tv_type);
            viewHolder.locationView = targetView.findViewById(R.id.tv_location);
            viewHolder.statusView = targetView.findViewById(R.id.tv_status);
            viewHolder.bookingButton = targetView.findViewById(R.id.tvGotoBooking);
            viewHolder.outstandingView = targetView.findViewById(R.id.tv_travel_pending_outstard);
            targetView.setTag(viewHolder);
        } else {
            viewHolder = (TripBookingViewHolder) targetView.getTag();
        }

        // The top connector is hidden on the first row, and the bottom connector is shown only on
        // the last.
        if (position == 0) {
            viewHolder.lineTop.setVisibility(View.GONE);
        } else {
            viewHolder.lineTop.setVisibility(View.VISIBLE);
        }

        boolean isLast = position == getCount() - 1;
        if (isLast) {
            viewHolder.lineBottom.setVisibility(View.VISIBLE);
        } else {
            viewHolder.lineBottom.setVisibility(View.GONE);
        }

        final TripBookingList booking = getItem(position);
        // Marks bookings beyond the travel standard; visibility is set both ways because rows are
        // recycled.
        if (booking.isIfBeyondStandard()) {
            viewHolder.outstandingView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.outstandingView.setVisibility(View.GONE);
        }
        // Default route text is start—destination; the hotel branch below overwrites it with the
        // destination city alone.
        viewHolder.locationView.setText(booking.getStartCity() + "—" + booking.getToCity());
        //tbType类型(1:火车票，2：飞机票，3：酒店信息)
        int tbType = booking.getTbType();
        if (tbType == 1) {
            viewHolder.icon.setImageResource(R.drawable.img_train_small);
            viewHolder.typeView.setText(context.getResources().getString(R.string.title_train_booking));

        } else if (tbType == 2) {
            viewHolder.icon.setImageResource(R.drawable.img_flight_small);
            viewHolder.typeView.setText(context.getResources().getString(R.string.title_flight_booking));

        } else if (tbType == 3) {
            viewHolder.icon.setImageResource(R.drawable.img_hotel_small);
            viewHolder.typeView.setText(context.getResources().getString(R.string.title_hotel_booking));
            // Hotels have no route, so only the destination city is shown.
            viewHolder.locationView.setText(booking.getToCity());

        }

        // updatedOn is read as epoch milliseconds and formatted to minute precision.
        Date updatedDate = new Date(booking.getUpdatedOn());
        String dateValue = CommonConstants.minuteFormat.format(updatedDate);
        viewHolder.dateView.setText(dateValue);

        if (showStatus) {
            viewHolder.statusView.setVisibility(View.VISIBLE);
            // TravelUtils maps the status code to its display text.
            String statusText = TravelUtils.getOrderStatusText(context, booking.getStatus());
            viewHolder.statusView.setText(statusText);
        } else {
            viewHolder.statusView.setVisibility(View.GONE);
        }

        // A new listener per bind captures this row's booking, so a recycled row never reports the
        // booking it showed before.
        viewHolder.bookingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBookingClick(booking);
            }
        });
        return targetView;
    }

    public void setListener(OnBookingClickListener listener) {
        this.listener = listener;
    }

    static class TripBookingViewHolder {
        View lineTop, lineBottom;
        ImageView icon;
        TextView dateView;
        TextView typeView;
        TextView locationView;
        TextView statusView;
        TextView bookingButton;
        TextView outstandingView;
    }

    /**
     * Receives the booking whose button was tapped.
     */
    public interface OnBookingClickListener {
        void onBookingClick(TripBookingList booking);
    }
}
