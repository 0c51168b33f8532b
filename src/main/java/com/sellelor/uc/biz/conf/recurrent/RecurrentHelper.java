/*
 * Turns a recurrence rule into display text, and converts its week-day and month-day fields
 * between delimited strings, code lists, index lists and localized names. The description builders
 * dispatch on recurrentType from 0 to 5: 0 daily, 1 weekly, 2 monthly by date, 3 monthly by week,
 * 4 yearly by date and 5 yearly by week. Only the full-sentence path handles all six types; the
 * short, full and spannable variants handle 0 to 2 and give empty text otherwise. Week days travel
 * as codes matched against ConferenceConstants.WEEK_NO, and the matching index selects a name from
 * the week string array. All methods are static and keep no state; templates come from the passed
 * Context, while week names are read through the application instance.
 */
package com.sellelor.uc.biz.conf.recurrent;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.common.ConferenceConstants;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.VerifyUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class RecurrentHelper {
    private static final String TAG = "RecurrentHelper";

    /**
     * 根据周期配置属性获取周期描述
     * @return 周期描述字符串
     */
    public static String getRecurrentDesc(Context mContext, RecurrentConfProperty recurrentConf) {
        String desc = "";
        // Types 0 to 5 each pick a builder whose sentence includes the start date and the end
        // clause; any other value is logged and the empty string is returned.
        switch (recurrentConf.recurrentType) {
            case 0:
                desc = getRecurrentDailyDesc(mContext, recurrentConf); // 连续型
                break;
            case 1:
                desc = getRecurrentWeeklyDesc(mContext, recurrentConf); // 按周
                break;
            case 2:
                desc = getRecurrentMonthlyByDateDesc(mContext, recurrentConf); // 按月，每月哪一天
                break;
            case 3:
                desc = getRecurrentMonthlyByWeekDesc(mContext, recurrentConf); // 按月，每个月哪一周（哪周的哪一天）
                break;
            case 4:
                desc = getRecurrentYearlyByDateDesc(mContext, recurrentConf); // 按年，几月第几天
                break;
            case 5:
                desc = getRecurrentYearlyByWeekDesc(mContext, recurrentConf); // 按年，哪个月的哪一周（哪周的哪一天）
                break;
            default:
                LogUtil.w(TAG, "getRecurrentDesc->unknown recurrent recurrentType: %d", recurrentConf.recurrentType);
                break;
        }
        return desc;
    }

    /**
     * 根据周期配置属性获取周期描述
     * @return 周期描述字符串
     */
    public static String getRecurrentDesc(Context mContext, int recurrentType, int interval, List<Integer> monthDayList,
            List<String> weekDayList, int month, int setPos, boolean isChconf) {
        String desc = "";
        // Short form without start or end dates that handles types 0 to 2 only, so monthly-by-week
        // and yearly types yield the empty string. month and setPos are accepted but not read.
        switch (recurrentType) {
            case 0:
                // 重复频率为1-等效日
                if (isChconf) {
                    // In add-conference mode an interval above 1 appends a plural "s" to the whole
                    // formatted daily phrase, so interval 2 gives the template text plus "s".
                    // Every other case formats the same template unchanged.
                    if (interval > 1) {
                        desc = mContext.getString(R.string.conf_period_daily_desc_sub, interval) + "s";
                    } else {
                        desc = mContext.getString(R.string.conf_period_daily_desc_sub, interval);
                    }
                } else {
                    desc = mContext.getString(R.string.conf_period_daily_desc_sub, interval);
                }
                break;
            case 1: // 按周
                desc = mContext.getString(R.string.conf_period_weekly_desc_sub,
                        interval, getWeekNameListString(weekDayList));
                break;
            case 2: // 按月，每月哪一天
                desc = mContext.getString(R.string.conf_period_monthlybydate_desc_sub,
                        interval, getMonthDayListString(monthDayList, '、'));
                break;
            default:
                LogUtil.w(TAG, "getRecurrentDesc->unknown recurrent recurrentType: %d", recurrentType);
                break;
        }
        return desc;
    }
    /**
     * 根据周期配置属性获取周期描述
     * @return 周期描述字符串
     */
    public static String getRecurrentFullDesc(Context mContext,  RecurrentConfProperty recurrentConf) {
        // Unpacks the property and delegates; repeat start, end and count are not part of this
        // form.
        return getRecurrentFullDesc(mContext,
                recurrentConf.recurrentType, recurrentConf.interval, recurrentConf.monthDayList,
                recurrentConf.weekDayList , recurrentConf.month , recurrentConf.setPos);
    }

    public static String getRecurrentDescSpannableString(Context mContext, RecurrentConfProperty mConf,
                                                          boolean isChconf){

       // toString on the SpannableString returns only its characters, so the colour spans built by
       // the overload are discarded here.
       return getRecurrentDescSpannableString(mContext,
                mConf.recurrentType,
                mConf.interval,
                mConf.monthDayList,
                mConf.weekDayList,
                mConf.month,
                mConf.setPos,
                isChconf).toString();
    }
    /**
     * 根据周期配置属性获取周期描述
     * @return 周期描述字符串
     */
    public static String getRecurrentFullDesc(Context mContext, int recurrentType, int interval, List<Integer> monthDayList,
                                              List<String> weekDayList, int month, int setPos) {
        String desc = "";
        // The interval is passed as text (interval + ""), so the template receives "1" even for an
        // interval of 1. getRecurrentInterval differs, since it blanks values of 1 or less.
        switch (recurrentType) {
            case 0:
                // 重复频率为1-等效日
                desc = mContext.getString(R.string.conf_period_daily_desc_1, interval + "");
                break;
            case 1: // 按周
                desc = mContext.getString(R.string.conf_period_weekly_desc_1,
                        interval + "", getWeekNameListString(weekDayList));
                break;
            case 2: // 按月，每月哪一天
                desc = mContext.getString(R.string.conf_period_monthlybydate_desc_1,
                        interval + "", getMonthDayListString(monthDayList, '、'));
                break;
            default:
                LogUtil.w(TAG, "getRecurrentDesc->unknown recurrent recurrentType: %d", recurrentType);
                break;
        }
        return desc;
    }


    /**
     * @param recurrentType  周期性类型
     * @param interval       间隔
     * @param monthDayList   每月日期
     * @param weekDayList    每周
     * @param isChconf             [true:添加周期性会议的描述 ] [false:标签的描述]
     */
    public static SpannableString getRecurrentDescSpannableString(Context mContext,
                                                                  int recurrentType, int interval, List<Integer> monthDayList,
                                                                  List<String> weekDayList, int month, int setPos,
                                                                  boolean isChconf) {

        SpannableString spannable ;
        String desc = "";

        // Each branch first builds desc and then wraps it in a SpannableString. It colours the
        // interval digits and, for weekly and monthly, the joined day list, finding each by its
        // first occurrence in desc via indexOf.
        switch (recurrentType) {
            case 0:
                // 重复频率为1-等效日
                if (isChconf) {
                    // In add-conference mode an interval above 1 is written out and every "day" in
                    // the formatted text becomes "days". An interval of 1 or less passes an empty
                    // number, so the phrase carries no count.
                    if (interval > 1) {
                        desc = mContext.getString(R.string.conf_period_daily_desc_1, interval+"")
                                .replace("day","days");
                    }else {
                        desc = mContext.getString(R.string.conf_period_daily_desc_1, "");
                    }

                    }else {
                    desc = mContext.getString(R.string.conf_period_daily_desc_1, interval+"");
                }
                // The search text is always the interval digits, even when an empty number was
                // formatted; the span below is set only when the digits were actually written.
                String timeStr = interval+"";
                int timeposition = desc.indexOf(timeStr);

                spannable = new SpannableString(desc);

                // Equivalent to !isChconf || interval > 1: the number is coloured in label mode,
                // and in add-conference mode only when it was printed.
                if (!isChconf || (isChconf && interval > 1)){
                    // SPAN_INCLUSIVE_EXCLUSIVE extends the span over text later inserted at its
                    // start but not at its end; the colour is read from the Context's resources.
                    spannable.setSpan(
                            new ForegroundColorSpan(mContext.getResources().getColor(R.color.base_bg_white)),
                            timeposition, timeposition +timeStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                break;
            case 1: // 按周
                String weekNameStr ;

                // Add-conference mode joins day names with ", " and a final " and ", so three days
                // read "A, B and C"; label mode joins them with '、'. When interval > 1, every
                // "week" in the text becomes "weeks".
                if (isChconf) {
                    if (interval > 1){
                        weekNameStr = getWeekNameListStringEn(weekDayList, ", ");
                        desc = mContext.getString(R.string.conf_period_weekly_desc_1,
                                interval + "", weekNameStr).replace("week","weeks");
                    }else {
                            weekNameStr = getWeekNameListStringEn(weekDayList, ", ");
                            desc = mContext.getString(R.string.conf_period_weekly_desc_1,
                                 "", weekNameStr);
                    }

                }else {
                    weekNameStr = getWeekNameListString(weekDayList);
                    desc = mContext.getString(R.string.conf_period_weekly_desc_1,
                            interval + "", weekNameStr);
                }


                String weekStr = interval+"";
                int weekTimeposition = desc.indexOf(weekStr);

                // The day names are located in the finished text, so they can be coloured wherever
                // the template places them.
                int weekDayPosition = desc.indexOf(weekNameStr);
                int weekDayLength = weekNameStr.length();

                spannable = new SpannableString(desc);

                if (!isChconf || (isChconf && interval > 1)){
                    spannable.setSpan(
                            new ForegroundColorSpan(mContext.getResources().getColor(R.color.base_bg_white)),
                            weekTimeposition, weekTimeposition +weekStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }

                // The day-list span is applied in both modes, unlike the interval span above.
                spannable.setSpan(
                        new ForegroundColorSpan(mContext.getResources().getColor(R.color.base_bg_white)),
                        weekDayPosition, weekDayPosition +weekDayLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                break;
            case 2: // 按月，每月哪一天
                String dayName;

                // Month days follow the weekly pattern. Add-conference mode uses
                // getMonthDayListStringEn and pluralises every "month", while label mode joins the
                // plain numbers with '、'.
                if (isChconf) {
                    if (interval > 1 ){
                        dayName = getMonthDayListStringEn(monthDayList, ", ");
                        desc = mContext.getString(R.string.conf_period_monthlybydate_desc_1,
                                interval+"", dayName)
                                .replace("month","months");
                    }else {
                        dayName = getMonthDayListStringEn(monthDayList, ", ");
                        desc = mContext.getString(R.string.conf_period_monthlybydate_desc_1,
                                "", dayName);
                    }



                }else {
                    dayName = getMonthDayListString(monthDayList, '、');
                    desc = mContext.getString(R.string.conf_period_monthlybydate_desc_1,
                            interval+"", dayName);
                }

                String monthStr = interval+"";
                int monthTimeposition = desc.indexOf(monthStr);

                int monthDayPosition = desc.indexOf(dayName);
                int monthDayLength = dayName.length();

                spannable = new SpannableString(desc);

                if (!isChconf || (isChconf && interval > 1)){
                    spannable.setSpan(
                            new ForegroundColorSpan(mContext.getResources().getColor(R.color.base_bg_white)),
                            monthTimeposition, monthTimeposition +monthStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }

                // Colours the joined day list in both modes.
                spannable.setSpan(
                        new ForegroundColorSpan(mContext.getResources().getColor(R.color.base_bg_white)),
                        monthDayPosition, monthDayPosition +monthDayLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                break;
            default:
                // Unknown types still return a non-null SpannableString, wrapping the empty desc.
                spannable = new SpannableString(desc);
                LogUtil.w(TAG, "getRecurrentDesc->unknown recurrent recurrentType: %d", recurrentType);
                break;
        }
        return spannable;
    }






    /**
     * 获取连续型周期会议描述
     * @return 周期描述字符串
     */
    public static String getRecurrentDailyDesc(Context mContext, RecurrentConfProperty recurrentConf) {
        // The three parts are formatted independently and slotted into one template: interval
        // (blank for 1 or less), start date, then the end clause, which may be empty.
        String startTime = getRecurrentStartTimeDesc(mContext, recurrentConf);
        String until = getRecurrentUntilDesc(mContext, recurrentConf);
        return mContext.getString(R.string.conf_period_daily_desc, getRecurrentInterval(mContext, recurrentConf), startTime, until);
    }

    /**
     * 获取每周会议描述
     * @return 周期描述字符串
     */
    public static String getRecurrentWeeklyDesc(Context mContext, RecurrentConfProperty recurrentConf) {
        String startTime = getRecurrentStartTimeDesc(mContext, recurrentConf);
        String until = getRecurrentUntilDesc(mContext, recurrentConf);
        // weekMask holds the localized day names joined with '、' and sits between the interval and
        // the start date.
        String weekMask = getRecurrentWeeklyMaskDesc(mContext, recurrentConf);
        return mContext.getString(R.string.conf_period_weekly_desc, getRecurrentInterval(mContext, recurrentConf),  weekMask, startTime, until);
    }

    /**
     * 获取每月会议描述(按哪一天)
     * @return 周期描述字符串
     */
    public static String getRecurrentMonthlyByDateDesc(Context mContext, RecurrentConfProperty recurrentConf) {
        String startTime = getRecurrentStartTimeDesc(mContext, recurrentConf);
        String until = getRecurrentUntilDesc(mContext, recurrentConf);
        // Only the first entry of monthDayList is shown, so the list must hold at least one
        // element or get(0) throws; further days are not described.
        return mContext.getString(R.string.conf_period_monthlybydate_desc, getRecurrentInterval(mContext, recurrentConf),
                recurrentConf.monthDayList.get(0), startTime, until);
    }

    /**
     * 获取每月会议描述(按哪一周的哪一天)
     * @return 周期描述字符串
     */
    public static String getRecurrentMonthlyByWeekDesc(Context mContext, RecurrentConfProperty recurrentConf) {
        String startTime = getRecurrentStartTimeDesc(mContext, recurrentConf);
        String until = getRecurrentUntilDesc(mContext, recurrentConf);
        String weekMask = getRecurrentWeeklyMaskDesc(mContext, recurrentConf);
        // setPos is passed as the raw integer stored on the property, together with the joined
        // week-day names.
        return mContext.getString(R.string.conf_period_monthlybyweek_desc,getRecurrentInterval(mContext, recurrentConf), recurrentConf.setPos, weekMask, startTime, until);
    }

    /**
     * 获取年度会议描述(按哪一月、哪一天)
     * @return 周期描述字符串
     */
    public static String getRecurrentYearlyByDateDesc(Context mContext, RecurrentConfProperty recurrentConf) {
        String startTime = getRecurrentStartTimeDesc(mContext, recurrentConf);
        String until = getRecurrentUntilDesc(mContext, recurrentConf);
        // Also reads only monthDayList.get(0), placed after the month number.
        return mContext.getString(R.string.conf_period_yearlybydate_desc,getRecurrentInterval(mContext, recurrentConf), recurrentConf.month, recurrentConf.monthDayList.get(0), startTime, until);
    }

    /**
     * 获取年度会议描述(按哪一月、哪一周的哪一天)
     * @return 周期描述字符串
     */
    public static String getRecurrentYearlyByWeekDesc(Context mContext, RecurrentConfProperty recurrentConf) {
        String startTime = getRecurrentStartTimeDesc(mContext, recurrentConf);
        String until = getRecurrentUntilDesc(mContext, recurrentConf);
        String weekMask = getRecurrentWeeklyMaskDesc(mContext, recurrentConf);
        // Argument order is interval, month, setPos, day names, start, until, matching the
        // template's placeholders.
        return mContext.getString(R.string.conf_period_yearlybyweek_desc,getRecurrentInterval(mContext, recurrentConf),
                recurrentConf.month, recurrentConf.setPos, weekMask, startTime, until);
    }

    // 每周哪一天，周一，周三，周五，周日，每周哪一天的描述
    public static String getRecurrentWeeklyMaskDesc(Context mContext, RecurrentConfProperty recurrentConf) {
        // A null or empty list gives "". Otherwise each code is mapped to its name and followed by
        // '、', and the last separator is trimmed, so two codes give "A、B". A code not found in
        // WEEK_NO contributes an empty name, leaving two separators side by side; the Context is
        // not used.
        StringBuilder builder = new StringBuilder();
        if(VerifyUtil.isNullOrEmpty(recurrentConf.weekDayList)) {
            return "";
        }

        for (String week : recurrentConf.weekDayList) {
            builder.append(getWeekName(week));
            builder.append('、');
        }

        if (builder.length()>0){
            return builder.substring(0,builder.length()-1);
        }else {
            return builder.toString();
        }
    }

    // 到什么时候结束/或重复多少次后结束
    public static String getRecurrentUntilDesc(Context mContext, RecurrentConfProperty recurrentConf) {
        String until = "";
        // A positive repeatCount wins over an end time, and repeatEndTime is checked only when the
        // count is 0 or less. When both are 0 or less the empty string is returned and the
        // templates print no end clause.
        if (recurrentConf.repeatCount > 0) {
            until = mContext.getString(R.string.conf_period_repeat_times_desc, recurrentConf.repeatCount); // 重复多少次后结束
        } else if (recurrentConf.repeatEndTime > 0) {
            String endTime = DateUtil.getYearMonthDayWeekString(mContext, recurrentConf.repeatEndTime, false, true, '/', true, false);
            until =  mContext.getString(R.string.conf_period_until_time_desc, endTime); // 周期会议结束时间
        }

        return until;
    }

    // 重复开始日期
    public static String getRecurrentStartTimeDesc(Context mContext, RecurrentConfProperty recurrentConf) {
        // Formats repeatStartTime with the same DateUtil options as the end date except the final
        // flag.
        return DateUtil.getYearMonthDayWeekString(mContext,  recurrentConf.repeatStartTime, false, true, '/', true, true); // 周期会议的开始时间
    }

    // 重复频率
    public static String getRecurrentInterval(Context mContext, RecurrentConfProperty recurrentConf) {
        // An interval of 1 or 0 gives "", and an interval of 3 gives "3", so an interval of 1 or
        // less puts no number into the templates.
        return recurrentConf.interval <= 1 ? "" : String.valueOf(recurrentConf.interval);
    }

    // 获取按哪月天列表
    public static List<Integer> getByMonthDayListByString(String value) {
        return getByMonthDayListByString(value, ",");
    }

    // 获取按哪月天列表(支持分隔符)
    public static List<Integer> getByMonthDayListByString(String value, String delim) {
        // Null input returns null rather than an empty list. The delimiter goes to String.split,
        // which treats it as a regular expression, and Integer.valueOf parses each piece, throwing
        // NumberFormatException on non-numeric text; "1,15" gives [1, 15].
        if (VerifyUtil.isNull(value))
            return null;
        String[] strs = value.split(delim);
        if (VerifyUtil.isNullOrEmpty(strs))
            return null;

        List<Integer> monthDayList = new ArrayList<Integer>();
        for (int i = 0; i < strs.length; i++) {
            monthDayList.add(Integer.valueOf(strs[i]));
        }

        return monthDayList;
    }

    // 获取按哪周天列表
    public static List<String> getWeekDayListByString(String value) {
        return getWeekDayListByString(value, ",");
    }

    // 获取按哪周天列表(支持分隔符)
    public static List<String> getWeekDayListByString(String value, String delim) {
        if (VerifyUtil.isNull(value))
            return null;

        // Arrays.asList returns a fixed-size list backed by the split array, so callers cannot add
        // or remove entries; values stay as the raw codes.
        return Arrays.asList(value.split(delim));
    }

    // 按周的天域
    public static String getWeekDayStringByList(List<String> weekDayList) {
        return getWeekDayStringByList(weekDayList, ',');
    }

    // 按周的天域(支持分隔符)
    public static String getWeekDayStringByList(List<String> weekDayList, char delim) {
        // Joins the codes unchanged and trims the trailing delimiter, so [x, y] with ',' gives
        // "x,y".
        if(VerifyUtil.isNullOrEmpty(weekDayList))
            return "";

        StringBuffer weekDay = new StringBuffer();
        for (String day : weekDayList) {
            weekDay.append(day).append(delim);
        }

        if (weekDay.length() > 0){
            return weekDay.substring(0,weekDay.length()-1);
        }else {
            return weekDay.toString();
        }
    }

    // 获取按哪周天/周几描述(支持分隔符)
    public static String getWeekNameStringByList(List<String> weekNoList, char delim) {
        // Joins the entries exactly as given, without looking up names, so it matches
        // getWeekDayStringByList apart from the default separator '、'.
        if(VerifyUtil.isNullOrEmpty(weekNoList))
            return "";

        StringBuffer weekDay = new StringBuffer();
        for (String day : weekNoList) {
            weekDay.append(day).append(delim);
        }

        if (weekDay.length() > 0){
            return weekDay.substring(0,weekDay.length()-1);
        }else {
            return weekDay.toString();
        }
    }

    // 获取按哪周天/周几描述
    public static String getWeekNameStringByList(List<String> weekNoList) {
        return getWeekNameStringByList(weekNoList, '、');
    }

    // 获取按周几名称列表(支持分隔符)
    public static String getWeekNameListString(List<String> weekNoList, char delim) {
        // Each code is translated through getWeekName before joining; unknown codes become empty
        // names.
        if(VerifyUtil.isNullOrEmpty(weekNoList))
            return "";

        StringBuffer weekDay = new StringBuffer();
        for (String day : weekNoList) {
            weekDay.append(getWeekName(day)).append(delim);
        }

        if (weekDay.length() > 0){
            return weekDay.substring(0,weekDay.length()-1);
        }else {
            return weekDay.toString();
        }
    }

    // 获取按周名称列表
    public static String getWeekNameListStringEn(List<String> weekNoList, String delim) {
        // One entry yields just its name. For three entries, i=0 appends a name and delim, i=1
        // equals size-2 so no delim follows, and then " and " plus the third name gives "A, B and
        // C". With two entries the loop runs once without a delim, giving "A and B".
        if(VerifyUtil.isNullOrEmpty(weekNoList))
            return "";

        StringBuffer weekDay = new StringBuffer();
        if(weekNoList.size() == 1){
            weekDay.append(getWeekName(weekNoList.get(0)));
        }else {
            for (int i = 0; i < weekNoList.size() - 1; i++) {
                weekDay.append(getWeekName(weekNoList.get(i)));
                if (i != weekNoList.size() - 2) {
                    weekDay.append(delim);
                }
            }
            weekDay.append(" ").append("and").append(" ");
            weekDay.append(getWeekName(weekNoList.get(weekNoList.size() - 1)));
        }

        return weekDay.toString();
    }
    public static String getWeekNameListString(List<String> weekNoList) {
        return getWeekNameListString(weekNoList, '、');
    }

    // 获取按周几名称列表
    public static List<String> getWeekNameListByWeekno(List<String> weekNoList) {
        // Null or empty input returns null. Otherwise the result has one entry per code, and
        // unknown codes give empty entries.
        if(VerifyUtil.isNullOrEmpty(weekNoList))
            return null;

        List<String> strList = new ArrayList<String>();
        for (String str : weekNoList) {
            strList.add(getWeekName(str));
        }
        return strList;
    }

    // 按周天的名称
    public static String getWeekName(String weekNo) {
        // Linear search of WEEK_NO for an equal code. No match leaves position at -1, which
        // getWeekName(int) turns into ""; a null code also ends there, since equals returns false.
        int position = -1;
        for (int i = 0; i < ConferenceConstants.WEEK_NO.length; i++) {
            if (ConferenceConstants.WEEK_NO[i].equals(weekNo)) {
                position = i;
                break;
            }
        }

        return getWeekName(position);
    }

    // 按周天的名称
    public static String getWeekName(int position) {
        String weekname = "";
        // Negative positions give "". A non-negative position is used directly as an index into
        // the week string array and must be below its length; resources come from the application
        // instance, not from a caller's Context.
        if (position >= 0) {
            weekname = MyApplication.getInstance().getResources().getStringArray(R.array.week)[position];
        }
        return weekname;
    }

    // 获取按周几名称列表
    public static List<String> getWeekNameListByPosition(List<Integer> posList) {
        // Maps each index with getWeekName(int); each Integer is unboxed, so a null element
        // throws.
        if(VerifyUtil.isNullOrEmpty(posList))
            return null;

        List<String> strList = new ArrayList<String>();
        for (Integer str : posList) {
            strList.add(getWeekName(str));
        }
        return strList;
    }

    // 需要减一
    public static List<Integer> getPositionListByMonthDay(List<Integer> posList) {
        // Converts 1-based month days to 0-based positions, so [1, 15] becomes [0, 14];
        // getByMonthDayListByPosition is the inverse.
        if(VerifyUtil.isNullOrEmpty(posList))
            return null;

        List<Integer> strList = new ArrayList<Integer>();
        for (Integer str : posList) {
            strList.add(str - 1);
        }
        return strList;
    }

    // 需要加一
    public static List<Integer> getByMonthDayListByPosition(List<Integer> posList) {
        // Inverse of getPositionListByMonthDay: [0, 14] becomes [1, 15].
        if(VerifyUtil.isNullOrEmpty(posList))
            return null;

        List<Integer> strList = new ArrayList<Integer>();
        for (Integer str : posList) {
            strList.add(str + 1);
        }
        return strList;
    }

    // 根据位置获取周几编号列表
    public static List<String> getWeekDayListByPosition(List<Integer> posList) {
        // Each position is used as an index into WEEK_NO, so every value must lie within that
        // array.
        if(VerifyUtil.isNullOrEmpty(posList))
            return null;

        List<String> strList = new ArrayList<String>();
        for (Integer str : posList) {
            strList.add(ConferenceConstants.WEEK_NO[str]);
        }
        return strList;
    }

    // 根据周几编号获取位置列表
    public static List<Integer> getWeekPositionListByWeekDay(List<String> posList) {
        // Inverse of getWeekDayListByPosition. Codes not found in WEEK_NO are skipped, so the
        // result may be shorter than the input or empty.
        if(VerifyUtil.isNullOrEmpty(posList))
            return null;

        List<Integer> strList = new ArrayList<Integer>();
        for (String str : posList) {
            int position = -1;
            for (int i = 0; i < ConferenceConstants.WEEK_NO.length; i++) {
                if (str.equals(ConferenceConstants.WEEK_NO[i])) {
                    position = i;
                    break;
                }
            }
            if (position >= 0)
                strList.add(Integer.valueOf(position));
        }
        return strList;
    }

    // 按月份中的日域(支持分隔符)
    public static String getMonthDayListString(List<Integer> monthDayList, char delim) {
        // Joins the day numbers with delim and trims the trailing one, so [1, 15] with '、' gives
        // "1、15".
        if(VerifyUtil.isNullOrEmpty(monthDayList))
            return "";

        StringBuffer monthDay = new StringBuffer();
        for (Integer day : monthDayList) {
            monthDay.append(day).append(delim);
        }

        if (monthDay.length() > 0){
            return monthDay.substring(0,monthDay.length()-1);
        }else {
            return monthDay.toString();
        }
    }

    // 按月份中的日域(支持分隔符)
    public static String getMonthDayListStringEn(List<Integer> monthDayList, String delim) {
        // Each number is followed by the MONTH_NO entry whose index equals that day number, so
        // every day must be a valid index into MONTH_NO. The layout matches
        // getWeekNameListStringEn: [1, 2, 3] with ", " gives "1"+MONTH_NO[1]+", 2"+MONTH_NO[2]+"
        // and 3"+MONTH_NO[3].
        if(VerifyUtil.isNullOrEmpty(monthDayList))
            return "";

        StringBuffer monthDay = new StringBuffer();
        if(monthDayList.size() == 1){
            monthDay.append(monthDayList.get(0));
            monthDay.append(ConferenceConstants.MONTH_NO[monthDayList.get(0)]);
        }else{
            for (int i = 0; i < monthDayList.size()-1; i++) {
                monthDay.append(monthDayList.get(i));
                monthDay.append(ConferenceConstants.MONTH_NO[monthDayList.get(i)]);
                if (i != monthDayList.size()-2){
                    monthDay.append(delim);
                }
            }
            monthDay.append(" ").append("and").append(" ");
            monthDay.append(monthDayList.get(monthDayList.size()-1));
            monthDay.append(ConferenceConstants.MONTH_NO[monthDayList.get(monthDayList.size() - 1)]);
        }

        return monthDay.toString();
    }

    // 按月份中的日域
    public static String getMonthDayListString(List<Integer> monthDayList) {
        // The default separator here is ',', whereas the description builders pass '、'.
        return getMonthDayListString(monthDayList, ',');
    }

    /**
     * 获取周期会议分类描述
     */
    public static String getCycleRoleLabelDesc(Context context, RecurrentConfProperty recurrentConf, Calendar confStartTimeCal, boolean isChconf){
        String desc = "";
        // A null property yields the default-period label. Otherwise the short description is
        // built first, with month and setPos passed as 0, which that overload does not read. The
        // checks then run in order daily, weekly, monthly, custom, so the first match wins, and
        // the daily label omits the short description.
        if(recurrentConf == null){
            desc = context.getString(R.string.add_conference_default_peroid_property);
        }else{
            String currentDesc = RecurrentHelper.getRecurrentDesc(context, recurrentConf.recurrentType,
                    recurrentConf.interval, recurrentConf.monthDayList, recurrentConf.weekDayList, 0, 0,isChconf);
            if (recurrentConf.isDefaultDaily()) {
                desc = context.getString(R.string.add_conference_peroid_property_daily);
            } else if (recurrentConf.isDefaultWeekly(confStartTimeCal)) {
                desc = context.getString(R.string.conf_period_per_weekly_desc, currentDesc);
            } else if (recurrentConf.isDefaultMonthly(confStartTimeCal)) {
                desc = context.getString(R.string.conf_period_per_monthly_desc, currentDesc);
            } else {
                desc = context.getString(R.string.conf_period_customer_desc, currentDesc);
            }
        }
        return desc;
    }

}
