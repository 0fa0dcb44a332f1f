/*
 * Lists AMap PoiItem search results, one row per item, showing the item's snippet as the address
 * line and its toString as the name. The list passed to the constructor is read directly, and
 * getPoiItems returns that same reference. Rows reuse their views through a ViewHolder kept in the
 * view tag.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.sign.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.daltaza.fkb.saas.android.R;

import java.util.List;

/**
 * poi搜索列表adapter
 */
public class PoiSearchAdapter extends BaseAdapter {

    private List<PoiItem> poiItems;
    private Context context;

    public PoiSearchAdapter(Context context,List<PoiItem> poiItems) {
        this.poiItems = poiItems;
        this.context=context;
    }

    public List<PoiItem> getPoiItems() {
        return poiItems;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows; getPoiItem and getView still need a non-null list.
        return poiItems == null ? 0 : poiItems.size();
    }

    @Override
    public Object getItem(int pos) {
        return getPoiItem(pos);
    }

    public PoiItem getPoiItem(int pos) {
        return poiItems.get(pos);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // The inflater is fetched from the context on each call; it is only used when there is no
        // recycled row.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_sign_poi_search_, parent, false);
            viewHolder.addressText = (TextView) convertView.findViewById(R.id.tv_poi_address);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_poi_name);
            viewHolder.iconImage = (ImageView) convertView.findViewById(R.id.iv_poi_img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            // Recycled rows hide the icon with INVISIBLE, which keeps its space; freshly inflated
            // rows keep the icon visibility set in the layout.
            viewHolder.iconImage.setVisibility(View.INVISIBLE);
        }
        viewHolder.addressText.setText(poiItems.get(pos).getSnippet());
        // The name line is whatever PoiItem.toString returns.
        viewHolder.nameText.setText(poiItems.get(pos).toString());
        return convertView;
    }

    class ViewHolder {
        TextView addressText;
        TextView nameText;
        ImageView iconImage;
    }
}
