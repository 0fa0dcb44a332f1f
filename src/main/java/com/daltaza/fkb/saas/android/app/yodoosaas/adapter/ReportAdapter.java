/*
 * Renders work reports as timeline rows with a title naming the author, submit time, the period
 * reported, a category icon, the author's avatar and a read-state label. The period's format
 * depends on the report type, and the current status filter decides whether the read state is
 * visible. The current user's id is read once at construction and used to label the user's own
 * reports.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Report;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.WorkReport;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.AvatarLoader;

import java.util.Date;

public class ReportAdapter extends ArrayAdapter<WorkReport> {
	/**
	 * Current status filter; getView compares it with two specific values to decide whether the
	 * read state is shown.
	 */
	private int statusFilter = 239;
	/**
	 * Read only in the constructor, so a current user must exist when the adapter is created, and
	 * a later change of user is not picked up.
	 */
	private int currentUserId;
	private Context context;
	public ReportAdapter(Context context) {
		super(context, 1);
		this.context = context;
		currentUserId = UserRepository.getInstance(context).getCurrentUser()
				.getId();
	}
	
	/**
	 * notifyDataSetChanged redraws the visible rows so the new filter's visibility rule applies at
	 * once.
	 */
	public void setStatusFilter(int status) {
		statusFilter = status;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ReportViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_report, null);
			holder = new ReportViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.submitTime = (TextView) convertView.findViewById(R.id.tv_submit_time);
			holder.reportTime = (TextView) convertView.findViewById(R.id.tv_report_time);
			holder.cate = (TextView) convertView.findViewById(R.id.tv_cate);
			holder.status = (TextView) convertView.findViewById(R.id.tv_status);
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.lineTop = convertView.findViewById(R.id.view_line);
			holder.lineBottom = convertView.findViewById(R.id.line_bottom);

			convertView.setTag(holder);
		} else {
			holder = (ReportViewHolder) convertView.getTag();
		}
		// 是否第一条，如果是，顶端小横线不显示
		if (position == 0) {
			holder.lineTop.setVisibility(View.GONE);
		}else{
			holder.lineTop.setVisibility(View.VISIBLE);
		}
		// 是否最后一条，如果是最后底部绘制全屏颜色
		if (position == getCount() -1) {
			holder.lineBottom.setVisibility(View.VISIBLE);
		}else{
			holder.lineBottom.setVisibility(View.GONE);
		}
		WorkReport report = getItem(position);
		Report summary = report.getReport();

		int summaryType = summary.getType();
		int userId = summary.getUserId();
		// 获取用户的信息
		User user = UserRepository.getInstance(getContext()).getUserByChatId(
				userId);

		// When the report's author is the cached current user, the "me" label replaces the
		// author's remark in the title.
		final boolean isMe = currentUserId == userId;
		final CommonConstants.SummaryCategory temp = null;
		// The title is a format string chosen by report type, with one placeholder filled by the
		// author's label.
		holder.title.setText(String.format(
				temp.getTitle(getContext(), summaryType),
				isMe ? getContext().getString(R.string.lable_me)
						: user.getRemark()));
		// Creation time is epoch milliseconds shown as month, day and time.
		holder.submitTime.setText(CommonConstants.monthDayTimeFormat.format(new Date(summary
				.getCreateDate())));
		long startDate = summary.getStartDate();
		long endDate = summary.getEndDate();

		// Type 1 shows a single date, type 2 a range "start to end" that needs both dates
		// non-zero, and any other type the month of the start; a zero timestamp clears the text.
		if (summaryType == 1) {
			holder.reportTime.setText(startDate == 0 ? null : CommonConstants.dateFormat
					.format(new Date(startDate)));
		} else if (summaryType == 2) {
			if (startDate != 0 && endDate != 0) {
				holder.reportTime.setText(CommonConstants.dateFormat.format(new Date(startDate)));
				holder.reportTime.append(getContext().getString(R.string.lable_to));
				holder.reportTime.append(CommonConstants.dateFormat.format(new Date(endDate)));
			} else {
				holder.reportTime.setText(null);
			}

		} else {
			holder.reportTime.setText(startDate == 0 ? null : CommonConstants.monthFormat
					.format(new Date(startDate)));
		}

		// 更新用户头像
		AvatarLoader.loadUserAvatarByEasemobId((BaseActivity) getContext(),
				user.getEasemobId(), holder.avatar);
		// The text is cleared so the category view shows only the type's icon set as its
		// background.
		holder.cate.setText(null);

		holder.cate.setBackgroundResource(temp
				.getIconResId(summaryType));
		// 更新汇报的阅读状态
		final CommonConstants.ReadStateText readState = null;
		holder.status.setText(readState.getReadStateLabel(context, summary.getStatus()));

		// 在这两种筛选状态下隐藏阅读状态
		if (statusFilter == 287
				|| statusFilter == 303) {
			holder.status.setVisibility(View.GONE);
		} else {
			holder.status.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	static class ReportViewHolder {
		TextView title;
		// 提交时间
		TextView  submitTime;
		// 汇报时间
		TextView  reportTime;
		// 类别
		TextView  cate;
		// 阅读状态
		TextView  status;
		// 头像

		ImageView avatar;
		View lineTop;
		View lineBottom;
	}
}
