/*
 * Shows mixed search results in one list and sends a tap on each row to the matching screen. The
 * rows are section headers, chat messages, contacts, "more" rows, schedules, reports, bills,
 * expenses, travel bookings, system notices and generic work rows. getItemViewType turns each
 * SearchData.DataType into a type number. createItemView inflates the layout for that number,
 * bindItemView fills it from the item's source object and sets the dividers from the neighbouring
 * rows, and the click listener in getView switches on the same number. A system notice is first
 * fetched through DaltazaApi and then opened from noticeCallback.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.adapter;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseBillDetailActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.NoticeDetailActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.ReportDetailActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.SearchActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.SearchDetailActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.UserInfoActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.BillCateController;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.CostCateManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.TripTypeResources;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BillCate;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.BusinessBillList;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.CostCate;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.ExpensesDetail;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Notice;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Report;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Schedule;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.SearchData;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.SearchReport;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.SystemNotice;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.TravelBook;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.fragment.CostFormFragment;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.AvatarLoader;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.CaptchaStore;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ChatHelper;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ScheduleNavigator;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.SmileUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.TimeFormatter;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.TravelUtils;

import java.util.Date;

public class SearchResultAdapter extends ArrayAdapter<SearchData>{

	/**
	 * Set through setSearchText and null until then. It is only forwarded when a "more" row opens
	 * the detail search, and only if it is non-empty.
	 */
	private String searchText;

	/**
	 * Read once at construction. A report row whose user id equals this value is titled with the
	 * "me" label instead of the reporter's remark.
	 */
	private int currentUserId;

	/**
	 * Serves as the context for inflating layouts and reading resources, and as the navigator
	 * through openActivity and openActivityForResult.
	 */
	private BaseActivity activity;


	public SearchResultAdapter(BaseActivity activity) {
		// The resource id given to the superclass is never used by getView, because getView is
		// overridden and inflates its own layouts.
		super(activity, 1);
		this.activity = activity;
		// A current user must exist in UserRepository when the adapter is built. Its id decides whether
		// a report is labelled as the viewer's own.
		currentUserId = UserRepository.getInstance(activity).getCurrentUser().getId();
	}

	@Override
	public int getViewTypeCount() {
		// Must be larger than every value getItemViewType returns (0 through 10). Adding a new
		// type number means raising this count.
		return 11;
	}

	@Override
	public int getItemViewType(int position) {
		// createItemView, bindItemView and the click listener all switch on the numbers returned
		// here. Changing one mapping therefore means changing all three. Any DataType not listed
		// falls to 3, the generic work row.
		SearchData.DataType type = getItem(position).getDataType();

		switch (type) {
			case Message:
				return 1;
			case Contact:
				return 2;
			case Header:
				return 0;
			case More:
				return 4;
			case Schedule:
				return 5;
			case Report:
				return  6;
			case Bill:
				return 7;
			case Expenses:
				return 8;
			case Travel:
				return 9;
			case Notice:
				return 10;
			default:
				return 3;
		}
	}

	public void setSearchText(String text) {
		searchText = text;
	}

	/**
	 * 根据位置创建不同的view
	 */
	private View createItemView(final int position) {
		View view;

		switch (getItemViewType(position)) {
			case 0:
				view = View.inflate(activity, R.layout.view_search_header, null);
				break;
			case 1:
				view = View.inflate(activity, R.layout.item_search_message, null);
				break;
			case 2:
				view = View.inflate(activity, R.layout.item_search_contact, null);
				break;
			case 4:
				view = View.inflate(activity, R.layout.view_check_more, null);
				break;
			case 5:
				view = View.inflate(activity, R.layout.item_search_work_child, null);
				break;
			case 6:
				view = View.inflate(activity, R.layout.item_search_work_child, null);
				break;
			case 7:
				view = View.inflate(activity, R.layout.item_search_work_child, null);
				break;
			case 8:
				view = View.inflate(activity, R.layout.item_search_work_child, null);
				break;
			case 9:
				view = View.inflate(activity, R.layout.item_search_work_child, null);
				break;
			case 10:
				view = View.inflate(activity, R.layout.item_search_work_child, null);
				break;
			default:
				view = View.inflate(activity, R.layout.item_search_work, null);
				break;
		}

		return view;
	}

	/**
	 * 绑定数据
	 */
	private void bindItemView(int position, View view) {
		// Every child view is looked up up front. Views missing from the inflated layout come back
		// null, so each case below must only touch the views its own layout has.
		int viewType = getItemViewType(position);

		ImageView ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
		TextView tvNick = (TextView) view.findViewById(R.id.tv_nickname);
		TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
		TextView tvMore = (TextView) view.findViewById(R.id.tv_more);

		TextView tvTime = (TextView) view.findViewById(R.id.tv_time);
		TextView tvName = (TextView) view.findViewById(R.id.tv_name);
		TextView tvRemark = (TextView) view.findViewById(R.id.tv_remark);
		view.setBackgroundColor(Color.WHITE);

		SearchData data = getItem(position);
		Resources res = activity.getResources();

		switch (viewType){
			// Header
			case 0:
				TextView header = (TextView) view.findViewById(R.id.tv_header);
				// Header and "more" rows carry their label text as a String source.
				header.setText((String) getItem(position).getSource());
				view.findViewById(R.id.header_line_big).setVisibility(View.GONE);
				header.setBackgroundColor(res.getColor(R.color.def_background));
				break;

			case 1:
				// A message row's source is a Notice. The avatar lookup depends on whether it is a
				// group, nickname and content are parsed as HTML, and emoji in the content are
				// rendered at size 22.
				Notice contact = (Notice) data.getSource();
				String userId = contact.getUsername();
				AvatarLoader.loadAvatar(activity, userId, ivAvatar, contact.isGroup());
				tvNick.setText(Html.fromHtml(data.getNickname()));
				tvContent.setText(SmileUtils.getSmiledText(activity, Html.fromHtml(data.getContent()), 22));

				// getMsgTime is used as epoch milliseconds, because that is what the Date
				// constructor takes.
				Date contactTime = new Date(contact.getMsgTime());
				tvTime.setText(TimeFormatter.format(contactTime));
				break;

			case 2:
				User user = (User) data.getSource();
				AvatarLoader.loadUserAvatar(activity, user, ivAvatar);
				tvNick.setText(Html.fromHtml(data.getNickname()));
				break;

			case 4:
				tvMore.setText((String) getItem(position).getSource());
				break;

			case 5:
				Schedule sch = (Schedule) data.getSource();

				tvRemark.setText(null);
				tvName.setText(sch.getName());
				tvTime.setText(CommonConstants.minuteFormat.format(sch.getCreateDate()));
				ivAvatar.setImageResource(R.drawable.draw_schedule);

				break;

			case 6:
				SearchReport reportData = (SearchReport) data.getSource();
				Report report = reportData.getReport();
				int filterType = reportData.getFilterType();
				// The report type picks both the title template and the icon: 1 gives the daily
				// icon, 2 the weekly icon, and any other value the monthly icon.
				int reportType = report.getType();

				int reportUserId = report.getUserId();
				User reporter = UserRepository.getInstance(getContext()).getUser(reportUserId);

				// 是否是我提交的日报, 如果是则显示我, 否则日报显示为某某人;
				if (currentUserId == reportUserId)
					tvName.setText(String.format(CommonConstants.SummaryCategory.getTitle(getContext(), reportType), getContext().getString(R.string.lable_me)));
				else
					tvName.setText(String.format(CommonConstants.SummaryCategory.getTitle(getContext(), reportType), reporter.getRemark()));

				// Each branch below replaces this text with the report period, or clears it.
				tvTime.setText(CommonConstants.monthDayTimeFormat.format(report.getCreateDate()));

				long sTime = report.getStartDate();
				long eTime = report.getEndDate();

				// A start time of 0 means no date, so the time text is cleared rather than showing
				// a formatted zero.
				if(reportType == 1) {
					tvTime.setText(sTime == 0 ? null : CommonConstants.dateFormat.format(sTime));
					ivAvatar.setImageResource(R.drawable.btn_daily);
				}

				else if(reportType == 2) {
					// A range is shown only when both ends are non-zero, as
					// "<start><lable_to><end>". If either end is 0 the text is cleared.
					if(sTime != 0 && eTime != 0) {
						tvTime.setText(CommonConstants.dateFormat.format(sTime));
						tvTime.append(getContext().getString(R.string.lable_to));
						tvTime.append(CommonConstants.dateFormat.format(eTime));
					} else tvTime.setText(null);

					ivAvatar.setImageResource(R.drawable.btn_weekly);
				}

				else {
					tvTime.setText(sTime == 0 ? null : CommonConstants.monthFormat.format(sTime));
					ivAvatar.setImageResource(R.drawable.btn_monthly);
				}

				// The read-state label appears for every filter type except 287 and 303. For those
				// two the remark is cleared.
				if(filterType != 287 && filterType != 303)
					tvRemark.setText(CommonConstants.ReadStateText.getReadStateLabel(activity, report.getStatus()));

				else
					tvRemark.setText(null);

				break;

			case 7:
				BusinessBillList billList = (BusinessBillList) data.getSource();
				int resId = billList.getType();
				// The bill type is used as the key into BillCateController, and the category
				// supplies both the icon and the name.
				BillCate billCate = BillCateController.getInstance(getContext()).getBillCate(resId);


				Date billTime = new Date(billList.getUpdateOn());
				String timeStr = CommonConstants.minuteFormat.format(billTime);

				ivAvatar.setImageResource(billCate.getIcon());
				tvTime.setText(timeStr);
				tvName.setText(billCate.getName());
				tvRemark.setText(billList.getRemark());
				break;
			case 8:
				ExpensesDetail detail = (ExpensesDetail) data.getSource();

				// The cost category is looked up by template type and is always used for the icon.
				// Its name is used only when the detail's own template name is null or empty.
				CostCate cate = CostCateManager.create(getContext()).getCostCateById(detail.getTempType());
				String tempName = detail.getTempName();
				if(TextUtils.isEmpty(tempName))
					tempName = cate.getName();

				ivAvatar.setImageResource(cate.getDrawableTop());
				tvTime.setText(CommonConstants.minuteFormat.format(detail.getUpdateOn()));
				tvName.setText(tempName);
				tvRemark.setText(detail.getRemark());
				break;
			case 9:
				TravelBook book = (TravelBook) data.getSource();

				TripTypeResources resource = TripTypeResources.getInstance();

				// Both the small icon and the small label come from TripTypeResources, keyed by
				// the booking's tbType.
				ivAvatar.setImageResource(resource.getSmallIconRes(book.getTbType()));
				tvTime.setText(CommonConstants.minuteFormat.format(book.getStartTime()));
				tvName.setText(resource.getSmallLabelRes(book.getTbType()));
				tvRemark.setText(book.getRemark());
				break;
			case 10:
				SystemNotice notice = (SystemNotice) data.getSource();
				tvName.setText(notice.getTitle());
				ivAvatar.setImageResource(R.drawable.icon_notice);
				tvTime.setText(CommonConstants.minuteFormat.format(notice.getCreateDate()));
				tvRemark.setText(null);
				break;

			default:
				// Generic work row. Only Schedule and Report sources resolve an owner for the
				// avatar. Any other type passes a null user to AvatarLoader.loadUserAvatar.
				tvNick.setText(Html.fromHtml(data.getNickname()));
				tvContent.setText(Html.fromHtml(data.getContent()));

				SearchData.DataType dataType = data.getDataType();
				UserRepository userRepository = UserRepository.getInstance(getContext());

				User dataToUser = null;
				switch (dataType) {
					case Schedule:
						int ownerId = ((Schedule) data.getSource()).getUserId();
						dataToUser = userRepository.getUser(ownerId);
						break;

					case Report:
						ownerId = ((SearchReport) data.getSource()).getReport().getUserId();
						dataToUser = userRepository.getUser(ownerId);
						break;
				}
				AvatarLoader.loadUserAvatar(activity, dataToUser, ivAvatar);

				break;

		}

		// The gray divider is hidden on the first row of the list only.
		View line = view.findViewById(R.id.line_gray);
		if(line != null) line.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

		line = view.findViewById(R.id.line_top);
		if(line != null) line.setVisibility(View.GONE);

		line = view.findViewById(R.id.line);
		if(line != null) {
			// This cast assumes the divider sits inside a LinearLayout.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) line.getLayoutParams();

			// 如果有header则没有在分类title下的分割线
			if(position != 0 && getItem(position - 1).getDataType() == SearchData.DataType.Header)
				params.leftMargin = 0;

			else params.leftMargin = res.getDimensionPixelSize(R.dimen.search_line_margin_left);
			line.setLayoutParams(params);
		}

		line = view.findViewById(R.id.line_bottom);
		// The bottom line is shown on the last row only. For example, with 5 rows it is visible at
		// position 4.
		if(line != null) line.setVisibility(position != getCount() - 1 ? View.GONE : View.VISIBLE);
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// convertView is never reused. Each call inflates and binds a fresh view, which is why the
		// view-holder lint warning is suppressed.
		View view = createItemView(position);

		bindItemView(position, view);

		// The listener captures both position and item. It re-reads getItemViewType(position) at
		// click time, so the data must not shift between binding and the tap.
		final SearchData item = getItem(position);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (getItemViewType(position)) {
					case 1:
						startChat((Notice) item.getSource());
						break;
					case 2:
						Bundle bundle = new Bundle();
						bundle.putString("easemobId", ((User) item.getSource()).getEasemobId());
						activity.openActivity(UserInfoActivity.class, bundle);
						break;

					case 4:
						// A "more" row takes its content type from the row directly above it, so
						// it can never sit at position 0. For example, a "more" row below a Bill
						// row opens SearchDetailActivity with ContentType.Bill, and any unlisted
						// type falls back to Work.
						SearchData.DataType type = getItem(position - 1).getDataType();
						bundle = new Bundle();

						switch (type) {
							case Contact:
								bundle.putSerializable("content_type", SearchActivity.ContentType.Contact);
								break;

							case Message:
								bundle.putSerializable("content_type", SearchActivity.ContentType.Message);
								break;

							case Schedule:
								bundle.putSerializable("content_type", SearchActivity.ContentType.Schedule);
								break;

							case Report:
								bundle.putSerializable("content_type", SearchActivity.ContentType.Report);
								break;

							case Bill:
								bundle.putSerializable("content_type", SearchActivity.ContentType.Bill);
								break;

							case Expenses:
								bundle.putSerializable("content_type", SearchActivity.ContentType.Expenses);
								break;

							case Travel:
								bundle.putSerializable("content_type", SearchActivity.ContentType.Travel);
								break;
							case Notice:
								bundle.putSerializable("content_type", SearchActivity.ContentType.Notice);
								break;

							default:
								bundle.putSerializable("content_type", SearchActivity.ContentType.Work);
								break;
						}

						if (!TextUtils.isEmpty(searchText))
							bundle.putString("search_text", searchText);

						// is_detail marks the opened search as the detail view. It is started for
						// a result with request code 0.
						bundle.putBoolean("is_detail", true);

						activity.openActivityForResult(SearchDetailActivity.class, bundle, 0);
						break;

					// 点击日程
					case 5:
						Schedule sch = (Schedule) item.getSource();
						// A schedule opens at its own start date, with both boolean flags false
						// and 223 passed through unchanged.
						ScheduleNavigator.openSchedule(activity, sch, false, false, sch.getStartDate(), 223);
						break;

					// 点击日报
					case 6:
						SearchReport reportData = (SearchReport) item.getSource();
						// The whole SearchReport goes to ReportDetailActivity as JSON, with
						// filterType and reportType as separate extras, under request code 0x9f.
						String reportStr = JsonUtils.toJson(reportData);
						Report report = reportData.getReport();

						bundle = new Bundle();
						bundle.putInt("filterType", reportData.getFilterType());
						bundle.putInt("reportType", report.getType());
						bundle.putString("report", reportStr);
						activity.openActivityForResult(ReportDetailActivity.class, bundle,0x9f);
						break;
					case 7:
						BusinessBillList billList = (BusinessBillList) item.getSource();
						BillCateController controller = BillCateController.getInstance(activity);
						// A bill whose approval status is 0 opens through openBill. Any other
						// status opens the detail view in COMMON look type.
						if (billList.getBillApprovalStatus() == 0) {
							controller.openBill(activity,billList);
						} else {
							controller.openBillDetail(activity,billList, BaseBillDetailActivity.LookType.COMMON);
						}

						break;
					case 8:
						ExpensesDetail detail = (ExpensesDetail) item.getSource();

						// An expense opens in LOOK edit mode, identified by its id and template
						// type.
						CaptchaStore.openCreateCost(activity, detail.getId(), detail.getTempType(), CostFormFragment.EditMode.LOOK, null);
						break;
					case 9:
						TravelBook book = (TravelBook) item.getSource();

						int tbType = book.getTbType();
						String bookId = book.getId();
						int status = book.getStatus();

						TravelUtils.openBookingActivity(activity, tbType, bookId, status);
						break;
					case 10:
						// just for that read state read
						SystemNotice notice = (SystemNotice) item.getSource();
						// The status is set on the local object before the request and is not
						// reverted. If the request fails, onFailure does nothing and no page opens.
						notice.setStatus(1);
						DaltazaApi.getInstance(activity).getNotice(notice.getId(), noticeCallback);
						break;
					default:
						// Generic rows repeat the schedule and report navigation of types 5 and 6.
						// Any other data type does nothing when tapped.
						SearchData.DataType dataType = item.getDataType();

						switch (dataType) {
							case Schedule:
								Schedule schedule = (Schedule) item.getSource();
								ScheduleNavigator.openSchedule(activity, schedule, false, false, schedule.getStartDate(), 223);
								break;

							case Report:
								SearchReport searchReport = (SearchReport) item.getSource();
								String reportJson = JsonUtils.toJson(searchReport);
								Report dataReport = searchReport.getReport();

								bundle = new Bundle();
								bundle.putInt("filterType", searchReport.getFilterType());
								bundle.putInt("reportType", dataReport.getType());
								bundle.putString("report", reportJson);
								activity.openActivityForResult(ReportDetailActivity.class, bundle, 0x9f);
								break;
							default:
								break;
						}
						break;
				}
			}
		});
		return view;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reads the conversation's last message to decide the target. If it carries a schedule, that
	 * schedule opens instead of a chat. If the username is the current user's, only a toast is
	 * shown. Otherwise a chat starts on a background thread, as a group chat or a single chat
	 * according to isGroup.
	 */
	private void startChat(Notice message) {
		String username = message.getUsername();

		//获得消息属性
		EMMessage lastMsg = message.getConversation().getLastMessage();
		boolean isSchedule = lastMsg.getBooleanAttribute("isSchedule", false);
		String scheduleStr = lastMsg.getStringAttribute("schedule", null);

		if (isSchedule && !TextUtils.isEmpty(scheduleStr)) {
			Schedule sc = JsonUtils.fromJson(scheduleStr, Schedule.class);
			// The schedule opens at the message time, moved one day later when its reminder code
			// is ONE_DAY. For example, a message at T with a one-day warning opens at T +
			// 86,400,000 ms.
			long startTime = lastMsg.getMsgTime();

			if(sc.getWarn() == CommonConstants.RemindInterval.ONE_DAY.getCode())
				startTime += 86400000;

			ScheduleNavigator.openSchedule(activity, sc, false, false, startTime, 223);
		} else if(username.equals(UserRepository.getInstance(activity).getCurrentUserName()))
            activity.showToast(activity.getString(R.string.Cant_chat_with_yourself));
		else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (message.isGroup()) {
						ChatHelper.startChat(activity, username, EMMessage.ChatType.GroupChat);
					} else {
						ChatHelper.startChat(activity, username, EMMessage.ChatType.Chat);
					}
				}
			}).start();
		}
	}



	/**
	 * Receives the notice fetched for a type 10 tap. The page opens with the server's copy, not
	 * the local object whose status was set before the request.
	 */
	private HttpRequest.ResponseCallback<SystemNotice> noticeCallback = new HttpRequest.ResponseCallback<SystemNotice>() {
		@Override
		public void onSuccess(SystemNotice response) {
			openNotice(response);
		}

		@Override
		public void onFailure(int errorCode, String message) {

		}

		private void openNotice(SystemNotice notice) {
			Bundle bundle = new Bundle();
			// The notice goes to NoticeDetailActivity as a Serializable extra under the key
			// "notice".
			bundle.putSerializable("notice",notice);
			activity.openActivity(NoticeDetailActivity.class,bundle);
		}
	};
}
