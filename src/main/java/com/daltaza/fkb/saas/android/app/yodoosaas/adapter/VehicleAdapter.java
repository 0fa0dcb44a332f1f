/*
 * Shows TravelBean choices as icon-and-name rows with a single selection marked through the views'
 * selected state. A boolean array parallel to the items records which row is selected and is
 * lengthened whenever items are added through setItems or either addAll. selectPosition rewrites
 * that array and refreshes the list, and getView copies the flag onto the icon and name.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.StaticData;

import java.util.Arrays;
import java.util.Collection;

public class VehicleAdapter extends ArrayAdapter<StaticData.TravelBean> {

    /**
     * One flag per item, same length as the list; Arrays.copyOf fills new slots with false, so
     * added items start unselected.
     */
    private boolean[] selected = new boolean[0];
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc(true).cacheInMemory(true).build();

    /**
     * Varargs additions are routed through setItems so the selection array grows with the list.
     */
    @Override
    public void addAll(StaticData.TravelBean... items) {
        setItems(items);
    }

    public VehicleAdapter(Context context) {
        super(context, 1);
    }

    /**
     * Selects exactly one row and clears the rest; a position at or past the end is ignored, while
     * a negative position passes the check and clears every selection.
     */
    public void selectPosition(int position) {
        int len = selected.length;
        if (position > len - 1) {
            return;
        }
        for (int i = 0; i < len; i++) {
            selected[i] = i == position;
        }
        notifyDataSetChanged();
    }

    public void setItems(StaticData.TravelBean... items) {
        if (null == items) {
            return;
        }
        // Resized before super.addAll because getCount still returns the old size here, e.g. 2
        // items plus 3 new gives an array of length 5.
        selected = Arrays.copyOf(selected, getCount() + items.length);
        super.addAll(items);
    }

    @Override
    public void addAll(Collection<? extends StaticData.TravelBean> items) {
        if (null == items) {
            return;
        }
        // Same resizing as setItems, for collection additions.
        selected = Arrays.copyOf(selected, getCount() + items.size());
        super.addAll(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VehicleViewHolder holder;
        if (null == convertView) {
            convertView = View.inflate(getContext(), R.layout.item_vehicle, null);
            holder = new VehicleViewHolder();

            holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);

            convertView.setTag(holder);
        } else {
            holder = (VehicleViewHolder) convertView.getTag();
        }
        StaticData.TravelBean item = getItem(position);
        String icon = item.getLog();
        if (TextUtils.isEmpty(icon)) {
            holder.ivIcon.setVisibility(View.GONE);
        } else {
            holder.ivIcon.setVisibility(View.VISIBLE);
        }
        // The loader is called even when the icon URL is empty, with memory and disc caching and
        // RGB_565 bitmaps.
        ImageLoader.getInstance().displayImage(icon, holder.ivIcon, displayOptions);

        holder.tvName.setText(item.getName());
        // The selected flag drives both views, so their drawables and colours can follow selected
        // state.
        boolean isSelected = selected[position];
        holder.ivIcon.setSelected(isSelected);
        holder.tvName.setSelected(isSelected);
        return convertView;
    }

    class VehicleViewHolder {
        /**
         * 图标icon
         */
        ImageView ivIcon;
        /**
         * 名称
         */
        TextView tvName;
    }
}
