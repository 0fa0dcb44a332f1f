/*
 * Lists business-trip bills showing the order number, approval status and first leg of each trip,
 * with per-leg booking actions and a collapsible block that holds every later leg. getView fills
 * the main row, decides which actions to show from the leg's end day, its booking type and the
 * bill's approval status, and calls addMoreTravels to rebuild the later legs. Expanded bills are
 * tracked by uuid in checkedUuids; the query-more button toggles them, and the rebind triggered by
 * notifyDataSetChanged reads them back. Taps on booking actions go to the TravelOptionListener set
 * through setItemListener.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.BillStatusManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BusinessBillList;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.NewTravelBookDTO;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BusinessTripFinishAdapter extends ArrayAdapter<BusinessBillList> {

    private Context context;
    /**
     * Uuids of expanded bills. Keying by bill rather than by position lets the expanded state
     * follow a bill when rows move.
     */
    private List<String> checkedUuids = new ArrayList<>();
    /**
     * Localized month label, removed from Chinese-locale dates when they are trimmed.
     */
    private String monthLabel;
    /**
     * Read once in the constructor; it turns on the extra trimming of dates.
     */
    private boolean chineseLocale;

    /**
     * May stay null; every tap handler checks it before calling.
     */
    private TravelOptionListener itemListener;

    public BusinessTripFinishAdapter(Context context) {
        super(context, -1);
        this.context = context;
        chineseLocale = NetworkUtils.isChineseLocale(context);
        monthLabel = context.getResources().getString(R.string.lable_month_zh);
    }

    public void setItemListener(TravelOptionListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Collapses every bill on the next bind; the caller must refresh the list before the change
     * shows.
     */
    public void clearCheckedUuids() {
        checkedUuids.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BusinessTripFinishViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_business_trip_finish, null);

            holder = new BusinessTripFinishViewHolder();

            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.lineTop = convertView.findViewById(R.id.line_top);
            holder.lineBottom = convertView.findViewById(R.id.line_bottom);
            holder.orderNoText = (TextView) convertView.findViewById(R.id.tv_bill_orderno);
            holder.statusText = (TextView) convertView.findViewById(R.id.tv_status);
            holder.travelOneText = (TextView) convertView.findViewById(R.id.tv_travel_one);
            holder.dateText = (TextView) convertView.findViewById(R.id.tv_date);
            holder.travelText = (TextView) convertView.findViewById(R.id.tv_business_trip_travel);
            holder.hotelText = (TextView) convertView.findViewById(R.id.tv_business_trip_hotel);
            holder.finishButtonLayout = (LinearLayout) convertView.findViewById(R.id.lay_business_trip_finish_buttom);
            holder.queryMoreLayout = (LinearLayout) convertView.findViewById(R.id.lay_query_more);
            holder.moreLayout = (LinearLayout) convertView.findViewById(R.id.lay_business_trip_more);
            holder.queryMoreButton = (CheckedTextView) convertView.findViewById(R.id.btn_business_trip_query_more);

            convertView.setTag(holder);
        } else {
            holder = (BusinessTripFinishViewHolder) convertView.getTag();
        }

        // Reset on each bind because the status view is reused across rows.
        holder.statusText.setVisibility(View.VISIBLE);

        final BusinessBillList bill = getItem(position);
        BillStatusManager statusManager = BillStatusManager.create(getContext());

        holder.orderNoText.setText(context.getResources().getString(R.string.lable_order_no, bill.getOrderNo()));

        // The same approval status drives the status text and color here and the approved-or-paid
        // check further down.
        int approvalStatus = bill.getBillApprovalStatus();
        holder.statusText.setText(statusManager.getApprovalText(approvalStatus));
        holder.statusText.setTextColor(statusManager.getApprovalColor(approvalStatus));

        List<NewTravelBookDTO> beans = bill.getBeans();
        if (beans != null && beans.size() > 0) {
            int numOfTrips = beans.size();
            NewTravelBookDTO firstTrip = beans.get(0);
            long endTime = firstTrip.getEndTime();
            String dateFrom = CommonConstants.chineseDateFormat.format(new Date(firstTrip.getStartTime()));
            String dateTo = CommonConstants.chineseDateFormat.format(new Date(endTime));
            String placeFrom = firstTrip.getStartCity();
            String placeTo = firstTrip.getToCity();
            String originDate, destDate;
            originDate = dateFrom;
            destDate = dateTo;
            // Drops the first 5 characters of the formatted date. In Chinese locale it also cuts
            // the last character and turns every match of monthLabel, read as a regular
            // expression, into a dot. A 12-character date keeps 7 characters, or 6 in Chinese
            // locale. Empty strings and strings of 5 or fewer characters are left whole.
            if (!TextUtils.isEmpty(originDate) && originDate.length() > 5) {
                originDate = originDate.substring(5);
                if (chineseLocale) {
                    originDate = originDate.substring(0, originDate.length() - 1).replaceAll(monthLabel, ".");
                }
            }
            if (!TextUtils.isEmpty(destDate) && destDate.length() > 5) {
                destDate = destDate.substring(5);
                if (chineseLocale) {
                    destDate = destDate.substring(0, destDate.length() - 1).replaceAll(monthLabel, ".");
                }
            }
            String dateText = context.getString(R.string.lable_from_to, originDate, destDate);
            holder.dateText.setText(dateText);
            holder.travelOneText.setText(context.getString(R.string.lable_from_to, placeFrom, placeTo));
            int tbType = firstTrip.getTbType();
            boolean isHotelBooking = firstTrip.isHotelBooking();
            // 只有去程未出行时，才能出现预定酒店和飞机票
            boolean afterTrip = NetworkUtils.startOfDay(endTime) < NetworkUtils.startOfDay(System.currentTimeMillis());
            // The action bar shows for an upcoming leg that has a hotel booking or a tbType of 1
            // or 2. For example, a leg with tbType 1, no hotel and an end date of tomorrow shows
            // it.
            holder.finishButtonLayout.setVisibility(!afterTrip && (isHotelBooking || tbType == 1 || tbType == 2) ? View.VISIBLE : View.GONE);

            BillStatusManager.BillApprovalStatus status1 = BillStatusManager.create(context).getApprovalStatus(bill.getBillApprovalStatus());
            // Booking actions also need the bill to be approved or paid, on top of the
            // upcoming-leg and type checks.
            boolean paidBill = status1 == BillStatusManager.BillApprovalStatus.AGREE || status1 == BillStatusManager.BillApprovalStatus.Financial_paymented_1;

            holder.travelText.setVisibility(!afterTrip && paidBill && (tbType == 1 || tbType == 2) ? View.VISIBLE : View.GONE);
            holder.hotelText.setVisibility(!afterTrip && paidBill && isHotelBooking ? View.VISIBLE : View.GONE);

            // Collapsed by default; the uuid check below reopens it for expanded bills.
            holder.moreLayout.setVisibility(View.GONE);
            // For 3 legs, two extra rows are built, labelled as legs 2 and 3.
            if (numOfTrips > 1) {
                holder.queryMoreLayout.setVisibility(View.VISIBLE);
                addMoreTravels(context, paidBill, beans, holder.moreLayout);
            } else {
                holder.queryMoreLayout.setVisibility(View.GONE);
            }
        } else {
            holder.dateText.setText("");
            holder.travelOneText.setText("");
            holder.finishButtonLayout.setVisibility(View.GONE);
            holder.travelText.setVisibility(View.GONE);
            holder.hotelText.setVisibility(View.GONE);
            holder.moreLayout.setVisibility(View.GONE);
            // Emptied so that extra rows from a recycled multi-leg bill do not linger.
            holder.moreLayout.removeAllViews();
            holder.queryMoreLayout.setVisibility(View.GONE);
        }

        // With no bill expanded, only the button's check mark is reset; the block stays collapsed
        // from above.
        if (checkedUuids != null && checkedUuids.size() > 0) {
            if (checkedUuids.contains(bill.getUuid())) {
                holder.moreLayout.setVisibility(View.VISIBLE);
                holder.queryMoreButton.setChecked(true);
            } else {
                holder.moreLayout.setVisibility(View.GONE);
                holder.queryMoreButton.setChecked(false);
            }
        } else {
            holder.queryMoreButton.setChecked(false);
        }

        // A tap flips this bill's uuid in checkedUuids and rebinds the list, which applies the new
        // state through the check above.
        holder.queryMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String id = bill.getUuid();
                Log.e("view=", "position==" + id);
                if (checkedUuids.contains(id)) {
                    checkedUuids.remove(id);
                } else {
                    checkedUuids.add(id);
                }
                notifyDataSetChanged();
            }
        });

        // The first leg is read from the bill at tap time. Option 0 marks the travel action, and 1
        // below marks the hotel action.
        holder.travelText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (itemListener != null) {
                    NewTravelBookDTO firstTravel = bill.getBeans().get(0);
                    itemListener.onTravelAction(firstTravel.getId(), firstTravel.getTbType(), 0);
                }
            }
        });
        holder.hotelText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (itemListener != null) {
                    NewTravelBookDTO firstTravel = bill.getBeans().get(0);
                    itemListener.onTravelAction(firstTravel.getId(), firstTravel.getTbType(), 1);
                }
            }
        });
        return convertView;
    }

    /**
     * 添加从第二程往后的行程
     */
    private void addMoreTravels(Context context, final boolean traveledBill,
                                List<NewTravelBookDTO> beans, LinearLayout layout) {
        // Rebuilt from scratch on every bind so recycled rows do not collect duplicate leg rows.
        layout.removeAllViews();

        context.getResources().getDimensionPixelSize(R.dimen.margin_twelve);

        // Starts at 1 because the first leg is in the main row. The label uses i + 1, so index 1
        // is shown as leg 2.
        for (int i = 1; i < beans.size(); i++) {
            View lineView = View.inflate(context, R.layout.item_business_trip_finish_more, null);
            TextView positionText = (TextView) lineView.findViewById(R.id.tv_travel_position);
            TextView dateView = (TextView) lineView.findViewById(R.id.tv_date);
            TextView travelView = (TextView) lineView.findViewById(R.id.tv_travel);
            LinearLayout finishButtonLayout = (LinearLayout) lineView.findViewById(R.id.lay_business_trip_finish_buttom);
            TextView travelBookText = (TextView) lineView.findViewById(R.id.tv_business_trip_travel);
            TextView hotelBookText = (TextView) lineView.findViewById(R.id.tv_business_trip_hotel);

            final NewTravelBookDTO nextTrip = beans.get(i);
            int tbType = nextTrip.getTbType();

            long endTime = nextTrip.getEndTime();
            boolean isHotelBooking = nextTrip.isHotelBooking();

            // Uses the same day-based test and visibility rules as the first leg in getView.
            // traveledBill carries the bill's approved-or-paid state.
            boolean afterTrip = NetworkUtils.startOfDay(endTime) < NetworkUtils.startOfDay(System.currentTimeMillis());
            finishButtonLayout.setVisibility(!afterTrip && (isHotelBooking || tbType == 1 || tbType == 2) ? View.VISIBLE : View.GONE);

            travelBookText.setVisibility(!afterTrip && traveledBill && (tbType == 1 || tbType == 2) ? View.VISIBLE : View.GONE);
            hotelBookText.setVisibility(!afterTrip && traveledBill && isHotelBooking ? View.VISIBLE : View.GONE);

            long beginTime = nextTrip.getStartTime();

            String dateFrom = CommonConstants.chineseDateFormat.format(new Date(beginTime));
            String dateTo = CommonConstants.chineseDateFormat.format(new Date(endTime));
            String placeFrom = nextTrip.getStartCity();
            String placeTo = nextTrip.getToCity();

            String originDate, destDate;
            originDate = dateFrom;
            destDate = dateTo;

            if (!TextUtils.isEmpty(originDate) && originDate.length() > 5) {
                originDate = originDate.substring(5);
                if (chineseLocale) {
                    originDate = originDate.substring(0, originDate.length() - 1).replaceAll(monthLabel, ".");
                }
            }
            if (!TextUtils.isEmpty(destDate) && destDate.length() > 5) {
                destDate = destDate.substring(5);
                if (chineseLocale) {
                    destDate = destDate.substring(0, destDate.length() - 1).replaceAll(monthLabel, ".");
                }
            }
            positionText.setText(context.getString(R.string.lable_trip_adapter_travel, i + 1));
            dateView.setText(context.getString(R.string.lable_from_to, originDate, destDate));

            travelView.setText(context.getString(R.string.lable_from_to, placeFrom, placeTo));

            // Each extra row's listeners capture that row's own leg, so a tap reports that leg's
            // id and type.
            travelBookText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (itemListener != null) {
                        itemListener.onTravelAction(nextTrip.getId(), nextTrip.getTbType(), 0);
                    }
                }
            });

            hotelBookText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (itemListener != null) {
                        itemListener.onTravelAction(nextTrip.getId(), nextTrip.getTbType(), 1);
                    }
                }
            });

            layout.addView(lineView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Caches a row's subviews so recycled rows skip findViewById.
     */
    static class BusinessTripFinishViewHolder {
        ImageView icon;
        View lineTop;
        View lineBottom;
        TextView orderNoText;
        TextView dateText;
        TextView statusText;
        TextView travelOneText;
        TextView travelText;
        TextView hotelText;
        LinearLayout moreLayout;
        LinearLayout finishButtonLayout;
        LinearLayout queryMoreLayout;
        CheckedTextView queryMoreButton;
    }

    /**
     * Callback for booking taps: tripId and tripType come from the tapped leg, and optionType is 0
     * for the travel action or 1 for the hotel action.
     */
    public interface TravelOptionListener {
        void onTravelAction(int tripId, int tripType, int optionType);
    }
}
