/*
 * Shows schedules awaiting a decision as list rows with name, time range, address, promoter,
 * content, a conflict marker and participants, and lets the user confirm a schedule or mark it as
 * conflicting. getView fills a reused row through a view holder, then attaches one click listener
 * to both buttons. The listener sends the chosen status to DaltazaApi, and on success the callback
 * removes that schedule from this adapter. The context passed in must be a NoScheduleActivity,
 * because drawing the participants is handed to it.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.NoScheduleActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Schedule;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;

import java.util.Date;

public class NoScheduleAdapter extends ArrayAdapter<Schedule> {
	/**
	 * Kept as passed in so it can be cast to NoScheduleActivity when participants are drawn.
	 */
	private Context context;
	public NoScheduleAdapter(Context context) {
		super(context, 1);
		this.context = context;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NoScheduleViewHolder holder = null;
		// A null convertView means no row can be reused, so the layout is inflated and the child
		// views are looked up once and stored in the tag; later binds of that row skip
		// findViewById.
		if(convertView == null){
			convertView = View.inflate(context, R.layout.item_schedule_detail, null);
			holder = new NoScheduleViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tv_content);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.address = (TextView) convertView.findViewById(R.id.tv_address);
			holder.promoter = (TextView) convertView.findViewById(R.id.tv_promoter);
			holder.abstractText = (TextView) convertView.findViewById(R.id.tv_abstract);
			holder.timeConflict = (TextView) convertView.findViewById(R.id.tv_time_conflict);
			holder.joinPeople = (LinearLayout) convertView.findViewById(R.id.ll_join_people);
			holder.confirmButton = (Button) convertView.findViewById(R.id.btn_confirm);
			holder.conflictButton = (Button) convertView.findViewById(R.id.btn_conflict);
			
			convertView.setTag(holder);
		} else {
			holder = (NoScheduleViewHolder) convertView.getTag();
		}
		// 给控件TextView赋值
		final Schedule schedule = getItem(position);
		holder.name.setText(schedule.getName());
		// 选中以启用跑马灯滚动
		holder.time.setSelected(true);
		// Start and end are epoch milliseconds, formatted with the shared minute format and passed
		// as the two arguments of the meeting-time label.
		String startTime = CommonConstants.minuteFormat.format(new Date(schedule.getStartDate()));
		String endTime = CommonConstants.minuteFormat.format(new Date(schedule.getEndDate()));
		holder.time.setText(formatLabel(R.string.lable_meeting_time, new Object[]{startTime, endTime}));
		holder.address.setText(formatLabel(R.string.lable_address_,  new Object[]{schedule.getAddress()}));
		UserRepository ur = UserRepository.getInstance(context);
		// The promoter is looked up in the local user repository by the schedule's user id, and
		// its remark is the name shown.
		User promoter = ur.getUserByChatId(schedule.getUserId());
		holder.promoter.setText(formatLabel(R.string.lable_promoter_,  new Object[]{promoter.getRemark()}));
		holder.abstractText.setText(schedule.getContent());
		// 是否时间冲突
		boolean isConfict = schedule.isConflict();
		holder.timeConflict.setVisibility(isConfict ? View.VISIBLE : View.GONE);
		// 给子布局Linearayout赋值
		((NoScheduleActivity)context).showParticipants(holder.joinPeople, schedule.getScheduleUsers());
		// 添加事件是否有效的事件
		HttpRequest.ResponseCallback callback = new HttpRequest.ResponseCallback() {
			@Override
			public void onSuccess(Object data) {
				// The reply is cast to String but removal goes by the captured schedule object,
				// not by the reply's content.
				removeSchedule((String) data);
				// 从ArrayAdapter里面移除该日程
			}

			public void removeSchedule(String data) {
				NoScheduleAdapter.this.remove(schedule);
			}

			@Override
			public void onFailure(int status, String data) {
				
			}
		};
		// One listener serves both buttons and tells them apart by view id; only btn_confirm and
		// btn_conflict receive it, so status is always set before the request is sent.
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonConstants.ScheduleConflictStatus status = null;
				switch (v.getId()) {
				case R.id.btn_confirm:
					status = CommonConstants.ScheduleConflictStatus.CONFIRM;
					break;
				case R.id.btn_conflict:
					status = CommonConstants.ScheduleConflictStatus.CONFLICT;
					break;
				}
				// 更新事件是否有效效
				DaltazaApi.getInstance(context).confirmSchedule(status,
						schedule.getId(), callback);
			}
		};
		// Listeners are replaced on every bind, so a reused row never keeps a listener tied to its
		// previous schedule.
		holder.confirmButton.setOnClickListener(onClickListener);
		holder.conflictButton.setOnClickListener(onClickListener);
		return convertView;
	}
	
	static class NoScheduleViewHolder{
		  TextView name;
		  TextView time;
		  TextView address;
		  TextView promoter;
		  TextView abstractText;
		  TextView timeConflict;
		  LinearLayout joinPeople;
		  Button confirmButton;
		  Button conflictButton;
	}
	
	/**
	 * Resolves string resource i and fills its placeholders with the varargs through
	 * Context.getString; callers pass an explicit Object array, which Java uses as the varargs
	 * array itself.
	 */
	private String formatLabel(int i, Object... os) {
		return context.getString(i, os);
	}
}
