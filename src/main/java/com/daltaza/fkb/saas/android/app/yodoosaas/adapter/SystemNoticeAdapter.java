/*
 * Shows system notices as rows of title, optional sender and time, and an unread marker. getView
 * reuses row views but resets the divider indent and bottom line from the row's position on every
 * bind, so a recycled row never keeps another position's layout.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.SystemNotice;

import java.util.Date;

/**
 * 系统公告Adapter
 */
public class SystemNoticeAdapter extends ArrayAdapter<SystemNotice> {

	/**
	 * Left indent in pixels, taken from a dimension resource, of the divider on every row but the
	 * first.
	 */
	private int lineMargin;//分割线边距

	public SystemNoticeAdapter(BaseActivity activity) {
		super(activity, -1);
		lineMargin = activity.getResources().getDimensionPixelSize(R.dimen.notice_item_line_margin);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_notice, null);
			holder = new ViewHolder();
			holder.viewLine = convertView.findViewById(R.id.view_line);
			holder.lineBottom = convertView.findViewById(R.id.line_bottom);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.ownerTime = (TextView) convertView.findViewById(R.id.tv_owner_time);
			holder.status = (TextView) convertView.findViewById(R.id.tv_status);
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.statusIcon = (ImageView) convertView.findViewById(R.id.iv_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams) holder.viewLine.getLayoutParams();
		// The first row's divider runs full width; later rows are indented by lineMargin.
		if (position == 0) {
			lineParams.leftMargin = 0;
		} else {
			lineParams.leftMargin = lineMargin;

		}
		holder.viewLine.setLayoutParams(lineParams);

		boolean isLast = (position == getCount() - 1);
		// The bottom line shows only under the last row.
		holder.lineBottom.setVisibility(isLast ? View.VISIBLE : View.GONE);

		SystemNotice item = getItem(position);
		String title = item.getTitle();
		int status = item.getStatus();
		holder.title.setText(title);
		holder.avatar.setImageResource(R.drawable.icon_notice);
		String username = item.getUsername();
		// Builds "name time", or just the time when the username is null or empty.
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(username)) {
			sb.append(username);
			sb.append(" ");
		}
		// createDate is taken as epoch milliseconds and formatted with the shared minute format.
		Date date = new Date(item.getCreateDate());
		sb.append(CommonConstants.minuteFormat.format(date));
		holder.ownerTime.setText(sb.toString());

		// Status 1 means read; any other value shows the unread icon.
		boolean isRead = status == 1;
		holder.statusIcon.setVisibility(isRead ? View.GONE : View.VISIBLE);

		return convertView;
	}

	static class ViewHolder {
		View viewLine;
		View lineBottom;
		TextView title;
		TextView ownerTime;
		TextView status;
		ImageView avatar;
		ImageView statusIcon;
	}
}
