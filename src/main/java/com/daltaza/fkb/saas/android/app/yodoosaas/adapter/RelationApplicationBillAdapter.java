/*
 * Renders related application bills as list rows showing an icon, the last update time, the type
 * name and the remark. getView reuses rows through RelationBillViewHolder, so child views are
 * looked up only when a row is first inflated.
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
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.RelationBaseApplicationBill;

import java.util.Date;

public class RelationApplicationBillAdapter extends ArrayAdapter<RelationBaseApplicationBill>{

	public RelationApplicationBillAdapter(Context context) {
		super(context, 1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelationBillViewHolder holder = null;
		// Inflation and lookups happen only for a new row; a reused row gets its holder back from
		// the tag.
		if(convertView == null){
			convertView= View.inflate(getContext(), R.layout.item_cash_bill,null);
			holder = new RelationBillViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.type = (TextView) convertView.findViewById(R.id.tv_type);
			
			convertView.setTag(holder);
		}else{
			holder = (RelationBillViewHolder) convertView.getTag();
		}
		RelationBaseApplicationBill bill = getItem(position);
		// The bill's icon value is used directly as a drawable resource id.
		holder.icon.setImageResource(bill.getIcon());
		// updatedOn is epoch milliseconds, shown in the shared minute format.
		holder.time.setText(CommonConstants.minuteFormat.format(new Date(bill.getUpdatedOn())));
		holder.name.setText(bill.getTypeName());
		holder.type.setText(bill.getRemark());
		return convertView;
	}
	static class RelationBillViewHolder{
		  ImageView icon;
		  TextView time;
		  TextView name;
		  TextView type;
	}
}
