/*
 * Renders leave and overtime approval entries as timeline rows. getView inflates or reuses a row,
 * then picks the icon, duration and type text by the item's bill type, formats the submit date and
 * hands the status code to applyStatus for its label and color. Top and bottom connector lines are
 * shown or hidden by row position, so the first row has no line above it and only the last row has
 * one below.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.GeneralApproval;

public class ApprovalAdapter2 extends ArrayAdapter<GeneralApproval> {

    /**
     * Holds the BaseActivity given to the constructor; it is used only to reach string, array and
     * color resources.
     */
    private Context context;

    public ApprovalAdapter2(BaseActivity context) {
        // This constructor starts with an empty item list, so rows appear only after items are
        // added through ArrayAdapter's add or addAll.
        super(context, 1);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ApprovalViewHolder holder;
        // A fresh row is inflated only when there is no recycled view. The looked-up child views
        // are cached in the tag so that reused rows skip findViewById.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_workovertime_adapter, null);
            holder = new ApprovalViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.lineTop = convertView.findViewById(R.id.line_top);
            holder.lineBottom = convertView.findViewById(R.id.line_bottom);
            holder.dateText = (TextView) convertView.findViewById(R.id.tv_date);
            holder.timeLongText = (TextView) convertView.findViewById(R.id.tv_time_long);
            holder.typeText = (TextView) convertView.findViewById(R.id.tv_type);
            holder.statusText = (TextView) convertView.findViewById(R.id.tv_status);
            convertView.setTag(holder);
        } else {
            holder = (ApprovalViewHolder) convertView.getTag();
        }

        //Top Line
        holder.lineTop.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        //Bottom Line
        boolean isJustOne = position == getCount() - 1;
        // Only the last position shows the bottom line. With five items, position 4 shows it and
        // positions 0 to 3 hide it, while the top line is hidden only at position 0.
        holder.lineBottom.setVisibility(isJustOne ? View.VISIBLE : View.GONE);
        GeneralApproval item = getItem(position);
        // Bill type 0 takes the leave fields and icon, and type 1 takes the overtime fields. Any
        // other value leaves the icon, duration and type views as they already were.
        if(item.getBillType() == 0){
            String leaveTimeSpanD = item.getLeaveTimeSpanD();
            holder.icon.setImageResource(R.drawable.ic_askforleave);
            // An empty or null span gives an empty label. Otherwise the span is passed as the
            // format argument of lable_day_.
            holder.timeLongText.setText(!TextUtils.isEmpty(leaveTimeSpanD) ? context.getResources().getString(R.string.lable_day_, leaveTimeSpanD) : "");
            holder.typeText.setText(item.getLeaveType());
        }else if(item.getBillType() == 1){
            String overworkTimespan = item.getOverworkTimespan();
            holder.icon.setImageResource(R.drawable.ic_workovertime);
            holder.timeLongText.setText(!TextUtils.isEmpty(overworkTimespan) ? context.getResources().getString(R.string.lable_create_overtime,overworkTimespan) : "");
            // For overtime the type text describes the day rather than a category.
            holder.typeText.setText(buildHolidayText(item.isIfLegalHoliday(), item.isIfWeekend()));
        }

        holder.dateText.setText(CommonConstants.minuteFormat.format(item.getSubmitDate()));
        applyStatus(holder.statusText, item.getApplyStatus());
        return convertView;
    }

    /**
     * Joins two labels with two spaces. For example, legalHoliday true and weekend false gives the
     * legal-holiday label, then "  ", then the non-weekend label.
     */
    private String buildHolidayText(boolean legalHoliday, boolean weekend) {
        StringBuilder sb = new StringBuilder();
        Resources res = context.getResources();
        sb.append(res.getString(legalHoliday ? R.string.lable_legalholiday : R.string.lable_un_legalholiday));
        sb.append("  ");
        sb.append(res.getString(weekend ? R.string.lable_weekend : R.string.lable_un_weekend));
        return sb.toString();
    }

    private void applyStatus(TextView tvStatus, int status) {
        // The status code indexes the leave_status_value array directly, so it must be within that
        // array's bounds. Codes other than 0 to 4 get text but no color, so the view keeps
        // whatever color it already had.
        tvStatus.setText(context.getResources().getStringArray(R.array.leave_status_value)[status]);
        switch (status) {
            case 0://未到达
                tvStatus.setTextColor(context.getResources().getColor(R.color.color_bill_status_not_arrived));
                break;
            case 1://审批中
                tvStatus.setTextColor(context.getResources().getColor(R.color.color_bill_status_approvaling));
                break;
            case 2://已通过
                tvStatus.setTextColor(context.getResources().getColor(R.color.advance_green));
                break;
            case 3://已驳回
                tvStatus.setTextColor(context.getResources().getColor(R.color.red));
                break;
            case 4:
                tvStatus.setTextColor(context.getResources().getColor(R.color.def_blue));
                break;
        }
    }

    /**
     * Caches a row's child views so a recycled row can be rebound without new lookups.
     */
    static class ApprovalViewHolder {
        ImageView icon;
        TextView dateText;
        TextView timeLongText;
        TextView typeText;
        TextView statusText;
        View lineTop;
        View lineBottom;
    }
}
