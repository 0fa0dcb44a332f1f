/*
 * Lists BusinessBillList entries as timeline rows showing the category icon and name, the last
 * update time and the bill remark. Each bill's type is resolved to a BillCate through
 * BillCateController, which supplies both the icon and the name. Connecting lines are toggled by
 * position so the timeline has no top line above the first row and a bottom line only under the
 * last.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.BillCateController;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BillCate;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BusinessBillList;

import java.util.Date;

public class UnsubmitedAdapter extends ArrayAdapter<BusinessBillList> {

    /**
     * Pixel size read once in the constructor from the amortize_line_margin dimension.
     */
    private int lineMargin;

    public UnsubmitedAdapter(Context context) {
        super(context, -1);
        lineMargin = getContext().getResources().getDimensionPixelSize(R.dimen.amortize_line_margin);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BillViewHolder holder;
        if (null == convertView) {
            convertView = View.inflate(getContext(), R.layout.item_submited, null);
            holder = new BillViewHolder();

            holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.lineTop = convertView.findViewById(R.id.line_top);
            holder.lineBottom = convertView.findViewById(R.id.line_bottom);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvType = (TextView) convertView.findViewById(R.id.tv_type);

            convertView.setTag(holder);
        } else {
            holder = (BillViewHolder) convertView.getTag();
        }

        // With three rows, row 0 hides its top line, rows 1 and 2 show it, and only row 2 shows
        // the bottom line; both lines are set on every bind because rows are recycled.
        holder.lineTop.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        boolean isLast = position == getCount() - 1;
        holder.lineBottom.setVisibility(isLast ? View.VISIBLE : View.GONE);

        BusinessBillList bill = getItem(position);
        int type = bill.getType();
        // Category lookup by bill type; the icon and name shown below both come from it.
        BillCate cate = BillCateController.getInstance(getContext()).getCate(type);

        Date date = new Date(bill.getUpdateOn());
        // The update time is read as epoch milliseconds and formatted to minute precision.
        String day = CommonConstants.minuteFormat.format(date);

        holder.ivIcon.setImageResource(cate.getIcon());
        holder.tvDate.setText(day);
        // The status label from the shared item_submited layout is always hidden in this list.
        holder.tvStatus.setVisibility(View.GONE);
        holder.tvName.setText(cate.getName());
        // The remark text goes into the view held as tvType.
        holder.tvType.setText(bill.getRemark());

        return convertView;
    }


    static class BillViewHolder {
        /**
         * 票据类型icon
         */
        ImageView ivIcon;
        /**
         * 顶线
         */
        View lineTop;
        /**
         * 底线
         */
        View lineBottom;
        /**
         * 日期
         */
        TextView tvDate;
        /**
         * 票据状态
         */
        TextView tvStatus;
        /**
         * 类别名称
         */
        TextView tvName;
        /**
         * 备注信息
         */
        TextView tvType;
    }

}
