/*
 * Lists overtime requests as rows showing submit date, overtime span, a legal-holiday label and a
 * colored status. getView reuses holders through view tags, draws the divider lines by position
 * and reads each field from the WorkOverTimeDetail at that position; the status text comes from a
 * string array indexed by the status code.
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
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.WorkOverTimeDetail;

public class WorkOvertimeAdapter extends ArrayAdapter<WorkOverTimeDetail> {

    private Context context;

    public WorkOvertimeAdapter(Context context) {
        // The resource id passed here is not used for inflation, since getView is overridden.
        super(context, 1);

        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OvertimeViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_workovertime_adapter, null);
            holder = new OvertimeViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.lineTop = convertView.findViewById(R.id.line_top);
            holder.lineBottom = convertView.findViewById(R.id.line_bottom);
            holder.dateText = (TextView) convertView.findViewById(R.id.tv_date);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time_long);
            holder.typeText = (TextView) convertView.findViewById(R.id.tv_type);
            holder.statusText = (TextView) convertView.findViewById(R.id.tv_status);
            convertView.setTag(holder);
        } else {
            holder = (OvertimeViewHolder) convertView.getTag();
        }

        //明细与明细之间的细横线
        holder.lineTop.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

        // Only the last row shows the bottom line; e.g. with 3 rows, only position 2.
        boolean isLastItem = position == getCount() - 1;
        holder.lineBottom.setVisibility(isLastItem ? View.VISIBLE : View.GONE);

        WorkOverTimeDetail detail = getItem(position);
        holder.dateText.setText(CommonConstants.minuteFormat.format(detail.getSubmitDate()));
        // A null or empty span gives an empty text instead of the formatted label.
        String overtimeTimespan = detail.getOverworkTimespan();
        holder.timeText.setText(!TextUtils.isEmpty(overtimeTimespan)
                ? context.getResources().getString(R.string.lable_create_overtime, overtimeTimespan)
                : "");
        holder.typeText.setText(buildHolidayText(detail.isIfLegalHoliday(), detail.isIfWeekend()));
        setStatusText(holder.statusText, detail.getApplyStatus());

        return convertView;
    }

    /**
     * Picks one of two labels by ifLegalHoliday alone.
     */
    private String buildHolidayText(boolean ifLegalHoliday, boolean ifWeekend) {//是否法定节假日/是否双休
        int resId = ifLegalHoliday ? R.string.lable_legalholiday : R.string.lable_un_legalholiday;
        return context.getResources().getString(resId);
    }

    private void setStatusText(TextView statusText, int status) {
        // The status indexes this array directly, so it must be within its bounds or an
        // ArrayIndexOutOfBoundsException is thrown.
        String[] colors = context.getResources().getStringArray(R.array.leave_status_value);
        String text = colors[status];
        statusText.setText(text);

        // Codes 0 and 1 share the approving color, 2 is green, 3 is red; any other code leaves the
        // color unchanged.
        switch (status) {
            case 0:
            case 1:
                statusText.setTextColor(context.getResources().getColor(R.color.color_bill_status_approvaling));
                break;
            case 2:
                statusText.setTextColor(context.getResources().getColor(R.color.advance_green));
                break;
            case 3:
                statusText.setTextColor(context.getResources().getColor(R.color.red));
                break;
        }
    }

    static class OvertimeViewHolder {
        ImageView iconView;
        View lineTop, lineBottom;
        TextView dateText, timeText, typeText, statusText;
    }
}
