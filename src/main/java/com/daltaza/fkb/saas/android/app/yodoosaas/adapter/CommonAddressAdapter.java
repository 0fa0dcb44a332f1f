/*
 * Shows saved addresses, each with a company name and a display address, in a list owned by a
 * BaseActivity that acts as a picker. Tapping a row returns that address to the caller and closes
 * the activity. The edit button instead opens AddCommonAddressActivity for that address, but only
 * when the network is available.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.AddCommonAddressActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ServerAddress;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;

/**
 * 常用地址的适配器
 */
public class CommonAddressAdapter extends ArrayAdapter<ServerAddress> {
    /**
     * Typed as BaseActivity because the row handlers need its toast, activity-launch and result
     * methods.
     */
    private BaseActivity activity;

    static class ViewHolder {
        TextView companyName;
        TextView address;
        ImageButton editButton;
        View lineTop;
    }

    public CommonAddressAdapter(BaseActivity context) {
        super(context, 1);
        this.activity = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_common_address, null);
            viewHolder = new ViewHolder();
            viewHolder.companyName = (TextView) convertView.findViewById(R.id.tv_company_name);
            viewHolder.address = (TextView) convertView.findViewById(R.id.tv_address);
            viewHolder.editButton = (ImageButton) convertView.findViewById(R.id.ib_edit);
            viewHolder.lineTop = convertView.findViewById(R.id.line_top);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Only the first row shows the top divider.
        viewHolder.lineTop.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        final ServerAddress serverAddress = getItem(position);
        viewHolder.companyName.setText(serverAddress.getCompany());
        viewHolder.address.setText(serverAddress.getShowAddress());
        // Both listeners are set on every bind, so a recycled row always acts on its current
        // address.
        viewHolder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network, only a toast is shown and nothing opens.
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    activity.showToast(R.string.toast_net_not_available);
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("commonAddress", serverAddress);
                // Passes the address under the key commonAddress, the same key used when a row is
                // picked.
                activity.openActivityForResult(AddCommonAddressActivity.class, bundle, 65527);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ServerAddress commonAddress = getItem(position);
                Intent data = new Intent();
                data.putExtra("commonAddress", commonAddress);
                // The chosen address goes back under the commonAddress key with RESULT_OK, and
                // then the activity finishes.
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
        });
        return convertView;
    }
}
