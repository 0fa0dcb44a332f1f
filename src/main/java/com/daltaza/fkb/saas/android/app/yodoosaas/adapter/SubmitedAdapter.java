/*
 * Renders submitted business bills as timeline rows with category icon and name, last update time,
 * approval status text and color, and the bill's remark. The bill type is resolved to a category
 * through BillCateController, and BillStatusManager turns the approval status into a label and a
 * color. Separator lines mark the first and last rows.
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
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.BillStatusManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BillCate;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BusinessBillList;

import java.util.Date;

public class SubmitedAdapter extends ArrayAdapter<BusinessBillList>{

	public SubmitedAdapter(Context context) {
		super(context, 1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SubmitedViewHolder holder = null;
		if(convertView == null){
			convertView= View.inflate(getContext(), R.layout.item_submited,null);
			holder = new SubmitedViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.lineTop = convertView.findViewById(R.id.line_top);
			holder.lineBottom = convertView.findViewById(R.id.line_bottom);
			holder.date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.status = (TextView) convertView.findViewById(R.id.tv_status);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.type = (TextView) convertView.findViewById(R.id.tv_type);
			
			convertView.setTag(holder);
		}else{
			holder = (SubmitedViewHolder) convertView.getTag();
		}
		
		// 是否第一条，如果是，顶端小横线不显示
		holder.lineTop.setVisibility(position==0?View.GONE:View.VISIBLE);
		// 是否最后一条，如果是最后底部绘制全屏颜色
		boolean isLast = position==getCount() -1;
		holder.lineBottom.setVisibility(isLast?View.VISIBLE:View.GONE);

		BusinessBillList bill = getItem(position);
		int type = bill.getType();
		// 单据审核状态
		int status = bill.getBillApprovalStatus();
		BillStatusManager statusManager = BillStatusManager.create(getContext());		
		BillCateController cc = BillCateController.getInstance(getContext());
		// 大类的类型
		BillCate cate = cc.getById(type);
		// updateOn is epoch milliseconds, shown in the shared minute format.
		Date date = new Date(bill.getUpdateOn());
		// 时间的格式
		String time = CommonConstants.minuteFormat.format(date);
		holder.icon.setImageResource(cate.getIcon());
		holder.date.setText(time);
		holder.status.setText(statusManager.getApprovalText(status));
		holder.status.setTextColor(statusManager.getApprovalColor(status));
		holder.name.setText(cate.getName());
		holder.type.setText(bill.getRemark());
		return convertView;
	}
	
	static class SubmitedViewHolder{
		  ImageView icon;
		  View lineTop;
		  View lineBottom;
		  TextView date;
		  TextView status;
		  TextView name;
		  TextView type;
	}
	
}
