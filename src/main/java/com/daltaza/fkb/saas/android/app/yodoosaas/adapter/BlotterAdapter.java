/*
 * Lists transaction entries grouped by day: each row shows the entry's name and formatted amount.
 * A date header appears above the first entry of each calendar day. getView compares the formatted
 * date of the current item with that of the previous one, so entries must already be ordered by
 * time for each day to get a single header. The header's visibility then decides which connector
 * and separator lines are drawn.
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
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Blotter;

import java.util.Date;

/**
 * 流水明细适配器
 *
 */

public class BlotterAdapter extends ArrayAdapter<Blotter> {

    /**
    * 自定义构造函数
    * @param   context 上下文（Activity对象）
    */
    public BlotterAdapter(Context context) {
        // The resource id passed here is never inflated, because getView builds rows from
        // item_blotter.
        super(context, 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // init view holder
        BlotterViewHolder holder;
        if (null == convertView) {
            // new item view
            convertView = View.inflate(getContext(), R.layout.item_blotter, null);
            holder = new BlotterViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.lineHeaderTop = convertView.findViewById(R.id.line_header_top);
            holder.lineTop = convertView.findViewById(R.id.line_top);
            holder.lineBottom = convertView.findViewById(R.id.line_bottom);
            holder.lineHeader = convertView.findViewById(R.id.line_header);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.amount = (TextView) convertView.findViewById(R.id.tv_amount);
            holder.header = (TextView) convertView.findViewById(R.id.tv_header);

            convertView.setTag(holder);
        } else {
            // get item view by convertView
            holder = (BlotterViewHolder) convertView.getTag();
        }

        final boolean isLastItem = (position == getCount() - 1);
        // Only the last row shows the bottom line, which closes the list.
        holder.lineBottom.setVisibility(isLastItem ? View.VISIBLE : View.GONE);

        Blotter blotter = getItem(position);
        long time = blotter.getTime();
        String name = blotter.getName();
        double amount = blotter.getAmount();

        holder.icon.setImageResource(R.drawable.img_city_traffic);

        // check current item view need show header or not
        String currentDate = CommonConstants.chineseDateFormat.format(new Date(time));
        String lastDate = (position != 0)
                ? CommonConstants.chineseDateFormat.format(new Date(getItem(position - 1).getTime()))
                : null;
        if (!currentDate.equals(lastDate)) { // show header
            holder.header.setVisibility(View.VISIBLE);
            holder.header.setText(currentDate);
        } else {                                        // hide header
            holder.header.setVisibility(View.GONE);
        }
        // Both header lines copy the header's visibility. The top line shows only on rows with
        // neither a header nor position 0, joining entries of the same day.
        int headerVisibility = holder.header.getVisibility();
        holder.lineHeader.setVisibility(headerVisibility);
        holder.lineHeaderTop.setVisibility(headerVisibility);
        holder.lineTop.setVisibility((headerVisibility == View.VISIBLE || position == 0) ? View.GONE : View.VISIBLE);
        holder.name.setText(name);
        String moneyNormal = CommonConstants.moneyFormat.format(amount);
        holder.amount.setText(moneyNormal);
        return convertView;
    }

    /**
     * Item View 优化缓存类
     *
     */
    static class BlotterViewHolder {
        ImageView icon;         // 图标
        View lineHeaderTop;     // 头部顶部分割线
        View lineTop;           // 顶部分割线
        View lineBottom;        // 底部分割线
        View lineHeader;        // 头部分割线
        TextView name;          // 行程名字
        TextView header;        // 头部年月
        TextView amount;        // 此条流水共花费金额
    }
}
