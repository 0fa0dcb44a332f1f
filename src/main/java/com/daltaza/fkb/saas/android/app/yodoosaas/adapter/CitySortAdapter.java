/*
 * Feeds a list of cities to a list view, grouping rows under letter headers and serving as the
 * list's SectionIndexer. A row's section is the character code of its city's spell head. getView
 * takes that code from getSectionForPosition, asks getPositionForSection for the first row with
 * the same letter, and shows the header only when the two positions agree. Items flagged as common
 * cities share one header, shown at position 0. setCities and setSearchStart decide where that
 * first-row search begins, so they must be set before the list is drawn.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.CitySortModel;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市选项的适配器
 */
public class CitySortAdapter extends BaseAdapter implements SectionIndexer {
    /**
     * Never null after the constructor or setCities, because a null list is replaced with an empty
     * one; getCount then returns 0 instead of throwing.
     */
    private List<CitySortModel> cities = null;
    private Context context;
    /**
     * Fixed at construction from NetworkUtils.isOverseas; when true, rows show getTempName instead
     * of getName.
     */
    private boolean useTempName;//使用临时名称
    /**
     * When true, getPositionForSection scans from index 0; when false it starts at searchStart.
     */
    private boolean searchFromTop;
    private int searchStart;

    public CitySortAdapter(Context context, List<CitySortModel> cities) {
        this.context = context;
        this.cities = cities;
        if (this.cities == null) {
            this.cities = new ArrayList<CitySortModel>();
        }
        this.useTempName = NetworkUtils.isOverseas(context);
    }

    public void setCities(boolean searchFromTop, List<CitySortModel> cities) {
        this.cities = cities;

        this.searchFromTop = searchFromTop;
        if (this.cities == null) {
            this.cities = new ArrayList<CitySortModel>();
        }

        // Redraws the rows, since every header and divider depends on the new list and search
        // mode.
        notifyDataSetChanged();
    }

    /**
     * 设置搜索的起始位置
     */
    public void setSearchStart(int pos) {
        // Only read while searchFromTop is false. A row before this index can never be found as a
        // section start, so it never gets a header.
        this.searchStart = pos;
    }

    @Override
    public int getCount() {
        return this.cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        ViewHolder viewHolder = null;
        CitySortModel cityModel = this.cities.get(position);
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(
                    R.layout.item_sort, null);
            viewHolder.rootLayout = (LinearLayout) convertView.findViewById(R.id.lay_item_sort_root);
            viewHolder.title = (TextView) convertView
                    .findViewById(R.id.title);
            viewHolder.catalog = (TextView) convertView
                    .findViewById(R.id.catalog);
            viewHolder.line = convertView.findViewById(R.id.line);
            viewHolder.lineHeader = convertView.findViewById(R.id.line_header);
            viewHolder.lineBottom = convertView.findViewById(R.id.line_bottom);
            // The holder is stored as the tag so recycled rows skip the findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 根据position获取首字母作为目录catalog
        if (this.cities.get(position).isCommonCity()) {
            viewHolder.catalog.setVisibility(cityModel.isCommonCity() ? View.GONE : View.VISIBLE);
            // This call decides the visibility: among common-city rows, only the one at position 0
            // shows the common-city header.
            viewHolder.catalog.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            viewHolder.catalog.setText(context.getString(R.string.sign_lable_common_city));
        } else if (position == getPositionForSection(getSectionForPosition(position))) {
            // Reached for a row that is the first of its letter. For example, with Baoding at 3
            // and Beijing at 4, both spell heads starting with B, position 4 maps to section B,
            // the scan returns 3, and row 4 gets no header.
            viewHolder.catalog.setVisibility(View.VISIBLE);

            viewHolder.catalog.setText(cityModel.getSpellHead());
        } else {
            viewHolder.catalog.setVisibility(View.GONE);
        }

        CitySortModel mContent = this.cities.get(position);

        viewHolder.title.setText(this.useTempName ? mContent.getTempName() : mContent.getName());
        int lineHeaderVisible = viewHolder.catalog.getVisibility();
        // The header divider follows the catalog, so it is shown exactly when a header is.
        viewHolder.lineHeader.setVisibility(lineHeaderVisible);
        // Only the last row gets the bottom divider.
        if (position == getCount() - 1) {
            viewHolder.lineBottom.setVisibility(View.VISIBLE);
        } else {
            viewHolder.lineBottom.setVisibility(View.GONE);
        }

        // The in-group divider appears between rows of one group, never above the first row or
        // above a header.
        if (lineHeaderVisible != View.VISIBLE && position != 0) {
            viewHolder.line.setVisibility(View.VISIBLE);
        } else {
            viewHolder.line.setVisibility(View.GONE);
        }
        // Common-city rows hide their root layout. Every other row sets it visible, which resets a
        // recycled view.
        viewHolder.rootLayout.setVisibility(cityModel.isCommonCity() ? View.GONE : View.VISIBLE);

        return convertView;
    }

    final static class ViewHolder {
        LinearLayout rootLayout;
        TextView title;
        TextView catalog;
        View line;
        View lineHeader;
        View lineBottom;
    }

    @Override
    public Object[] getSections() {
        // No section objects are supplied; callers work with the character codes returned by the
        // two methods below.
        return null;
    }

    @Override
    public int getPositionForSection(int section) {
        // Returns the first index, from the chosen start, whose uppercased spell-head initial
        // equals the section code, or -1 if none does.
        for (int i = (this.searchFromTop ? 0 : this.searchStart); i < this.getCount(); i++) {
            char firstChar = this.cities.get(i).getSpellHead().toUpperCase()
                    .charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The section is the raw character code of the first spell-head letter, e.g. S gives 83.
        // Every city therefore needs a non-empty spell head, since charAt(0) is read here and in
        // the scan above.
        return this.cities.get(position).getSpellHead().charAt(0);
    }
}
