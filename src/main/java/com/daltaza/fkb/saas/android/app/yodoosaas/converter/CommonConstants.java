/*
 * Gathers app-wide constants and small lookups: registration URLs built on ApiBase.baseUrl,
 * resource-backed labels for roles, summary categories and read states, error texts pushed into
 * BaseConfig.ErrorMessages, shared date and money formats, and enums that pair schedule and
 * platform options with integer codes. The only mutable data are static fields, such as
 * debugLogging and the ScheduleCache members, and every caller shares them. Lookups that return
 * text take a Context and read its resources on each call.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.converter;

import android.content.Context;
import android.util.SparseArray;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.base.BaseConfig;
import com.daltaza.fkb.saas.android.app.yodoosaas.api.ApiBase;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Schedule;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CommonConstants {
	/**
	 * Process-wide switch shared by all callers; it is false until some code assigns it.
	 */
	public static boolean debugLogging;

	/**
	 * The text comes from the Context's current resources, so it follows the locale that is active
	 * when the call is made.
	 */
	private static String getResourceString(Context context, int resId) {
		return context.getResources().getString(resId);
	}

	public interface RegisterUrls {
		/**
		 * Each URL is ApiBase.baseUrl plus a fixed path, computed when this interface is
		 * initialized.
		 */
		public static final String tokenUrl = ApiBase.baseUrl + "/token";
		public static final String checkMobilesUrl = ApiBase.baseUrl + "/registers/checkMobiles";
		public static final String usersUrl = ApiBase.baseUrl + "/registers/users";
		public static final String updatePasswordUrl = ApiBase.baseUrl + "registers/updatePassword";
		public static final String registerOrganisationUrl = ApiBase.baseUrl + "/registers/registOrganisation";
		public static final String userRegisterOrganisationUrl = ApiBase.baseUrl + "/registers/userRegistOrganisation";
	}
	
	public static final class RoleLabels{
		public static final SparseArray<String> roleLabels = new SparseArray<String>();
		
		/**
		 * Role 1 maps to the admin string and role 2 to the super manager string; any other value,
		 * such as 0 or 7, keeps the personnel label set before the switch.
		 */
		public static String getRoleLabel(Context context, int role){
			int resourceId = R.string.label_personnel;
			switch(role){
			case 1:
				resourceId = R.string.sign_admin;
				break;
			case 2:
				resourceId = R.string.label_supper_manager;
				break;
			default:
				break;
			}
			
			return context.getResources().getString(resourceId);
		}
	}

	public static final class ErrorMessages {
		/**
		 * Stores texts for codes 90001, 200, 500 and 502. The first three are read from resources,
		 * so the stored texts stay in the language active at this call and follow a locale change
		 * only if this runs again.
		 */
		public static void registerErrorMessages(Context context) {
			BaseConfig.ErrorMessages.put(90001, getResourceString(context, R.string.connect_conflict));
			BaseConfig.ErrorMessages.put(200, getResourceString(context, R.string.label_success));
			BaseConfig.ErrorMessages.put(500, getResourceString(context, R.string.label_sys_error));
			BaseConfig.ErrorMessages.put(502, "");
		}
	}


	public static class SummaryCategory{
		public static final int[] iconCodes = new int[] {63, 31, 79, 47, 95, 239, 111, 191, 223, 15};
		/**
		 * Only 1 and 2 select daily and weekly; every other category, such as 0 or 3, gets the
		 * monthly title. getIconResId below makes the same three-way choice.
		 */
		public static String getTitle(Context context, int category){
			return context.getString((category == 1 ? R.string.title_so_daily : category == 2 ? R.string.title_so_weekly : R.string.title_so_monthly));
		}
		public static int getIconResId(int category) {
			return (category == 1 ? R.drawable.draw_cate_daily : category == 2 ? R.drawable.draw_cate_weekly : R.drawable.draw_cate_monthly);
		}
	}

	public enum SaasPlatform{
		SAASFKB(0),
		NEUCLOUD(1),
		RICH(2),
		OTHER(3);

		/**
		 * For all four platforms the code equals the ordinal; getCode is the value to exchange.
		 */
		private int code;

		SaasPlatform(int code){
			this.code = code;
		}

		public int getCode(){
			return code;
		}
	}

	public static class ReadStateText {
		/**
		 * Only states other than 0 and 1 get the resource label; 0 and 1 both return the same
		 * fixed text.
		 */
		public static String getReadStateLabel(Context context, int readState) {
			switch (readState) {
				case 0:
					return "";
				case 1:
					return "";
				default:
					return context.getResources().getString(R.string.lable_readed);
			}
		}
	}

	public static class ScheduleCache {
		/**
		 * currentKey and loading are plain shared statics. The two maps are ConcurrentHashMaps,
		 * which reject null keys and values, so a null key or null schedule map cannot be stored
		 * in them.
		 */
		public static String currentKey;
		public static boolean loading;
		public static final Map<String, Map<String, List<Schedule>>>
				schedulesByDate = new ConcurrentHashMap<>(),
				pendingSchedules = new ConcurrentHashMap<>();
	}

	/**
	 * Each formatter is one shared instance whose locale is read when the class loads.
	 * SimpleDateFormat keeps internal state and is not synchronized, so using one instance from
	 * several threads at once needs outside locking.
	 */
	public static final SimpleDateFormat fullDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	public static final SimpleDateFormat chineseDateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());

	public static final SimpleDateFormat minuteFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

	public static final SimpleDateFormat shortMinuteFormat = new SimpleDateFormat("yy-MM-dd HH:mm", Locale.getDefault());
	
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	
	public static final SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
	
	public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
	
	public static final SimpleDateFormat monthDayTimeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
	
	public static final SimpleDateFormat yearMonthFormat = new SimpleDateFormat("yyyyMM", Locale.getDefault());
	
	public static final SimpleDateFormat slashDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());

	/**
	 * Index 0 is "Jan", so the zero-based Calendar.MONTH value can index this array directly.
	 */
	public static final String[] monthNames = new String[] { "Jan", "Feb",
			"Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };

	/**
	 * Groups thousands and always shows two decimals, using DecimalFormat's default half-even
	 * rounding: 1234.5 prints as 1,234.50 and 0.5 as 0.50.
	 */
	public static final DecimalFormat moneyFormat = new DecimalFormat("#,##0.00");

	/**
	 * The codes equal the ordinals, running from NONE at 0 to ONE_DAY at 6.
	 */
	public enum RemindInterval {
		NONE(0),
		FIVE_MINUTES(1),
		TEN_MINUTES(2),
		HALF_HOUR(3),
		ONE_HOUR(4),
		TWO_HOUR(5),
		ONE_DAY(6);
		private int code;
		RemindInterval(int code){
			this.code = code;
		}
		public int getCode() { return code; }
	}

	public enum AllDayFlag { //是否全天
		NOT_ALL_DAY(0),
		ALL_DAY(1);
		private int code;
		AllDayFlag(int code){
			this.code = code;
		}
		public int getCode(){
			return code;
		}
	}

	public enum RepeatFlag {
		NOT_REPEAT(0),
		REPEAT(1);
		private int code;
		RepeatFlag(int code){ this.code = code; }
		public int getCode(){
			return code;
		}
	}

	public enum RepeatUnit{
		A_DAY(1),
		A_WEEK(2),
		A_MONTH(3),
		A_YEAR(4);
		private int code;
		RepeatUnit(int code){
			this.code = code;
		}
		public int getCode(){
			return code;
		}
	}

	/**
	 * Codes start at 1, so NEVER has code 1 but ordinal 0; store and send getCode, not ordinal().
	 */
	public enum EndRule{
		NEVER(1),
		COUNT(2),
		DATE(3);
		private int code;
		EndRule(int code){
			this.code = code;
		}
		public int getCode(){
			return code;
		}
	}

	public enum VisibilityScope {
		NOT_PUBLIC(0),
		ALL_WORKMATES(1),
		ASSIGNER(2);
		private int code;
		VisibilityScope(int code) {
			this.code = code;
		}
		public int getCode() {
			return code;
		}
	}

	public enum ScheduleConflictStatus {
		CONFIRM(1),
		CONFLICT(2);
		private int code;
		ScheduleConflictStatus(int code) {
			this.code = code;
		}
		public int getCode() {
			return code;
		}
	}

}
