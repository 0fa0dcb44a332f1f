/*
 * Binds each SaveTravelApplicationBillDetail to a timeline row that shows the first two legs of
 * its travel books inline and any later legs in a collapsible block. getView reuses a cached view
 * holder, sets the connector lines by position, applies the visibility chosen by mode, and then
 * fills in the legs. addExtraTravels rebuilds the collapsible block from the third leg onward.
 * Expanded rows are kept in checkedPositions, which the query-more button toggles;
 * notifyDataSetChanged then makes getView read the new state back on the next pass.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.NewTravelBookDTO;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.SaveTravelApplicationBillDetail;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BusinessTripAdapterMore_ extends ArrayAdapter<SaveTravelApplicationBillDetail> {
    /**
     * Selects which status and action views getView shows: 1 hides both the status and the finish
     * buttons, 2 shows only the status, and 3 shows the finish buttons with only the expense
     * action. Any other value leaves those views as the recycled row had them.
     */
    private int mode;
    /**
     * Expanded rows, stored as "check" followed by the list position, so the expanded state
     * belongs to a position rather than to a particular bill.
     */
    private List<String> checkedPositions = new ArrayList<>();
    /**
     * Kept for the string lookups in getView and addExtraTravels.
     */
    private Context context;


    /**
     * getView inflates its own row layout, so it does not use the layout id passed to the
     * superclass.
     */
    public BusinessTripAdapterMore_(Context context) {
        super(context, 1);
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        BusinessTripMoreViewHolder holder;

        // Subviews are looked up once per new row and cached in the tag; a recycled row takes its
        // cached holder instead.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_business_trip_item, null);

            holder = new BusinessTripMoreViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.lineTop = convertView.findViewById(R.id.line_top);
            holder.lineBottom = convertView.findViewById(R.id.line_bottom);
            holder.dateText = (TextView) convertView.findViewById(R.id.tv_date);
            holder.statusText = (TextView) convertView.findViewById(R.id.tv_status);
            holder.finishButtonLayout = (LinearLayout) convertView.findViewById(R.id.lay_business_trip_finish_buttom);
            holder.travelText = (TextView) convertView.findViewById(R.id.tv_travel);
            holder.secondTripLayout = (LinearLayout) convertView.findViewById(R.id.lay_second_trip);
            holder.secondDateText = (TextView) convertView.findViewById(R.id.tv_second_date);
            holder.secondTravelText = (TextView) convertView.findViewById(R.id.tv_second_travel);
            holder.travelBookText = (TextView) convertView.findViewById(R.id.tv_business_trip_travel);
            holder.hotelText = (TextView) convertView.findViewById(R.id.tv_business_trip_hotel);
            holder.expenseText = (TextView) convertView.findViewById(R.id.tv_business_trip_expense);
            holder.moreLayout = (LinearLayout) convertView.findViewById(R.id.lay_business_trip_more);
            holder.queryMoreButton = (TextView) convertView.findViewById(R.id.btn_business_trip_query_more);

            convertView.setTag(holder);
        } else {
            holder = (BusinessTripMoreViewHolder) convertView.getTag();
        }
        // The top connector is hidden on the first row and the bottom connector shows only on the
        // last row. With 3 rows, positions 1 and 2 show a top line and only position 2 shows a
        // bottom line.
        holder.lineTop.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        boolean lastItem = position == getCount() - 1;
        holder.lineBottom.setVisibility(lastItem ? View.VISIBLE : View.GONE);

        switch (mode) {
            case 1:
                // 将已出行状态隐藏
                holder.statusText.setVisibility(View.GONE);
                holder.finishButtonLayout.setVisibility(View.GONE);
                break;
            case 2:
                holder.statusText.setVisibility(View.VISIBLE);
                holder.finishButtonLayout.setVisibility(View.GONE);
                break;
            case 3:
                holder.statusText.setVisibility(View.GONE);
                holder.finishButtonLayout.setVisibility(View.VISIBLE);
                // Only mode 3 touches the booking and expense texts; modes 1 and 2 leave them as
                // an earlier bind set them.
                holder.travelBookText.setVisibility(View.GONE);
                holder.hotelText.setVisibility(View.GONE);
                holder.expenseText.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        // The travel book list of the bill at this position drives everything below.
        SaveTravelApplicationBillDetail bill = getItem(position);
        List<NewTravelBookDTO> beans = bill.getTravelBooks();
        // With null or empty travel books, the date and route text are cleared.
        if (beans != null && beans.size() > 0) {
            int numOfTrips = beans.size();
            NewTravelBookDTO firstTrip = beans.get(0);
            long beginTime = firstTrip.getStartTime();
            long endTime = firstTrip.getEndTime();
            String dateFrom = CommonConstants.dateFormat.format(new Date(beginTime));
            String dateTo = CommonConstants.dateFormat.format(new Date(endTime));
            String placeFrom = firstTrip.getStartCity();
            String placeTo = firstTrip.getToCity();
            holder.dateText.setText(context.getString(R.string.lable_from_to, dateFrom, dateTo));
            holder.travelText.setText(context.getString(R.string.lable_from_to, placeFrom, placeTo));
            // The list is non-empty here, so any count other than 1 is at least 2, and index 1 can
            // be read safely.
            if (numOfTrips != 1) {
                holder.secondTripLayout.setVisibility(View.VISIBLE);
                firstTrip = beans.get(1);
                beginTime = firstTrip.getStartTime();
                endTime = firstTrip.getEndTime();
                dateFrom = CommonConstants.dateFormat.format(new Date(beginTime));
                dateTo = CommonConstants.dateFormat.format(new Date(endTime));
                placeFrom = firstTrip.getStartCity();
                placeTo = firstTrip.getToCity();
                holder.secondDateText.setText(context.getString(R.string.lable_from_to, dateFrom, dateTo));
                holder.secondTravelText.setText(context.getString(R.string.lable_from_to, placeFrom, placeTo));
                // With 3 or more legs, the legs from index 2 onward are built into the collapsible
                // block, which starts hidden. For 5 legs that makes 3 extra rows.
                if (numOfTrips > 2) {// 更多
                    holder.queryMoreButton.setVisibility(View.VISIBLE);

                    addExtraTravels(context, beans, holder.moreLayout);
                    // Hidden by default; the checkedPositions check below reopens it for expanded
                    // rows.
                    holder.moreLayout.setVisibility(View.GONE);
                } else {
                    holder.queryMoreButton.setVisibility(View.GONE);
                    holder.moreLayout.setVisibility(View.GONE);
                }
            } else {
                holder.queryMoreButton.setVisibility(View.GONE);
                // Clearing here stops extra leg rows left over from a recycled multi-leg row from
                // reappearing if this row is later expanded.
                holder.moreLayout.removeAllViews();
                holder.moreLayout.setVisibility(View.GONE);
                holder.secondTripLayout.setVisibility(View.GONE);

            }


        } else {
            holder.dateText.setText("");
            holder.travelText.setText("");
        }
        // Applied only when some row is expanded; with none expanded, the visibility set above
        // stands.
        if (checkedPositions != null && checkedPositions.size() > 0) {
            holder.moreLayout.setVisibility(checkedPositions.contains("check" + position) ? View.VISIBLE : View.GONE);
        }

        // A fresh listener on each bind keeps the captured position matched to the current row. A
        // tap flips this position's entry and redraws the list, so getView shows or hides the
        // block.
        holder.queryMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("view=", "position==" + position);
                if (checkedPositions.contains("check" + position)) {
                    checkedPositions.remove("check"+position);
                } else {
                    checkedPositions.add("check"+position);
                }
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    private void addExtraTravels(Context context, List<NewTravelBookDTO> beans, LinearLayout moreLayout) {
        // Cleared first because getView calls this on every bind, so a recycled row would
        // otherwise collect duplicate leg rows.
        moreLayout.removeAllViews();
        context.getResources().getDimensionPixelSize(R.dimen.margin_twelve);
        // Starts at index 2 because the first two legs are already shown in the row itself.
        for (int i = 2; i < beans.size(); i++) {
            View lineView = View.inflate(context, R.layout.item_business_trip_finish_more, null);
            TextView dateView = (TextView) lineView.findViewById(R.id.tv_date);
            TextView travelView = (TextView) lineView.findViewById(R.id.tv_travel);
            TextView travelBookText = (TextView) lineView.findViewById(R.id.tv_business_trip_travel);
            TextView hotelBookText = (TextView) lineView.findViewById(R.id.tv_business_trip_hotel);
            // Extra leg rows show only dates and route; their booking actions stay hidden.
            travelBookText.setVisibility(View.GONE);
            hotelBookText.setVisibility(View.GONE);
            NewTravelBookDTO nextTrip = beans.get(i);
            long beginTime = nextTrip.getStartTime();
            long endTime = nextTrip.getEndTime();

            String dateFrom = CommonConstants.dateFormat.format(new Date(beginTime));
            String dateTo = CommonConstants.dateFormat.format(new Date(endTime));
            String placeFrom = nextTrip.getStartCity();
            String placeTo = nextTrip.getToCity();

            dateView.setText(this.context.getString(R.string.lable_from_to, dateFrom, dateTo));
            travelView.setText(this.context.getString(R.string.lable_from_to, placeFrom, placeTo));

            moreLayout.addView(lineView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Caches a row's subviews so recycled rows skip findViewById.
     */
    static class BusinessTripMoreViewHolder {
        ImageView icon;
        View lineTop;
        View lineBottom;
        TextView dateText;
        TextView statusText;
        TextView travelText;
        TextView travelBookText;
        TextView hotelText;
        TextView expenseText;
        TextView queryMoreButton;   // 查询更多
        LinearLayout moreLayout;    // 三程以上
        LinearLayout finishButtonLayout;
        LinearLayout secondTripLayout;
        TextView secondDateText;
        TextView secondTravelText;

    }
}
