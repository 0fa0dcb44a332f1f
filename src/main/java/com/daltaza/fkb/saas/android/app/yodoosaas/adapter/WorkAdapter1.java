/*
 * Fills a four-column grid with WorkItems, each cell a quarter of the screen width taken from
 * MainActivity. getView reuses holders through view tags, shows the top spacer on the first row
 * and the bottom spacer on the last row, and sets name, icon and the unread badge for types 287
 * and 319.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.MainActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.WorkItem;

import java.util.ArrayList;
import java.util.List;

public class WorkAdapter1 extends BaseAdapter {
    private boolean showUnreadType287;
    private boolean showUnreadType319;

    @Override
    public Object getItem(int i) {
        // Delegates to getItemAt, so a position out of range throws from List.get.
        return getItemAt(i);
    }

    private List<WorkItem> items = new ArrayList<>();
    private Context context;

    private AbsListView.LayoutParams itemLayoutParams;

    public WorkAdapter1(Context context) {
        this.context = context;
        // The context must be a MainActivity or the cast fails; integer division, e.g. a width of
        // 1080 gives cells of 270.
        int width = ((MainActivity) this.context).screenWidth / 4;
        itemLayoutParams = new AbsListView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public WorkItem getItemAt(int position) {
        return items.get(position);
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        GridViewHolder holder = null;
        if (view == null) {
            view = View.inflate(context, R.layout.item_work_adapter1, null);
            holder = new GridViewHolder();
            holder.lineTop = view.findViewById(R.id.line_top);
            holder.whiteTop = view.findViewById(R.id.view_white_top);
            holder.lineRight = view.findViewById(R.id.line_right);
            holder.nameText = (TextView) view.findViewById(R.id.tv_work);
            holder.iconView = (ImageView) view.findViewById(R.id.iv_icon);
            holder.whiteBottom = view.findViewById(R.id.view_white_buttom);
            holder.unreadText = (TextView) view.findViewById(R.id.unread_msg_number);
            view.setTag(holder);
        } else {
            holder = (GridViewHolder) view.getTag();
        }

        // Set on every bind, since inflating with a null parent leaves the cell without
        // AbsListView layout params.
        view.setLayoutParams(itemLayoutParams);

        holder.lineTop.setVisibility(View.VISIBLE);
        if (i % 4 == 3) {
            holder.lineRight.setVisibility(View.GONE);
        } else {
            holder.lineRight.setVisibility(View.VISIBLE);
        }
        // Both divider lines end up hidden in every cell, whatever was set just above.
        holder.lineTop.setVisibility(View.GONE);
        holder.lineRight.setVisibility(View.GONE);
        // Positions 0 to 3 form the first row.
        holder.whiteTop.setVisibility(i < 4 ? View.VISIBLE : View.GONE);
        holder.whiteBottom.setVisibility(isInLastRow(i) ? View.VISIBLE : View.GONE);
        WorkItem item = getItemAt(i);

        holder.nameText.setText(item.getName());
        int resId = item.getIcon();
        if (resId != 0) {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.iconView.setImageResource(resId);
        } else {
            holder.iconView.setVisibility(View.GONE);
        }
        if (item.getType() == 287) {

            holder.unreadText.setVisibility(showUnreadType287 ? View.VISIBLE : View.GONE);
        } else if (item.getType() == 319) {
            holder.unreadText.setVisibility(showUnreadType319 ? View.VISIBLE : View.GONE);
        }
        return view;
    }

    /**
     * Row count is the item count divided by 4, rounded up; the last row starts at index (rowCount
     * - 1) * 4. E.g. 10 items give 3 rows, so positions 8 and 9 return true; with a single row
     * every position does.
     */
    private boolean isInLastRow(int position) {

        int rowCount = (getCount() % 4 == 0 ? getCount() / 4 : getCount() / 4 + 1);
        if (rowCount == 1) {
            return true;
        }
        if (position > (rowCount - 1) * 4 - 1) {
            return true;
        }
        return false;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    static class GridViewHolder {
        View lineTop;
        View whiteTop, lineRight, whiteBottom;
        TextView nameText, unreadText;
        ImageView iconView;
    }
}
