/*
 * Checks today's locally grouped schedules and shows a system-level reminder dialog for each one
 * whose remind time has come. onStartCommand either runs the check on a new thread when there is
 * no chat user or no network, or first asks the server for the month's schedules; success and
 * failure both end in checkSchedules. Due schedules go through a main-thread Handler to
 * showReminder, which marks them reminded, shows the dialog and, when logged in, stores a matching
 * chat message.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.service;

import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.HttpRequest;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.DaltazaApi;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.ChatSdkHelper;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.ScheduleReminderManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.CommonConstants;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Schedule;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.User;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ScheduleNavigator;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.VersionUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.IOSDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class ScheduleNotifyService extends Service implements HttpRequest.HttpCallback {

	private ScheduleReminderManager scheduleController;
	/**
	 * Open dialogs keyed by Schedule, so duplicate detection depends on how Schedule compares;
	 * entries are added after show and removed on dismiss.
	 */
	private Map<Schedule, IOSDialog> shownDialogs = new HashMap<>();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Bound to the main looper because checkSchedules may run on a worker thread while dialogs
	 * must be created on the UI thread; it also keeps shownDialogs on one thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Schedule schedule = (Schedule) msg.obj;
			showReminder(schedule);
			return false;
		}
	});

	@Override
	public void onSuccess(Object data) {
		loadSchedules((List<Schedule>)data);
	}

	@Override public void onCreate() {
		super.onCreate();
		debugLog("onCreate");
	}

	@Override public int onStartCommand(Intent intent, int flags, int startId) {
		debugLog("----------------------------------onStartCommand----------------------------------");
		// checkSchedules returns at once without a current user, so this thread does real work
		// only when a user exists but the network is down.
		if (!ChatSdkHelper.getInstance().hasCurrentUser() || !NetworkUtils.isNetworkAvailable(this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					checkSchedules();
				}
			}).start();
			return super.onStartCommand(intent, Service.START_STICKY, startId);
		}
		scheduleController = ScheduleReminderManager.getInstance(getApplicationContext());
		// The yyyyMM pattern gives a six-digit year-and-month key, the period requested from the
		// server.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM", Locale.getDefault());
		String yearMonth = sdf.format(System.currentTimeMillis());
		boolean isGetScheduleFromServer = false;
		if (intent != null) {
			// With no neetGetSchedule extra, or a null intent after a sticky restart, the server
			// is skipped and the local check runs directly.
			isGetScheduleFromServer = intent.getBooleanExtra("neetGetSchedule", false);
		}
		debugLog("isGetScheduleFromServer:" + isGetScheduleFromServer);
		if (isGetScheduleFromServer) {
			DaltazaApi.getInstance(getApplicationContext()).getRemindSchedules(yearMonth, this);
		} else {
			loadSchedules(null);
		}
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}

	@Override public void onDestroy() {
		super.onDestroy();
		debugLog("onDestroy");
		scheduleController = null;
	}

	@Override public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		debugLog("onTaskRemoved");
		scheduleController = null;
	}

	public void loadSchedules(List<Schedule> schedules) {
		// The check reads schedules through the reminder manager, not this argument, so a server
		// result and a failure lead to the same check.
		checkSchedules();
	}

	@Override
	public void onFailure(int responseCode, String responseMessage) {
		loadSchedules(null);
	}

	public static void debugLog(Object msg) {
		if (CommonConstants.debugLogging && msg != null) {
			Log.d(ScheduleNotifyService.class.getSimpleName(), msg.toString());
		}
	}

	private void showReminder(final Schedule schedule) {
		// A schedule whose dialog is still open is ignored, so repeated checks in the same due
		// period do not stack dialogs.
		if (shownDialogs.containsKey(schedule)) {
			return;
		}

		// Marked reminded before showing, so later checks skip it through isReminded even after
		// the dialog closes.
		ScheduleReminderManager.getInstance(getApplicationContext()).markReminded(schedule);

		final IOSDialog dialog = new IOSDialog(getApplicationContext(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		dialog.setPositiveButton(R.string.btn_go_look, new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				long time = new Date().getTime();
				if (schedule.getWarn() == CommonConstants.RemindInterval.ONE_DAY.getCode()) {
					// For a one-day reminder the target time moves ahead by 86,400,000 ms, one
					// day, before the schedule opens.
					time = time + 1000 * 60 * 60 * 24;
				}
				ScheduleNavigator.openSchedule(getApplicationContext(), schedule, time);
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override public void onDismiss(DialogInterface dialog) {
				shownDialogs.remove(schedule);
			}
		});
		int warn = schedule.getWarn();
		String title = schedule.getName();
		String[] scheduleNotifies = getApplicationContext().getResources().getStringArray(R.array.schedule_notifies);

		String warnText = "";
		// Interval codes map to array indexes 0 to 5 in the order five minutes, ten minutes, half
		// hour, one hour, two hours, one day; any other code reuses index 0.
		if (warn == CommonConstants.RemindInterval.FIVE_MINUTES.getCode()) {
			warnText = scheduleNotifies[0];
		} else if (warn == CommonConstants.RemindInterval.TEN_MINUTES.getCode()) {
			warnText = scheduleNotifies[1];
		} else if (warn == CommonConstants.RemindInterval.HALF_HOUR.getCode()) {
			warnText = scheduleNotifies[2];
		} else if (warn == CommonConstants.RemindInterval.ONE_HOUR.getCode()) {
			warnText = scheduleNotifies[3];
		} else if (warn == CommonConstants.RemindInterval.TWO_HOUR.getCode()) {
			warnText = scheduleNotifies[4];
		} else if (warn == CommonConstants.RemindInterval.ONE_DAY.getCode()) {
			warnText = scheduleNotifies[5];
		} else {
			warnText = scheduleNotifies[0];
		}

		String message = getApplicationContext().getString(R.string.lable_schedule_notify_prompt,title, warnText);
		dialog.setMessage(message);
		dialog.setNegativeButton(R.string.btn_i_know, null);
		Window window = dialog.getWindow();
		// The dialog is built on the application context, so it needs a system window type:
		// TYPE_SYSTEM_ALERT below Android O and TYPE_TOAST from O on.
		if(!VersionUtils.isAndroidOOrLater()){
			window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}else{
			window.setType(WindowManager.LayoutParams.TYPE_TOAST);
		}
		dialog.show();
		if(ChatSdkHelper.getInstance().isLoggedIn()){
			int userId = schedule.getUserId();
			UserRepository userRepository = UserRepository.getInstance(getApplicationContext());
			final User user = userRepository.getUserByChatId(userId);
			String to = userRepository.getCurrentUserName();
			// from is the chat id of the schedule's owner and to is the current user, so the saved
			// message reads as received from the owner.
			String from = user.getEasemobId();
			sendReminderMessage(schedule, message, from, to);
		}
		shownDialogs.put(schedule, dialog);
	}

	private void sendReminderMessage(Schedule schedule, String content, String from, String to) {
		// A received-type message with a random UUID is saved through the chat manager rather than
		// sent; its attributes carry the schedule as JSON.
		EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		message.setChatType(EMMessage.ChatType.Chat);
		message.setFrom(from);
		message.setTo(to);
		message.setAttribute("isSchedule", true);
		message.setAttribute("schedule", JsonUtils.toJson(schedule));
		message.setMsgId(UUID.randomUUID().toString());
		TextMessageBody body = new TextMessageBody(content);
		message.addBody(body);
		EMChatManager.getInstance().saveMessage(message);
		// This in-app broadcast carries no content extra, only the action.
		Intent broadcastIntent = new Intent("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
		broadcastIntent.setPackage(getApplicationContext().getPackageName());
		getApplicationContext().sendBroadcast(broadcastIntent);
	}

	/**
	 * Synchronized because it can run on threads started by onStartCommand as well as from
	 * loadSchedules, so two checks never interleave.
	 */
	private synchronized void checkSchedules() {
		if (!ChatSdkHelper.getInstance().hasCurrentUser()) {
			return;
		}

		if (scheduleController == null) {
			scheduleController = ScheduleReminderManager.getInstance(getApplicationContext());
		}
		Date current = new Date();
		String currentDate  = scheduleController.formatDate(current);
		debugLog("现在时间-->" + currentDate);
		Map<String, List<Schedule>> schedules = scheduleController.groupSchedulesByDate();
		List<Schedule> list = schedules.get(currentDate);
		debugLog("缓存的本地日程是否为空：" + (list == null));
		if (list == null) {
			return;
		}
		for (Schedule schedule : list) {
			int index = schedule.getIndex();
			int warnInterval = schedule.getWarn();
			debugLog("index-->" + index);
			// Only schedules with index 0, not yet reminded and with an interval other than NONE
			// go on.
			if (index != 0 || scheduleController.isReminded(schedule) || warnInterval == CommonConstants.RemindInterval.NONE.getCode()) {
				continue;
			}
			long remindTime = scheduleController.computeRemindTime(schedule);
			String day = scheduleController.formatMillis(remindTime);

			// A schedule is due when its remind time, formatted by the manager, equals the
			// formatted current time.
			if (currentDate.equals(day)) {
				debugLog("日程时间到了------>" + currentDate);
				Message msg = new Message();
				msg.obj = schedule;
				handler.sendMessage(msg);
			}
			debugLog(day + "<-->" + currentDate);
		}
	}
}
