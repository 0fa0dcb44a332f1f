/*
 * Shows work notifications in a list whose rows are recycled through a ViewHolder. For each
 * message, the icon comes from WorkMessagePrefs by its category. The text comes from the English
 * or the default content, chosen by a locale check in NetworkUtils. The send date is written into
 * the nickname field, while the time field and unread badge are hidden.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.WorkMessagePrefs;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.RealMessage;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;

import java.util.Date;

public class MessageAdapter extends ArrayAdapter<RealMessage> {

	private BaseActivity activity;

	public MessageAdapter(BaseActivity activity) {
		super(activity, 1);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null){
			convertView = View.inflate(getContext(), R.layout.item_work_message, null);
			holder = new ViewHolder();
			// The fields map to different layout ids: lineTop holds R.id.line, lineBottom holds
			// line_top, and lineEnd holds line_bottom.
			holder.lineTop = convertView.findViewById(R.id.line);
			holder.lineBottom = convertView.findViewById(R.id.line_top);
			holder.lineEnd = convertView.findViewById(R.id.line_bottom);
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.unreadMsgNumber = convertView.findViewById(R.id.unread_msg_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// With three rows, row 0 shows line_top and hides line, rows 1 and 2 show line, and only
		// row 2 shows line_bottom.
		holder.lineTop.setVisibility(position != 0 ? View.VISIBLE : View.GONE);
		holder.lineBottom.setVisibility(position != 0 ? View.GONE : View.VISIBLE);
		holder.lineEnd.setVisibility(position != getCount() - 1 ? View.GONE : View.VISIBLE);
		RealMessage message = getItem(position);

		WorkMessagePrefs workMessagePrefs = WorkMessagePrefs.getInstance(activity);
		int category = message.getCategory();
		// The icon resource is looked up by the message's category.
		holder.avatar.setImageResource(workMessagePrefs.getMessageIcon(category));
		holder.content.setText(NetworkUtils.isEnglish(activity) ? message.getEnContent() : message.getContent());
		// The unread badge is hidden with INVISIBLE, so it still keeps its space in the row.
		holder.unreadMsgNumber.setVisibility(View.INVISIBLE);
		long sendDate = message.getSendDate();
		// The send date, in milliseconds, is formatted by minute into the nickname view, and the
		// separate time view is hidden below.
		holder.nickname.setText(CommonConstants.minuteFormat.format(new Date(sendDate)));
		holder.time.setVisibility(View.GONE);

		return convertView;
	}

	static class ViewHolder {
		View lineTop;
		View lineBottom;
		View lineEnd;
		ImageView avatar;
		TextView nickname;
		TextView time;
		TextView content;
		View unreadMsgNumber;
	}
}
