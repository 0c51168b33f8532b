/*
 * Turns recurrence rules into display text. Entry points that take a RecurrentRule first derive
 * the type with parseRecurrentTypeFromProp and write it back into the rule, then hand off to
 * per-type builders. Those builders fill string resources with the interval, weekday or month-day
 * lists, start time and end condition. The overloads taking raw fields handle only types 0 to 2,
 * and the Spannable one colors the interval and list parts. Week names come from R.array.week
 * through the ContextHolder context, located by position in ConferenceConstants.WEEK_NO.
 */
package com.sellelor.tasksdk.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.sellelor.base.local.ContextHolder;
import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.DateUtil;
import com.sellelor.base.util.NumberUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.tasksdk.R;
import com.sellelor.uc.base.common.ConferenceConstants;
import com.sellelor.tasksdk.core.entity.RecurrentRule;

/** 循环规则解析与显示文字生成 */
public class RecurrentUtil {
	private static final String TAG = "RecurrentUtil";

	/** 
	 * 获取循环规则描述
	 * @param context 上下文对象
	 * @param rule 循环规则对象
	 */
	public static String getRecurrentDesc(Context context, RecurrentRule rule) {
		// An unknown type leaves this empty string, which is returned after the warning.
		String desc = "";
		// This overwrites rule.recurrentType on the caller's object, so whatever value it held is
		// replaced by the one derived from frequency and the lists.
		rule.recurrentType = parseRecurrentTypeFromProp(rule);
		switch (rule.recurrentType) {
		case 0: // 按天
			desc = getRecurrentDailyDesc(context, rule);
			break;
		case 1: // 按周
			desc = getRecurrentWeeklyDesc(context, rule);
			break;
		case 2: // 按月按日期
			desc = getRecurrentMonthlyByDateDesc(context, rule);
			break;
		case 3: // 按月按星期
			desc = getRecurrentMonthlyByWeekDesc(context, rule);
			break;
		case 4: // 按年按日期
			desc = getRecurrentYearlyByDateDesc(context, rule);
			break;
		case 5: // 按年按星期
			desc = getRecurrentYearlyByWeekDesc(context, rule);
			break;
		default:
			LogUtil.w(TAG, "getRecurrentDesc->unknown recurrent type: %s", rule);
			break;
		}
		return desc;
	}

  /**
   * 获取简短循环描述
   * @param context 上下文对象
   * @param abbreviated 是否使用简写
   */
	public static String getRecurrentDesc(Context context, int recurrentType, int interval, int[] monthDayList,
										  String[] weekDayList, int month, int setPos, boolean abbreviated) {
		// Only types 0 to 2 produce text here; month and setPos are unused. Both abbreviated
		// branches format the same resource, and interval > 1 appends "s", e.g. interval 3 gives
		// the formatted text followed by "s".
		String desc = "";
		switch (recurrentType) {
		case 0:
			if (abbreviated) {
				if(interval > 1){
					desc = context.getString(R.string.conf_period_daily_desc_sub, interval); //每隔N天
					desc = desc + "s";
				}else{
					desc = context.getString(R.string.conf_period_daily_desc_sub, interval); //每天
				}
			} else {
				desc = context.getString(R.string.conf_period_daily_desc_sub, interval); //每隔N天
			}
			break;
		case 1:
			desc = context.getString(R.string.conf_period_weekly_desc_sub, interval, getWeekNameListString(weekDayList, '、'));
			break;
		case 2:
			desc = context.getString(R.string.conf_period_monthlybydate_desc_sub, interval, getMonthDayListString(monthDayList, '、'));
			break;
		default:
			LogUtil.w(TAG, "getRecurrentDesc->unknown recurrent recurrentType: %d", recurrentType);
			break;
		}
		return desc;
	}
	
  /**
   * 获取循环描述
   * @param context 上下文对象
   * @param rule 循环规则
   */
	public static String getRecurrentFullDesc(Context context, RecurrentRule rule) {
	  rule.recurrentType = parseRecurrentTypeFromProp(rule);
		return getRecurrentFullDesc(context, rule.recurrentType, rule.interval, rule.monthDayList,
										rule.weekDayList, rule.month, rule.setPos);
	}
	
  /**
   * 获取循环描述文字
   * @param context 上下文对象
   * @param rule 循环规则
   * @param abbreviated 是否使用简写
   */
	public static String getRecurrentDescSpannableString(Context context, RecurrentRule rule, boolean abbreviated) {
	  rule.recurrentType = parseRecurrentTypeFromProp(rule);
		// toString drops the color spans; callers that need them must use the int overload
		// directly.
		return getRecurrentDescSpannableString(context, rule.recurrentType, rule.interval, rule.monthDayList,
										rule.weekDayList, rule.month, rule.setPos, abbreviated).toString();
	}

	public static String getRecurrentFullDesc(Context context, int recurrentType, int interval, int[] monthDayList,
										  String[] weekDayList, int month, int setPos) {
		String desc = "";
		switch (recurrentType) {
		case 0:
			// The interval is passed as a String (interval+""), so the resource's placeholder
			// receives text.
			desc = context.getString(R.string.conf_period_daily_desc_1, interval+""); //每隔N天
			break;
		case 1:
			// The English joiner with "、" as separator still links the last two names with " and
			// ".
			desc = context.getString(R.string.conf_period_weekly_desc_1, interval+"", getWeekNameListStringEn(weekDayList, "、"));
			break;
		case 2:
			desc = context.getString(R.string.conf_period_monthlybydate_desc_1, interval+"", getMonthDayListString(monthDayList, '、'));
			break;
		default:
			LogUtil.w(TAG, "getRecurrentDesc->unknown recurrent recurrentType: %d", recurrentType);
			break;
		}
		return desc;
	}
	
	public static SpannableString getRecurrentDescSpannableString(Context context, int recurrentType, int interval, 
				int[] monthDayList,String[] weekDayList, int month, int setPos, boolean abbreviated) {
		// Unknown types return this empty, unstyled string.
		SpannableString ssDesc = new SpannableString("");
		switch (recurrentType) {
		case 0:
			int start = 0;
			String desc = "";
			if(abbreviated){
				if(interval > 1){
					desc = context.getString(R.string.conf_period_daily_desc_1, interval+""); 
					// String.replace changes every "day" in the formatted text, not just the
					// first. start is the first occurrence of the interval digits, e.g. interval 2
					// colors the first "2".
					desc = desc.replace("day", "days");
					start = desc.indexOf(interval+"");
				}else{
					// Abbreviated with interval 1 or less passes an empty number, and no interval
					// span is set below.
					desc = context.getString(R.string.conf_period_daily_desc_1, ""); //每天
				}
			}else{
				desc = context.getString(R.string.conf_period_daily_desc_1, interval+""); //每隔N天
				start = desc.indexOf(interval+"");
			}
			ssDesc = new SpannableString(desc);
			// Equivalent to !abbreviated || interval > 1. The span covers as many characters as
			// the interval has digits, e.g. 12 spans 2.
			if(!abbreviated || (abbreviated && interval > 1)){
				ssDesc.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.base_bg_white)), start, start + (interval+"").length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
      }
			break;
		case 1:
			String daysDesc = "";
			String listDays = "";
			int day = -1;
			int days = -1;
			// Abbreviated text uses the English joiner (", " plus " and "), while the full form
			// joins with '、'. listDays is built again with the same joiner so indexOf can find it
			// inside the formatted text.
			if(abbreviated){
				if(interval > 1){
					daysDesc = context.getString(R.string.conf_period_weekly_desc_1, interval+"", getWeekNameListStringEn(weekDayList, ", "));
					daysDesc = daysDesc.replace("week", "weeks");
					day = daysDesc.indexOf(interval+"");
					listDays = getWeekNameListStringEn(weekDayList, ", ");
					days = daysDesc.indexOf(listDays);
				}else{
					// The interval placeholder gets an empty string here, so only the list span is
					// applied.
					daysDesc = context.getString(R.string.conf_period_weekly_desc_1, "", getWeekNameListStringEn(weekDayList, ", "));
					listDays = getWeekNameListStringEn(weekDayList, ", ");
					days = daysDesc.indexOf(listDays);
				}
			}else{
				daysDesc = context.getString(R.string.conf_period_weekly_desc_1, interval+"", getWeekNameListString(weekDayList, '、'));
				day = daysDesc.indexOf(interval+"");
				listDays = getWeekNameListString(weekDayList, '、');
				days = daysDesc.indexOf(listDays);
			}
			ssDesc = new SpannableString(daysDesc);
			if(!abbreviated || (abbreviated && interval > 1)){
				ssDesc.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.base_bg_white)), day, day+(interval+"").length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
      }
			// The list span is set in every branch of this case.
			ssDesc.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.base_bg_white)), days, days+listDays.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			break;
		case 2:
			String monthDayDesc = "";
			String monthDayListDays = "";
			// day and days are declared in case 1 and stay in scope for the rest of the switch.
			// Case 1's initialisers do not run when control jumps straight here, so they must be
			// assigned again.
			day = -1;
			days = -1;
			if(abbreviated){
				if(interval > 1){
					monthDayDesc = context.getString(R.string.conf_period_monthlybydate_desc_1, interval+"", getMonthDayListStringEn(monthDayList, ", "));
					// As with "day" above, every occurrence of "month" becomes "months".
					monthDayDesc = monthDayDesc.replace("month", "months");
					day = monthDayDesc.indexOf(interval+"");
					monthDayListDays = getMonthDayListStringEn(monthDayList, ", ");
					days = monthDayDesc.indexOf(monthDayListDays);
				}else{
					monthDayDesc = context.getString(R.string.conf_period_monthlybydate_desc_1, "", getMonthDayListStringEn(monthDayList, ", "));
					monthDayListDays = getMonthDayListStringEn(monthDayList, ", ");
					days = monthDayDesc.indexOf(monthDayListDays);
				}
			}else{
				monthDayDesc = context.getString(R.string.conf_period_monthlybydate_desc_1, interval+"", getMonthDayListString(monthDayList, '、'));
				day = monthDayDesc.indexOf(interval+"");
				monthDayListDays = getMonthDayListString(monthDayList, '、');
				days = monthDayDesc.indexOf(monthDayListDays);
			}
			ssDesc = new SpannableString(monthDayDesc);
			if(!abbreviated || (abbreviated && interval > 1)){
				ssDesc.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.base_bg_white)), day, day+(interval+"").length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
      }
			ssDesc.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.base_bg_white)), days, days+monthDayListDays.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			break;
		default:
			LogUtil.w(TAG, "getRecurrentDesc->unknown recurrent recurrentType: %d", recurrentType);
			break;
		}
		return ssDesc;
	}

	/**
	 * 获取每日循环的显示文字
	 */
	public static String getRecurrentDailyDesc(Context context, RecurrentRule rule) {
		// Each per-type builder collects start time, end text and interval and passes them in the
		// order the resource's placeholders expect.
		String startTimeDesc = getRecurrentStartTimeDesc(context, rule);
		String recurrentUntilDesc = getRecurrentUntilDesc(context, rule);
		String interval = getRecurrentInterval(context, rule);
		return context.getString(R.string.conf_period_daily_desc, interval, startTimeDesc, recurrentUntilDesc);
	}

	/**
	 * 获取每周循环的显示文字
	 */
	public static String getRecurrentWeeklyDesc(Context context,
			RecurrentRule rule) {
		String startTimeDesc = getRecurrentStartTimeDesc(context, rule);
		String recurrentUntilDesc = getRecurrentUntilDesc(context, rule);
		String weeklyMaskDesc = getRecurrentWeeklyMaskDesc(context, rule);
		String interval = getRecurrentInterval(context, rule);
		return context.getString(R.string.conf_period_weekly_desc, interval, weeklyMaskDesc, startTimeDesc,
				recurrentUntilDesc);
	}

	/**
	 * 获取每月按日期循环的显示文字
	 */
	public static String getRecurrentMonthlyByDateDesc(Context context, RecurrentRule rule) {
		String startTimeDesc = getRecurrentStartTimeDesc(context, rule);
		String recurrentUntilDesc = getRecurrentUntilDesc(context, rule);

		String interval = getRecurrentInterval(context, rule);
		// Only the first month day is shown. getRecurrentDesc reaches this only when the derived
		// type is 2, which requires a non-empty monthDayList.
		return context.getString(R.string.conf_period_monthlybydate_desc, interval, rule.monthDayList[0],
				startTimeDesc, recurrentUntilDesc);
	}

	/**
	 * 获取每月按星期循环的显示文字
	 */
	public static String getRecurrentMonthlyByWeekDesc(Context context,
			RecurrentRule rule) {
		String startTimeDesc = getRecurrentStartTimeDesc(context, rule);
		String recurrentUntilDesc = getRecurrentUntilDesc(context, rule);
		String weeklyMaskDesc = getRecurrentWeeklyMaskDesc(context, rule);

		String interval = getRecurrentInterval(context, rule);
		// setPos is passed to the resource as the raw number.
		return context.getString(R.string.conf_period_monthlybyweek_desc, interval, rule.setPos,
				weeklyMaskDesc, startTimeDesc, recurrentUntilDesc);
	}

	/**
	 * 获取每年按日期循环的显示文字
	 */
	public static String getRecurrentYearlyByDateDesc(Context context,
			RecurrentRule rule) {
		String startTimeDesc = getRecurrentStartTimeDesc(context, rule);
		String recurrentUntilDesc = getRecurrentUntilDesc(context, rule);

		String interval = getRecurrentInterval(context, rule);
		return context.getString(R.string.conf_period_yearlybydate_desc, interval, rule.month,
				rule.monthDayList[0], startTimeDesc, recurrentUntilDesc);
	}

	/**
	 * 获取每年按星期循环的显示文字
	 */
	public static String getRecurrentYearlyByWeekDesc(Context context,
			RecurrentRule rule) {
		String startTimeDesc = getRecurrentStartTimeDesc(context, rule);
		String recurrentUntilDesc = getRecurrentUntilDesc(context, rule);
		String weeklyMaskDesc = getRecurrentWeeklyMaskDesc(context, rule);

		String interval = getRecurrentInterval(context, rule);
		return context.getString(R.string.conf_period_yearlybyweek_desc, interval, rule.month, rule.setPos,
				weeklyMaskDesc, startTimeDesc, recurrentUntilDesc);
	}

	/**
	 * 获取周次提示文本，以“、”分隔
	 */
	public static String getRecurrentWeeklyMaskDesc(Context context,
			RecurrentRule rule) {
		// Names are joined with '、' and the trailing separator is cut off, e.g. two weekdays give
		// "A、B".
		StringBuilder weeklyMaskDesc = new StringBuilder();
		if (TxtUtil.isEmpty(rule.weekDayList)) {
			return "";
		}
		
		for (String weekDay : rule.weekDayList) {
			weeklyMaskDesc.append(getWeekName(weekDay)).append('、');
		}
		if (weeklyMaskDesc.length() > 0) {
			weeklyMaskDesc =
			    new StringBuilder(weeklyMaskDesc.substring(0, weeklyMaskDesc.length() - 1));
		}
		return weeklyMaskDesc.toString();
	}

	/**
	 * 获取循环截止显示文字（重复次数或截止日期）
	 */
	public static String getRecurrentUntilDesc(Context context,
			RecurrentRule rule) {
		String recurrentUntilDesc = "";
		// A positive repeatCount takes precedence over repeatEndTime. When both are 0 or below,
		// the end text is empty.
		if (rule.repeatCount > 0) {
			recurrentUntilDesc = context.getString(R.string.conf_period_repeat_times_desc,
					rule.repeatCount);
		} else if (rule.repeatEndTime > 0) {
			String until = DateUtil.getYearMonthDayWeekString(context, rule.repeatEndTime,
					false, true, '/', true, false);
			recurrentUntilDesc = context.getString(R.string.conf_period_until_time_desc, until);
		}
		return recurrentUntilDesc;
	}

	/** 获取循环开始时间显示文字 */
	public static String getRecurrentStartTimeDesc(Context context,
			RecurrentRule rule) {
		return DateUtil.getYearMonthDayWeekString(context, rule.repeatStartTime, false,
				true, '/', true, true);
	}

	/**
	 * 获取循环间隔显示文字<br>
	 * 1表示默认值，不作显示
	 */
	public static String getRecurrentInterval(Context context,
			RecurrentRule rule) {
		// For example, interval 0 or 1 gives "" and 3 gives "3".
		return (rule.interval <= 1) ? "" : String.valueOf(rule.interval);
	}

	/**
	 * 获取英文周次提示文本，最后一项以" and "连接
	 */
	public static String getWeekNameListStringEn(String[] weekDayList, String sep) {
		// One item gives its name alone, two give "A and B", and three with ", " give "A, B and
		// C". The separator is skipped when i equals length-2, just before " and ".
		if(TxtUtil.isEmpty(weekDayList)){
			return "";
		}
		StringBuffer weeklyMaskDesc = new StringBuffer();
		if(weekDayList.length == 1){
			weeklyMaskDesc.append(getWeekName(weekDayList[0]));
		}else{
			for (int i = 0; i < weekDayList.length-1; i++) {
				weeklyMaskDesc.append(getWeekName(weekDayList[i]));
				if (i != weekDayList.length-2) {
					weeklyMaskDesc.append(sep);
				}
			}
			weeklyMaskDesc.append(" and ");
			weeklyMaskDesc.append(getWeekName(weekDayList[weekDayList.length-1]));
		}
		return weeklyMaskDesc.toString();
	}
	
	/**
	 * 获取周次提示文本，以sep分隔
	 */
	public static String getWeekNameListString(String[] weekDayList, char sep) {
		// Every name is followed by sep and the last sep is removed afterwards, e.g. '、' gives
		// "A、B".
		if(TxtUtil.isEmpty(weekDayList)){
			return "";
		}
		StringBuffer weeklyMaskDesc = new StringBuffer();
		for (String weekDay : weekDayList) {
			weeklyMaskDesc.append(getWeekName(weekDay)).append(sep);
		}
		if (weeklyMaskDesc.length() > 0) {
			weeklyMaskDesc =
			    new StringBuffer(weeklyMaskDesc.substring(0, weeklyMaskDesc.length() - 1));
		}
		return weeklyMaskDesc.toString();
	}

	/** 获取英文周次提示文本，最后一项以" and "连接 */
	public static String getWeekNameListStringEn(int[] weekDayList, String sep) {
		// This overload passes each int straight to getWeekName(int) as the array index.
		if(NumberUtil.isEmpty(weekDayList)){
			return "";
		}
		StringBuffer weeklyMaskDesc = new StringBuffer();
		if(weekDayList.length == 1){
			weeklyMaskDesc.append(getWeekName(weekDayList[0]));
		}else{
			for (int i = 0; i < weekDayList.length-1; i++) {
				weeklyMaskDesc.append(getWeekName(weekDayList[i]));
				if (i != weekDayList.length-2) {
					weeklyMaskDesc.append(sep);
				}
			}
			weeklyMaskDesc.append(" and ");
			weeklyMaskDesc.append(getWeekName(weekDayList[weekDayList.length-1]));
		}
		return weeklyMaskDesc.toString();
	}

	/**
	 * Linear search through WEEK_NO. No match leaves pos at -1, which yields "". Positions in
	 * WEEK_NO must line up with entries in R.array.week.
	 */
	public static String getWeekName(String weekDay) {
		int pos = -1;
		for (int k = 0; k < ConferenceConstants.WEEK_NO.length; k++) {
			if (ConferenceConstants.WEEK_NO[k].equals(weekDay)) {
				pos = k;
				break;
			}
		}
		return getWeekName(pos);
	}

	/** index为负时返回空字符串 */
	public static String getWeekName(int index) {
		// Uses the context held by ContextHolder, not a caller's context. An index past the
		// array's end throws ArrayIndexOutOfBoundsException.
		return (index >= 0) ? ContextHolder.getContext().getResources().getStringArray(R.array.week)[index] : "";
	}

	/** 获取每月日期提示文本，以sep分隔 */
	public static String getMonthDayListString(int[] monthDayList, char sep) {
		if (NumberUtil.isEmpty(monthDayList)) {
			return "";
		}
		StringBuffer monthDayNames = new StringBuffer();
		for (int i : monthDayList) {
		  // Day numbers are appended as plain digits, e.g. [1, 15] with '、' gives "1、15".
		  monthDayNames.append(i).append(sep);
		}
		if (monthDayNames.length() > 0) {
			monthDayNames =
			    new StringBuffer(monthDayNames.substring(0, monthDayNames.length() - 1));
		}
		return monthDayNames.toString();
	}
	
	/** 获取英文每月日期提示文本，最后一项以" and "连接 */
	public static String getMonthDayListStringEn(int[] monthDayList, String sep) {
		if (NumberUtil.isEmpty(monthDayList)) {
			return "";
		}
		StringBuffer monthDayNames = new StringBuffer();
		if(monthDayList.length == 1){
			monthDayNames.append(monthDayList[0]);
			// Each day number is followed by the MONTH_NO entry at that same index, e.g. [1, 15]
			// gives "1" + MONTH_NO[1] + " and 15" + MONTH_NO[15]. MONTH_NO must be longer than the
			// largest day in the list.
			monthDayNames.append(ConferenceConstants.MONTH_NO[monthDayList[0]]);
		}else{
			for (int i = 0; i < monthDayList.length-1; i++) {
				monthDayNames.append(monthDayList[i]);
				monthDayNames.append(ConferenceConstants.MONTH_NO[monthDayList[i]]);
				if (i != monthDayList.length-2) {
					monthDayNames.append(sep);
				}
			}
			monthDayNames.append(" and ");
			monthDayNames.append(monthDayList[monthDayList.length-1]).append(ConferenceConstants.MONTH_NO[monthDayList[monthDayList.length-1]]);
		}
		return monthDayNames.toString();
	}

	/**
	 * 通过循环属性获取循环类型
	 */
	public static int parseRecurrentTypeFromProp(RecurrentRule rule) {
		// Types 0 to 5 come out of here. An unknown frequency, or monthly or yearly with both lists
		// empty, falls back to 0. For monthly and yearly, monthDayList wins over weekDayList when
		// both are set.
		int type = 0;
		// equalsIgnoreCase returns false for a null frequency, so a missing frequency also gives
		// type 0.
		if ("daily".equalsIgnoreCase(rule.frequency)) {
			type = 0;
		} else if ("weekly".equalsIgnoreCase(rule.frequency)) {
			type = 1;
		} else if ("monthly".equalsIgnoreCase(rule.frequency)) {
			if (!NumberUtil.isEmpty(rule.monthDayList)) {
				type = 2;
			} else if (!TxtUtil.isEmpty(rule.weekDayList)) {
				type = 3;
			}
		} else if ("yearly".equalsIgnoreCase(rule.frequency)) {
			if (!NumberUtil.isEmpty(rule.monthDayList)) {
				type = 4;
			} else if (!TxtUtil.isEmpty(rule.weekDayList)) {
				type = 5;
			}
		}
		return type;
	}
}
