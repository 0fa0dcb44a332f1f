/*
 * Fills leave-request rows with the submit date, the leave length, the leave type and a colored
 * status label, and reuses inflated views through a view holder. The first row hides its top
 * connector line and only the last row shows its bottom one, so the rows join into one continuous
 * line.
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
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.LeaveDetail;

public class AskforleaveAdapter extends ArrayAdapter<LeaveDetail> {

    private Context context;

    public AskforleaveAdapter(Context context) {
        super(context, 1);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AskforleaveViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(),
                    R.layout.item_askforleave_adapter, null);
            holder = new AskforleaveViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.lineTop = convertView.findViewById(R.id.line_top);
            holder.lineBottom = convertView.findViewById(R.id.line_bottom);
            holder.dateText = (TextView) convertView.findViewById(R.id.tv_date);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time_long);
            holder.typeText = (TextView) convertView.findViewById(R.id.tv_type);
            holder.statusText = (TextView) convertView.findViewById(R.id.tv_status);
            convertView.setTag(holder);
        } else {
            holder = (AskforleaveViewHolder) convertView.getTag();
        }

        holder.lineTop.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        // Example: with three items, row 0 hides its top line and only row 2 shows its bottom
        // line.
        boolean isLast = position == getCount() - 1;
        holder.lineBottom.setVisibility(isLast ? View.VISIBLE : View.GONE);

        LeaveDetail leaveDetail = getItem(position);
        // getSubmitDate is parsed as a millisecond count; a non-numeric string makes Long.valueOf
        // throw.
        holder.dateText.setText(CommonConstants.dateFormat.format(Long.valueOf(leaveDetail.getSubmitDate())));
        String days = leaveDetail.getLeaveTimeSpanM();
        // A null or empty span still sets the text to blank, so a reused row drops the previous
        // row's length; otherwise the span fills lable_create_overtime.
        String leaveDays = days == null || TextUtils.isEmpty(days) == true ? "" : context.getResources().getString(R.string.lable_create_overtime, days);
        holder.timeText.setText(leaveDays);
        holder.typeText.setText(leaveDetail.getLeaveType());
        setStatus(holder.statusText,leaveDetail.getApplyStatus());
        return convertView;
    }

    static class AskforleaveViewHolder {
        ImageView iconView;
        View lineTop;
        View lineBottom;
        TextView dateText;
        TextView timeText;
        TextView typeText;
        TextView statusText;
    }
    /**
     * status indexes leave_status_value directly, so it must lie within that array or the lookup
     * throws. Values 0 and 1 share the approving color. Any value above 4 sets the text but keeps
     * whatever color the reused view already had.
     */
    private void setStatus(TextView view, int status) {
        String[] statuses = context.getResources().getStringArray(
                R.array.leave_status_value);
        view.setText(statuses[status]);
        switch (status) {
            case 0:
            case 1:
                view.setTextColor(context.getResources()
                        .getColor(R.color.color_bill_status_approvaling));
                break;
            case 2:
                view.setTextColor(context.getResources().getColor(
                        R.color.advance_green));
                break;
            case 3:
                view.setTextColor(context.getResources()
                        .getColor(R.color.red));
                break;
            case 4:
                view.setTextColor(context.getResources()
                        .getColor(R.color.def_blue));
        }
    }
}
