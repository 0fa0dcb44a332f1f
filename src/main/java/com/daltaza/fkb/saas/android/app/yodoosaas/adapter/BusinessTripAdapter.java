/*
 * Lists business trip bills, each with its order number, the first trip leg's dates and route, and
 * an expandable block with the remaining legs. The value passed to setMode picks one of three row
 * layouts. Mode 1 hides status, buttons and lines. Mode 2 shows the approval status text and
 * colour from BillStatusManager. Mode 3 shows the finish buttons, where only the expense action
 * can appear, and only when the bill's expense status is YES. Expansion is tracked by bill UUID in
 * expandedUuids, toggled by the query-more button and kept until clearExpanded. The expense button
 * hands the bill to the OnBillActionListener.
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

public class BusinessTripAdapter extends ArrayAdapter<BusinessBillList> {

    private Context context;
    private OnBillActionListener listener;
    // 展开了更多行程的单据UUID列表
    private List<String> expandedUuids;
    /**
     * Stays 0 until setMode is called.
     */
    private int mode;
    /**
     * Read once in the constructor; both it and monthSuffix drive the date trimming in getView and
     * addMoreTravels.
     */
    private boolean chineseLocale;
    private String monthSuffix;

    public BusinessTripAdapter(Context context) {
        super(context, -1);
        expandedUuids = new ArrayList<>();
        this.context = context;
        expandedUuids.clear();
        chineseLocale = NetworkUtils.isChineseLocale(this.context);
        monthSuffix = this.context.getResources().getString(R.string.lable_month_zh);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setListener(OnBillActionListener listener) {
        this.listener = listener;
    }

    /**
     * No redraw happens here; rows collapse on the next getView pass.
     */
    public void clearExpanded() {
        this.expandedUuids.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TripViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_business_trip_item, null);
            holder = new TripViewHolder();

            holder.lineTop = convertView.findViewById(R.id.line_top);
            holder.lineBottom = convertView.findViewById(R.id.line_bottom);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.orderNoText = (TextView) convertView.findViewById(R.id.tv_bill_orderno);
            holder.statusText = (TextView) convertView.findViewById(R.id.tv_status);
            holder.travelOneText = (TextView) convertView.findViewById(R.id.tv_travel_one);
            holder.dateText = (TextView) convertView.findViewById(R.id.tv_date);
            holder.queryMoreLayout = (LinearLayout) convertView.findViewById(R.id.lay_query_more);
            holder.finishButtons = (LinearLayout) convertView.findViewById(R.id.lay_business_trip_finish_buttom);
            holder.travelText = (TextView) convertView.findViewById(R.id.tv_business_trip_travel);
            holder.hotelText = (TextView) convertView.findViewById(R.id.tv_business_trip_hotel);
            holder.expenseText = (TextView) convertView.findViewById(R.id.tv_business_trip_expense);
            holder.moreLayout = (LinearLayout) convertView.findViewById(R.id.lay_business_trip_more);
            holder.queryMoreButton = (CheckedTextView) convertView.findViewById(R.id.btn_business_trip_query_more);
            convertView.setTag(holder);

        } else {
            holder = (TripViewHolder) convertView.getTag();
        }

        final BusinessBillList bill = getItem(position);
        final List<NewTravelBookDTO> beans = bill.getBeans();
        final BillStatusManager manager = BillStatusManager.create(context);
        int approvalStatus = bill.getBillApprovalStatus();
        boolean isLastItem = (position == getCount() - 1);
        // With any value other than 1, 2 or 3, no case runs. The status, button and line views
        // then keep whatever visibility the recycled row had.
        switch (mode) {
            case 1:
                holder.statusText.setVisibility(View.GONE);
                holder.finishButtons.setVisibility(View.GONE);
                holder.lineTop.setVisibility(View.GONE);
                holder.lineBottom.setVisibility(View.GONE);
                break;
            case 2:
                holder.statusText.setVisibility(View.VISIBLE);
                holder.finishButtons.setVisibility(View.GONE);
                holder.statusText.setText(manager.getApprovalText(approvalStatus));
                holder.statusText.setTextColor(manager.getApprovalColor(approvalStatus));
                holder.lineTop.setVisibility((position == 0) ? View.GONE : View.VISIBLE);
                holder.lineBottom.setVisibility(isLastItem ? View.VISIBLE : View.GONE);
                break;
            case 3:
                holder.statusText.setVisibility(View.GONE);
                holder.finishButtons.setVisibility(View.VISIBLE);
                holder.travelText.setVisibility(View.GONE);
                holder.hotelText.setVisibility(View.GONE);
                // Travel and hotel are always hidden in this mode; the expense text shows only for
                // YES.
                holder.expenseText.setVisibility(bill.getBillExpenseStatus() == BillStatusManager.YesNo.YES.getCode()
                        ? View.VISIBLE : View.GONE);
                holder.lineTop.setVisibility((position == 0) ? View.GONE : View.VISIBLE);
                holder.lineBottom.setVisibility(isLastItem ? View.VISIBLE : View.GONE);
                break;
        }
        holder.orderNoText.setText(context.getResources().getString(R.string.lable_order_no, bill.getOrderNo()));
        // Only the first leg appears in the row itself. Further legs are rebuilt into moreLayout
        // on every bind.
        if (beans != null && beans.size() > 0) {
            int beanSize = beans.size();
            NewTravelBookDTO t = beans.get(0);
            String startDate2 = CommonConstants.chineseDateFormat.format(new Date(t.getStartTime()));
            String endDate2 = CommonConstants.chineseDateFormat.format(new Date(t.getEndTime()));
            String startCity2 = t.getStartCity();
            String toCity2 = t.getToCity();
            // Drops the first five characters of the formatted date. In Chinese locale it also
            // drops the last character and replaces the month suffix with a dot. Example: a
            // 10-character string keeps characters 6 to 10, and in Chinese locale only the first
            // four of those remain before the replacement.
            if (!TextUtils.isEmpty(startDate2) && startDate2.length() > 5) {
                startDate2 = startDate2.substring(5);
                if (chineseLocale) {
                    startDate2 = startDate2.substring(0, startDate2.length() - 1).replaceAll(monthSuffix, ".");
                }
            }
            if (!TextUtils.isEmpty(endDate2) && endDate2.length() > 5) {
                endDate2 = endDate2.substring(5);
                if (chineseLocale) {
                    endDate2 = endDate2.substring(0, endDate2.length() - 1).replaceAll(monthSuffix, ".");
                }
            }
            // lable_from_to is used for both the date range and the city route.
            holder.dateText.setText(context.getString(R.string.lable_from_to, startDate2, endDate2));
            holder.travelOneText.setText(context.getString(R.string.lable_from_to, startCity2, toCity2));
            // Starts hidden; the expansion check below shows it only when this bill's UUID is in
            // expandedUuids.
            holder.moreLayout.setVisibility(View.GONE);
            if (beanSize > 1) {
                holder.queryMoreLayout.setVisibility(View.VISIBLE);
                addMoreTravels(context, beans, holder.moreLayout);
            } else {
                holder.queryMoreLayout.setVisibility(View.GONE);
            }
        } else {
            // Reset for recycled rows: a bill without legs shows empty text and no expandable
            // block.
            holder.dateText.setText("");
            holder.travelOneText.setText("");
            holder.queryMoreLayout.setVisibility(View.GONE);
            holder.moreLayout.setVisibility(View.GONE);
            holder.moreLayout.removeAllViews();
        }
        // When no bill is expanded, only the button needs unchecking, because moreLayout was
        // already hidden above.
        if (expandedUuids != null && expandedUuids.size() > 0) {
            final String uuid = bill.getUuid();
            if (expandedUuids.contains(uuid)) {
                holder.moreLayout.setVisibility(View.VISIBLE);
                holder.queryMoreButton.setChecked(true);
            } else {
                holder.moreLayout.setVisibility(View.GONE);
                holder.queryMoreButton.setChecked(false);
            }

        } else {
            holder.queryMoreButton.setChecked(false);
        }

        // The listener is set again on every bind so a recycled button acts on the bill it now
        // shows. Clicking toggles the UUID and redraws, and the check above then expands or
        // collapses the row. Example: with [A] expanded, clicking B gives [A, B], and clicking A
        // then gives [B].
        holder.queryMoreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String uuid = bill.getUuid();
                Log.e("view=", "position==" + uuid);
                if (expandedUuids.contains(uuid)) {
                    expandedUuids.remove(uuid);
                } else {
                    expandedUuids.add(uuid);
                }
                notifyDataSetChanged();
            }
        });

        // Rebound on each call like the expand button; with no listener set, the click does
        // nothing.
        holder.expenseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBillAction(bill);
                }
            }
        });

        return convertView;
    }

    /**
     * 将第一程之后的行程逐个添加到 parent 中
     */
    private void addMoreTravels(Context context, List<NewTravelBookDTO> list, LinearLayout parent) {

        // Clears old children first because the same parent is refilled on every bind. Index 0 is
        // skipped since the row already shows the first leg. Example: three legs add two views
        // labelled 2 and 3 through i + 1.
        parent.removeAllViews();
        context.getResources().getDimensionPixelSize(R.dimen.margin_twelve);
        for (int i = 1; i < list.size(); i++) {
            View itemView = View.inflate(context, R.layout.item_business_trip_finish_more, null);
            TextView txtPosition = (TextView) itemView.findViewById(R.id.tv_travel_position);
            TextView txtDate = (TextView) itemView.findViewById(R.id.tv_date);
            TextView txtTravel = (TextView) itemView.findViewById(R.id.tv_travel);
            TextView travelText = (TextView) itemView.findViewById(R.id.tv_business_trip_travel);
            TextView hotelText = (TextView) itemView.findViewById(R.id.tv_business_trip_hotel);

            // The sub-row's travel and hotel buttons are always hidden.
            travelText.setVisibility(View.GONE);
            hotelText.setVisibility(View.GONE);
            txtPosition.setText(this.context.getString(R.string.lable_trip_adapter_travel, i + 1));
            NewTravelBookDTO t = list.get(i);
            String startDate = CommonConstants.chineseDateFormat.format(new Date(t.getStartTime()));
            String endDate = CommonConstants.chineseDateFormat.format(new Date(t.getEndTime()));
            String startCity = t.getStartCity();
            String toCity = t.getToCity();
            // Same trimming as for the first leg in getView, applied to this leg's dates.
            if (!TextUtils.isEmpty(startDate) && startDate.length() > 5) {
                startDate = startDate.substring(5);
                if (chineseLocale) {
                    startDate = startDate.substring(0, startDate.length() - 1).replaceAll(monthSuffix, ".");
                }
            }
            if (!TextUtils.isEmpty(endDate) && endDate.length() > 5) {
                endDate = endDate.substring(5);
                if (chineseLocale) {
                    endDate = endDate.substring(0, endDate.length() - 1).replaceAll(monthSuffix, ".");
                }
            }
            txtDate.setText(this.context.getString(R.string.lable_from_to, startDate, endDate));
            txtTravel.setText(this.context.getString(R.string.lable_from_to, startCity, toCity));
            // Each leg view fills the parent's width and wraps its own height.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            parent.addView(itemView, param);
        }
    }

    /**
     * Receives the bill whose expense text was clicked.
     */
    public interface OnBillActionListener {
        /**
         * 点击报费用时回调
         *
         * @param bill 对应的单据
         */
        void onBillAction(BusinessBillList bill);
    }

    /**
     * Caches a row's views. queryMoreLayout is shown only for bills with more than one leg, and
     * moreLayout only for expanded bills.
     */
    static class TripViewHolder {
        View lineTop;           // 上方线
        View lineBottom;        // 下方线
        ImageView icon;         // 图标
        TextView orderNoText;    // 单据号
        TextView statusText;     // 状态文字
        TextView travelOneText; // 第一程
        TextView dateText;      // 第一程的日期
        LinearLayout finishButtons;  // 完成后的按钮
        LinearLayout queryMoreLayout;
        TextView travelText;    // 机/车/船票
        TextView hotelText;     // 酒店
        TextView expenseText; // 报费用
        LinearLayout moreLayout;        // 第一个行程之后的行程布局，若无更多行程，该布局隐藏
        CheckedTextView queryMoreButton;     // 查看更多按钮
    }
}
