/*
 * Receives Alibaba push callbacks: most of them only log, while data messages and notification
 * taps without an action are handled. onMessage either shows the content as a toast or, for the
 * real-time update title, rebroadcasts the content inside the app's own package.
 * onNotificationClickedWithNoAction parses the extra JSON into a RealMessage, picks a target
 * activity from its category, fills a Bundle with the fields that screen reads, and starts it in a
 * new task. For categories 0 to 5, putLookExtras adds the shared bill-detail extras.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.daltaza.fkb.saas.android.app.yodoosaas.converter.InvoiceMapper;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.AdvanceRepaymentDetailActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseBillDetailActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.CashAdvanceBillDetailActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.CreateAskforleaveActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.CreateWorkOTActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.DailyExpensesApplicationDetailActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.DailyExpensesClaimDetailActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.MainActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.ScheduleDetailActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.SignApplyDetailActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.SplashActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.TravelApplicationDetailActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.activity.TravelExpensesClaimDetailActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.RealMessage;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Schedule;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;

import java.util.Map;

public class AliPushService extends MessageReceiver {
	/**
	 * Every callback in this receiver logs through here at error level under one fixed tag.
	 */
	private void log(String msg) {
		Log.e("MyMessageReceiver", msg);
	}


	@Override
	public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
		log("Receive notification, title: " + title + ", summary: " + summary + ", extraMap: " + extraMap);
	}

	@Override
	public void onMessage(Context context, CPushMessage cPushMessage) {
		log("onMessage, messageId: " + cPushMessage.getMessageId() + ", title: " + cPushMessage.getTitle() + ", content:" +
				cPushMessage.getContent());
		// Only the exact real-time update title is handled as data; any other title, null
		// included, shows the content as a short toast.
		if (!TextUtils.equals(cPushMessage.getTitle(), "实时消息数据更新")) {
			Toast.makeText(context, cPushMessage.getContent(), Toast.LENGTH_SHORT).show();
		} else {
			Intent broadcastIntent = new Intent("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
			// setPackage limits delivery to receivers inside this app, and the content string is
			// the only extra passed along.
			broadcastIntent.setPackage(context.getPackageName());
			broadcastIntent.putExtra("content", cPushMessage.getContent());
			context.sendBroadcast(broadcastIntent);
		}
	}

	@Override
	public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
		log("onNotificationOpened, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap);
	}

	/**
	 * 无动作通知点击回调
	 */
	@Override
	protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
		log("onNotificationClickedWithNoAction, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap);
		// A null or empty extraMap leaves nothing to route, so the tap does nothing beyond the log
		// line.
		if (!TextUtils.isEmpty(extraMap)) {
			try {
				RealMessage realMessage = JsonUtils.fromJson(extraMap, RealMessage.class);
				// Category picks the screen, while the message's type acts as a status: 1 selects
				// the read-only or query mode and any other value selects approval.
				int type = realMessage.getCategory();
				int status = realMessage.getType();
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// These four extras go to every target; the boolean lets the opened screen tell it
				// was launched from a push tap.
				bundle.putBoolean("ali_notice_resource", true);
				bundle.putInt("ali_notice_type", type);
				bundle.putString("id", realMessage.getIndex());
				bundle.putInt("createBy", realMessage.getSenderId());
				// When this check is false, every case except 10 to 12 opens SplashActivity
				// instead, still carrying the same bundle.
				boolean isInstalled = NetworkUtils.isPackageInstalled(context, "com.daltaza.fkb.saas.android");
				Log.e("type===", type + "");
				switch (type) {
					case 0://差旅申请
						intent.setClass(context, isInstalled ? TravelApplicationDetailActivity.class : SplashActivity.class);
						putLookExtras(realMessage,bundle);
						break;
					case 1://备用金单据
						intent.setClass(context, isInstalled ? CashAdvanceBillDetailActivity.class : SplashActivity.class);
						putLookExtras(realMessage,bundle);
						break;
					case 2://备用金还款单
						intent.setClass(context, isInstalled ? AdvanceRepaymentDetailActivity.class : SplashActivity.class);
						putLookExtras(realMessage,bundle);
						break;
					case 3://差旅报销
						intent.setClass(context, isInstalled ? TravelExpensesClaimDetailActivity.class : SplashActivity.class);
						putLookExtras(realMessage,bundle);
						break;
					case 4:
						intent.setClass(context, isInstalled ? DailyExpensesClaimDetailActivity.class : SplashActivity.class);
						putLookExtras(realMessage,bundle);
						break;
					case 5:
						intent.setClass(context, isInstalled ? DailyExpensesApplicationDetailActivity.class : SplashActivity.class);
						putLookExtras(realMessage,bundle);
						break;
					case 6://请假
						// Leave and overtime screens take the index as detail_id plus a
						// form-operation mode, not the look extras.
						bundle.putString("detail_id", realMessage.getIndex());
						bundle.putSerializable("aflStatus", status == 1 ? InvoiceMapper.FormOperation.QUERY : InvoiceMapper.FormOperation.APPROVE);
						intent.setClass(context, isInstalled ? CreateAskforleaveActivity.class : SplashActivity.class);
						break;
					case 7://加班
						bundle.putString("detail_id", realMessage.getIndex());
						bundle.putSerializable("wotStatus", status == 1 ? InvoiceMapper.OperationType.QUERY : InvoiceMapper.OperationType.APPROVE);
						intent.setClass(context, isInstalled ? CreateWorkOTActivity.class : SplashActivity.class);
						break;
					case 9: // 日程
						Schedule schedule = new Schedule();
						// Integer.valueOf throws NumberFormatException for a non-numeric index;
						// the catch below absorbs it and nothing opens.
						schedule.setId(Integer.valueOf(realMessage.getIndex()));
						schedule.setUserId(realMessage.getSenderId());
						bundle.putString("schedule", JsonUtils.toJson(schedule));
						bundle.putBoolean("userSchedule", false);
						bundle.putBoolean("fromConflict", false);
						intent.setClass(context, isInstalled ? ScheduleDetailActivity.class : SplashActivity.class);
						break;
					case 10 ://月计划
					case 11://周计划
					case 12://日志
						// Plans and logs open MainActivity whatever the install check says, with
						// filterType 287 when status is 1 and 239 otherwise.
						bundle.putInt("filterType", status == 1 ? 287 : 239);
						intent.setClass(context,MainActivity.class);
						break;
					case 14://补签
						// Category 14 gets only the four common extras; 8, 13 and any other value
						// fall to the default main screen.
						intent.setClass(context, isInstalled ? SignApplyDetailActivity.class : SplashActivity.class);
						break;
					default:
						intent.setClass(context, isInstalled ? MainActivity.class : SplashActivity.class);
						break;
				}
				// The bundle travels nested under one key. FLAG_ACTIVITY_NEW_TASK is needed
				// because the start comes from a receiver context, not an activity.
				intent.putExtra("intent_bundle", bundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} catch (Exception e) {
				// Any parse or routing failure, such as malformed JSON, is printed and the tap is
				// dropped without opening a screen.
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
		log("onNotificationReceivedInApp, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap + ", openType:" + openType + ", openActivity:" + openActivity + ", openUrl:" + openUrl);
	}

	@Override
	protected void onNotificationRemoved(Context context, String messageId) {
		log("onNotificationRemoved");
	}

	private Bundle putLookExtras(RealMessage realMessage, Bundle bundle){
		// Type 1 maps to COMMON and every other value to APPROVAL. The index is stored under both
		// msgId and uuid, and the category is repeated under type.
		bundle.putSerializable("lookType", realMessage.getType() == 1 ? BaseBillDetailActivity.LookType.COMMON : BaseBillDetailActivity.LookType.APPROVAL);
		bundle.putInt("type", realMessage.getCategory());
		bundle.putString("msgId", realMessage.getIndex());
		bundle.putString("uuid", realMessage.getIndex());
		bundle.putLong("time", realMessage.getSendDate());
		return bundle;
	}
}
