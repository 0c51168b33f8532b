/*
 * Converts between epoch timestamps, Date objects and display strings for chats, conference
 * messages, month grids and repeating alerts. Some methods take milliseconds and others take
 * seconds, so each caller must pass the unit that method expects. Most methods read the current
 * clock and the device's default time zone through Calendar.getInstance, so the same input can
 * give different text at another moment or on another device. Integer flags choose among private
 * pattern strings in formatDate and parseDate. Alert scheduling works on a weekday bit mask
 * through parseNextAlertTime and nearestRepeatWeekDay.
 */
package com.sellelor.uc.base.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.common.ConferenceConstants;
import com.sellelor.uc.base.log.LogUtil;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every member is static and keeps no state between calls; each method builds its own Calendar or
 * SimpleDateFormat, so no formatter instance is shared across threads.
 */
public class DateUtil
{
    // 日志
    private static final String TAG = DateUtil.class.getSimpleName();
    
    /**
     * One day is 86,400,000 ms; the long literal on the last factor makes the final multiplication
     * long. isSameDayOfMillis uses it as its closeness window.
     */
    public static final long MILLIS_IN_DAY = 24 * 3600 * 1000L;
    
    /**
     * One day is 86,400 s; getSomeDay00Time takes its modulo by this to find the seconds elapsed
     * since local midnight.
     */
    public static final int SECONDS_IN_DAY = 24 * 3600;
    
    /** English date Format flag */
    public static final int GMT_ENGLISH_PATTERN_FLAG = 0;
    
    /** 格式 yyyy-MM-dd HH:mm:ss flag */
    public static final int DATE_TIME_PATTERN_FLAG = 1;
    
    /** 格式 yyyy-MM-dd flag */
    public static final int DATE_PATTERN_FLAG = 2;
    
    /** 格式 yyyy-MM-dd HH:mm flag */
    public static final int MINUTE_PATTERN_FLAG = 3;
    
    /** 格式 HH:mm:ss SSS flag */
    public static final int TIME_PATTERN_FLAG = 4;
    
    /** 格式 MM/dd HH:mm flag */
    public static final int MONTH_DATE_TIME_PATTERN_FLAG = 5;
    
    /** 格式  yyyyMMdd flag */
    public static final int CALENDAR_DATE_PATTERN_FLAG = 6;
    
    /** 格式 yyyy-MM flag */
    public static final int DATE_PATTERN_1_FLAG = 7;
    
    /** 格式 HH:mm flag */
    public static final int HOUR_MINUTE_TIME_PATTERN_FLAG = 8;
    
    /** 格式 EEE, dd-MMM-yyyy HH:mm:ss z */
    private static final String WDY_DATE_TIME_ZONE_PATTERN = "EEE, dd-MMM-yyyy HH:mm:ss z";
    
    /** 格式 yyyy-MM-dd HH:mm:ss */
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    
    /** 格式 yyyyMMddHHmmss */
    private static final String CALENDAR_DATE_TIME_PATTERN = "yyyyMMddHHmmss";
    
    /** 格式 yyyy-MM-dd */
    private static final String DATE_PATTERN = "yyyy-MM-dd";
    
    /** 格式 yyyyMMdd */
    private static final String CALENDAR_DATE_PATTERN = "yyyyMMdd";
    
    /** 格式 yyyy-MM */
    private static final String DATE_PATTERN_1 = "yyyy-MM";
    
    /** 格式 HH:mm:ss SSS */
    private static final String TIME_PATTERN = "HH:mm:ss SSS";
    
    /** 格式 MM/dd HH:mm */
    private static final String MONTH_DATE_TIME_PATTERN = "MM/dd HH:mm";
    
    /** 格式 yyyy-MM-dd HH:mm */
    public static final String MINUTE_PATTERN = "yyyy-MM-dd HH:mm";
    
    /** 格式 yyyy年MM月dd日 HH:mm */
    public static final String BBS_TASK_DATE_TIME_PATTERN = "yyyy年MM月dd日 HH:mm";
    
    /** 格式 HH:mm */
    private static final String HOUR_MINUTE_TIME_PATTERN = "HH:mm";
    
    /** 是否使用UTC时间 */
    @SuppressWarnings("unused")
    private static final boolean UTC_WORK = false;
    
    /**
     * 日期转换
     * 
     * @param date 需要格式化的对象
     * @param type 格式化类型
     * @return String
     */
    public static String formatDate(Date date, int type)
    {
        // An empty string is the result both for a null date and for an unrecognised flag, so
        // callers cannot tell those cases apart.
        String strDate = "";
        if (null == date)
        {
            return strDate;
        }
        SimpleDateFormat sdf = null;
        // Only the English GMT flag fixes the locale and the zone, with a zero-offset zone, so its
        // weekday, month names and zone suffix do not depend on the device. All other patterns
        // format in the default locale and zone.
        switch (type)
        {
            case GMT_ENGLISH_PATTERN_FLAG:
                sdf = new SimpleDateFormat(WDY_DATE_TIME_ZONE_PATTERN, Locale.ENGLISH);
                sdf.setTimeZone(new SimpleTimeZone(0, "GMT"));
                break;
            case DATE_TIME_PATTERN_FLAG:
                sdf = new SimpleDateFormat(DATE_TIME_PATTERN);
                break;
            case DATE_PATTERN_FLAG:
                sdf = new SimpleDateFormat(DATE_PATTERN);
                break;
            case MINUTE_PATTERN_FLAG:
                sdf = new SimpleDateFormat(MINUTE_PATTERN);
                break;
            case TIME_PATTERN_FLAG:
                sdf = new SimpleDateFormat(TIME_PATTERN);
                break;
            case MONTH_DATE_TIME_PATTERN_FLAG:
                sdf = new SimpleDateFormat(MONTH_DATE_TIME_PATTERN);
                break;
            case CALENDAR_DATE_PATTERN_FLAG:
                sdf = new SimpleDateFormat(CALENDAR_DATE_PATTERN);
                break;
            case DATE_PATTERN_1_FLAG:
                sdf = new SimpleDateFormat(DATE_PATTERN_1);
                break;
            case HOUR_MINUTE_TIME_PATTERN_FLAG:
                sdf = new SimpleDateFormat(HOUR_MINUTE_TIME_PATTERN);
                break;
            default:
                // An unknown flag is printed to standard output rather than to LogUtil, and sdf
                // stays null, so the null check below returns the empty string.
                System.out.println("Unknown patternFlag:" + type);
        }
        
        if (null != sdf)
        {
            strDate = sdf.format(date);
        }
        return strDate;
    }
    
    /**
     * The timestamp is in milliseconds; it is autoboxed into the Long that convertTimestampToDate
     * takes, then formatted in the default zone.
     */
    public static String formatDate(long timestamp, int type)
    {
        return formatDate(convertTimestampToDate(timestamp), type);
    }
    
    /**
     * String转时间
     * 
     * @param str 需要格式化的字符串
     * @param type 格式化类型
     * @return Date
     */
    public static Date parseDate(String str, int type)
    {
        // A null or all-whitespace input returns null before any formatter is built.
        if (null == str || "".equals(str.trim()))
        {
            return null;
        }
        // Surrounding whitespace is trimmed, so " 12:30 " parses the same way as "12:30".
        String strDate = str.trim();
        Date date = null;
        SimpleDateFormat sdf = null;
        
        try
        {
            // Only flags 0 to 6 have a case here. The month-only and hour-minute flags, which
            // formatDate does accept, reach the default branch and return null.
            switch (type)
            {
                case GMT_ENGLISH_PATTERN_FLAG:
                    sdf = new SimpleDateFormat(WDY_DATE_TIME_ZONE_PATTERN, Locale.ENGLISH);
                    sdf.setTimeZone(new SimpleTimeZone(0, "GMT"));
                    date = sdf.parse(strDate);
                    break;
                case DATE_TIME_PATTERN_FLAG:
                    sdf = new SimpleDateFormat(DATE_TIME_PATTERN);
                    date = sdf.parse(strDate);
                    break;
                case DATE_PATTERN_FLAG:
                    sdf = new SimpleDateFormat(DATE_PATTERN);
                    date = sdf.parse(strDate);
                    break;
                case MINUTE_PATTERN_FLAG:
                    sdf = new SimpleDateFormat(MINUTE_PATTERN);
                    date = sdf.parse(strDate);
                    break;
                case TIME_PATTERN_FLAG:
                    sdf = new SimpleDateFormat(TIME_PATTERN);
                    date = sdf.parse(strDate);
                    break;
                case MONTH_DATE_TIME_PATTERN_FLAG:
                    sdf = new SimpleDateFormat(MONTH_DATE_TIME_PATTERN);
                    date = sdf.parse(strDate);
                    break;
                case CALENDAR_DATE_PATTERN_FLAG:
                    sdf = new SimpleDateFormat(CALENDAR_DATE_PATTERN);
                    date = sdf.parse(strDate);
                    break;
                default:
                    LogUtil.w(TAG, "Unknown patternFlag:" + type);
            }
        }
        catch (ParseException e)
        {
            // A ParseException is logged and swallowed, so a string that does not match the
            // pattern gives null, the same as blank input.
            LogUtil.w(TAG, "[parseDate]", e);
        }
        return date;
    }
    
    public static long parseTZDate(String strTime)
    {
    	// Null or empty input gives 0, the same value returned on any failure, so callers cannot
    	// tell a failed parse from the epoch.
    	if (VerifyUtil.isNull(strTime))
    	{
    		return 0;
    	}
        try
        {
            
            // Strips every 'T' and 'Z' so a compact form such as "…T130509Z" becomes the 14-digit
            // yyyyMMddHHmmss string, which is then read as GMT.
            strTime = strTime.replace("T", "").replace("Z", "");
            SimpleDateFormat sdf = new SimpleDateFormat(CALENDAR_DATE_TIME_PATTERN);
            sdf.setTimeZone(new SimpleTimeZone(0, "GMT"));
            return sdf.parse(strTime).getTime();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return 0;
    }
    
    /**
     * 获取当前日期的某一天
     * 
     * @param num 天的值，正数代表过去，负数代表未来
     * @return Date
     */
    public static Date getNowDateBefore(int num)
    {
        Date now = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        // A positive num moves into the past. Calendar is lenient, so a day below 1 rolls back
        // into the previous month. With num 3 the result is three days earlier at the current time
        // of day.
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - num);
        return calendar.getTime();
    }
    
    /**
     * 获取当前日期
     * 
     * @return Date
     */
    public static Date getNowDate()
    {
        Date now = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        // Calendar resolves the hour from whichever of HOUR_OF_DAY or HOUR plus AM_PM was set
        // last, so all three are zeroed and the result is local midnight either way.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.AM_PM, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
    
    /**
     * 获取当前月份
     * 
     * @return Date
     */
    public static Date getNowMonth()
    {
        Date now = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        // Moves to the first day of the current month. The fields set next zero the time, giving
        // 00:00:00.000 local time.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.AM_PM, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Logs the Calendar's full field dump at debug level before the Date is returned.
        LogUtil.d(TAG, calendar.toString());
        return calendar.getTime();
    }
    
    public static String parseTime(Integer time)
    {
        // Input is a count of seconds and hours are not capped. 3725 gives hours 1, remainder 125,
        // minutes 2, seconds 5, so the result is "01:02:05". A null Integer throws
        // NullPointerException when unboxed.
        int hours = time / 3600;
        time = time % 3600;
        int mins = time / 60;
        time = time % 60;
        int secs = time;
        String strhours = hours < 10 ? ("0" + hours) : Integer.valueOf(hours).toString();
        String stmins = mins < 10 ? ("0" + mins) : Integer.valueOf(mins).toString();
        String strsecs = secs < 10 ? ("0" + secs) : Integer.valueOf(secs).toString();
        String str = "";
        // The hour part is dropped when it is zero, so 65 seconds gives "01:05" rather than
        // "00:01:05".
        if (hours == 0)
        {
            str = stmins + ":" + strsecs;
        }
        else
        {
            str = strhours + ":" + stmins + ":" + strsecs;
        }
        return str;
    }
    
    public static String parseConferenceTime(long time, boolean includeSecond)
    {
        String str = "";
        // time is in seconds. Each part uses the app's localized unit strings, singular for a
        // count of 1 and plural above it.
        long hours = time / 3600;
        if (hours > 0)
        {
            str = hours + " ";
            if (hours > 1)
            {
                str = str + MyApplication.getInstance().getResources().getString(R.string.uc_date_time_hours);
            }
            else
            {
                str = str + MyApplication.getInstance().getResources().getString(R.string.uc_date_time_hour);
            }
        }
        time = time % 3600;
        long mins = time / 60;
        // For non-negative input this test always passes, so minutes always appear, even as "0 "
        // with the singular unit when the duration is a whole number of hours.
        if (mins >= 0)
        {
            str = str + mins + " ";
            if (mins > 1)
            {
                str = str + MyApplication.getInstance().getResources().getString(R.string.uc_date_time_mins);
            }
            else
            {
                str = str + MyApplication.getInstance().getResources().getString(R.string.uc_date_time_min);
            }
        }
        // Without seconds the text ends after the minute unit, so any leftover seconds are
        // truncated rather than rounded.
        if (!includeSecond)
        {
            return str;
        }
        time = time % 60;
        long secs = time % 60;
        // Seconds are appended only when non-zero, and with no space before the unit string,
        // unlike hours and minutes. For 3725 the seconds part is "5" followed by the plural unit.
        if (secs > 0)
        {
            str = str + secs;
            if (secs > 1)
            {
                str = str + MyApplication.getInstance().getResources().getString(R.string.uc_date_time_seconds);
            }
            else
            {
                str = str + MyApplication.getInstance().getResources().getString(R.string.uc_date_time_second);
            }
        }
        return str;
    }
    
    /**
     * 返回周几
     * 
     * @param time
     * @return
     */
    public static String parseWeek(long time, Context ctx)
    {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        // Calendar.MONTH is 0-based and the overload expects a 1-based month, hence the +1.
        return parseWeek(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), ctx);
    }
    
    /**
     * 根据年月日返回周几
     * 
     * @param year
     * @param month
     * @param day
     * @return
     */
    public static String parseWeek(int year, int month, int day, Context ctx)
    {
        // The array runs from Sunday, so index w-1 lines up with Calendar.DAY_OF_WEEK values 1
        // (SUNDAY) to 7 (SATURDAY).
        String[] week = {ctx.getString(R.string.sunday),
                         ctx.getString(R.string.monday),
                         ctx.getString(R.string.tuesday),
                         ctx.getString(R.string.wednesday),
                         ctx.getString(R.string.thursday),
                         ctx.getString(R.string.friday),
                         ctx.getString(R.string.saturday)};
        // The instance starts at the current time of day. Only year, month and day are replaced,
        // and that is enough to decide the weekday.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month - 1);
        c.set(Calendar.DAY_OF_MONTH, day);
        int w = c.get(Calendar.DAY_OF_WEEK);
        return week[w - 1];
    }
    
    /**
     * 时间移动
     * 
     * @param context
     * @param time 原时间（系统日期格式 + HH:mm）
     * @param minute X分钟
     * @return
     */
    public static String addTime(Context context, String time, int minute)
    {
        // The pattern is the device's date format plus " HH:mm". The input must have been produced
        // with that same pattern, or parsing fails and null is returned.
        String date = getSystemDateFormate(context);
        SimpleDateFormat formatter = new SimpleDateFormat(date + " HH:mm");
        Calendar c = Calendar.getInstance(); //日历对象  
        try 
        {
            c.setTime(formatter.parse(time));//设置时间
            // Calendar.add carries past midnight, so adding 15 minutes to 23:50 gives 00:05 on the
            // next day in the same pattern.
            c.add(Calendar.MINUTE, minute);//增加minute分钟  
            return formatter.format(c.getTime());
        }
        catch (ParseException e) 
        {
            e.printStackTrace();
        }
        return null;
     }
    
    /**
     * 时间叠加 秒
     * 
     * @param date
     * @param seconds
     * @return
     */
    public static Date addSeconds(Date date, int seconds)
    {
        Calendar calender = Calendar.getInstance();
        calender.setTime(date);
        // Seconds are added as absolute time. The larger helpers below reduce to this, so addDays
        // moves by fixed 86,400-second steps rather than by calendar days.
        calender.add(Calendar.SECOND, seconds);
        return calender.getTime();
    }
    
    /**
     * 时间叠加 分
     * 
     * @param date
     * @param mintues
     * @return
     */
    public static Date addMintues(Date date, int mintues)
    {
        // The count is multiplied in int. Beyond about 35.7 million minutes the product wraps.
        return addSeconds(date, mintues * 60);
    }
    
    /**
     * 时间叠加 小时
     * 
     * @param date
     * @param hours
     * @return
     */
    public static Date addHours(Date date, int hours)
    {
        return addMintues(date, hours * 60);
    }
    
    /**
     * 时间叠加 天
     * 
     * @param date
     * @param days
     * @return
     */
    public static Date addDays(Date date, int days)
    {
        // days * 24 is passed on in minutes and then seconds. Above 24,855 days the seconds count
        // wraps the int range.
        return addHours(date, days * 24);
    }
    
    /**
     * 时区 转换
     * 
     * @param time 时间
     * @param from 原时区
     * @param to 要转换的时区
     * @return
     */
    public static String parseTimeZone(String time, String from, String to)
    {
        // TimeZone.getTimeZone falls back to GMT for an unrecognised ID, so a misspelled zone
        // converts silently instead of failing.
        TimeZone ft = TimeZone.getTimeZone(from);
        TimeZone tt = TimeZone.getTimeZone(to);
        
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        format.setTimeZone(ft);
        Date d = null;
        try 
        {
            // The text must match "yyyy-MM-dd HH:mm" read in the source zone. With from "GMT+8"
            // and to "GMT", "… 08:00" becomes "… 00:00" on the same day.
            d = format.parse(time);
        }
        catch (ParseException e) 
        {
            e.printStackTrace();
            // On a parse failure the method returns an empty string, not null.
            return "";
        }
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        format1.setTimeZone(tt);
        return format1.format(d);
    }
    
    /**
     * Calendar专用
     * 
     * @param time
     * @return
     */
    public static String convertTimeStringForCalendar(long time)
    {
        String ret = "";
        // The Calendar only carries the instant. The UTC formatter below decides the printed
        // fields.
        Calendar calendar = Calendar.getInstance(new SimpleTimeZone(0, "UTC"));
        calendar.setTimeInMillis(time);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        TimeZone tz = new SimpleTimeZone(0, "UTC");
        formatter.setTimeZone(tz);
        ret = formatter.format(calendar.getTime());
        // Removes the dashes, turns the space into 'T', removes the colons and appends 'Z', so "…
        // 13:05:09" becomes "…T130509Z". getTimeStampForCalendar and parseTZDate read this form
        // back.
        ret = ret.replaceAll("-", "");
        ret = ret.replace(' ', 'T');
        ret = ret.replace(":", "");
        ret = ret + "Z";
        return ret;
    }
    
    /** 
     * 获取时间戳
     * @param str 格式为：yyyyMMdd'T'HHmmss'Z'
     */
    public static long getTimeStampForCalendar(String str, String timeZone)
    {
        try
        {
            // Removes the 'T' and 'Z' markers to leave the 14-digit yyyyMMddHHmmss string. A null
            // str throws here and is caught, giving 0.
            String strTime = str.replaceAll("T", "");
            strTime = strTime.replace("Z", "");
            strTime = strTime.replace("Z", "");
            SimpleDateFormat formatter = new SimpleDateFormat(CALENDAR_DATE_TIME_PATTERN);
            // Unlike parseTZDate, the digits are read in the caller's zone. An unknown zone ID
            // falls back to GMT.
            TimeZone tz = TimeZone.getTimeZone(timeZone);
            formatter.setTimeZone(tz);
            // The ParsePosition overload returns null instead of throwing. On bad input the
            // following getTime() throws NullPointerException, which the catch turns into a logged
            // 0.
            return formatter.parse(strTime, new ParsePosition(0)).getTime();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            LogUtil.w(TAG, " getTimeStampForCalendar-> Exception.%s. tzDateTimeString = %s. timeZone=%s", e.toString(), str, timeZone);
        }
        return 0;
    }
    
    /**
     * 时间转换为字符串
     * 
     * @param time 时间
     * @param formate 要转换的时间格式
     * @return
     */
    public static String pareConferenceTime2String(String formate, long time)
    {
        // time is in milliseconds and is formatted in the default zone and locale with the
        // caller's pattern.
        SimpleDateFormat format1 = new SimpleDateFormat(formate);
        Date date = new Date(time);
        return format1.format(date);
    }
    
    /** 
     *字符串 2Date
     * @param time 时间 
     * @param formate 格式
     * @return 时间
     */
    public static Date string2DateByFromateType(String time, String formate)
    {
        Date d = null;
        try
        {
            // An invalid pattern makes the SimpleDateFormat constructor throw
            // IllegalArgumentException, which is not caught here. Only a ParseException becomes a
            // null return.
            SimpleDateFormat format = new SimpleDateFormat(formate);
            d = format.parse(time);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return d;
    }
    
    /** 
     * 字符串 2Date
     * @param time 时间 
     * @return 时间
     */
    public static Date string2LongDate(String time)
    {
        // With a two-digit "yy" field, SimpleDateFormat places the year within 80 years before and
        // 20 years after the current time. Null is returned on a parse failure.
        SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd HH:mm");
        Date d = null;
        try
        {
            d = format.parse(time);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return d;
    }
    
    /** 
     * 字符串 2Date
     * @param time 时间 
     * @return 时间
     */
    public static Date date2Long(String time)
    {
        // Same as string2LongDate but with slashes between the date parts. It also returns a Date,
        // or null when parsing fails.
        SimpleDateFormat format = new SimpleDateFormat("yy/MM/dd HH:mm");
        Date d = null;
        try
        {
            d = format.parse(time);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return d;
    }
    
    /** 
     * 字符串 2Date
     * @param time 时间 
     * @return 时间
     */
    public static Date string2LongDate(String time, String timeZone)
    {
        // A null or empty zone falls back to the device's default zone ID before the "yy-MM-dd
        // HH:mm" text is parsed.
        if (VerifyUtil.isNull(timeZone))
        {
            timeZone = TimeZone.getDefault().getID();
        }
        SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd HH:mm");
        TimeZone tz = TimeZone.getTimeZone(timeZone);
        format.setTimeZone(tz);
        Date d = null;
        try
        {
            d = format.parse(time);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return d;
    }
    
    /** 
     * 根据开始和结束时间，获取时长在durationTime中的索引
     * @param start 开始 
     * @param end 结束时间
     * @return 索引
     */
    public static int getDurationTimePosition(Date start, Date end)
    {
        long time = start.getTime();
        long time2 = end.getTime();
        // The difference is converted to whole minutes, truncated. 90 minutes 59 seconds gives 90.
        int i = (int)((time2 - time) / 1000 / 60);
        int x = 0;//索引 值
        for (int j = 0; j < ConferenceConstants.durationTime.length; j++)
        {
            // The scan does not stop at the first match, so the last matching index wins. With no
            // match the result is 0, the same as a match at index 0.
            if (i == ConferenceConstants.durationTime[j])
            {
                x = j;
            }
        }
        return x;
    }
    
    /** 
     * 时间转换为字符串
     * @param mContext 上下文  
     * @param time long 
     * @return
     */
    public static String parseLongTimeToString(Context mContext, long time)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        String show = null;
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        
        int nowYear = now.get(Calendar.YEAR);
        int nowMonth = now.get(Calendar.MONTH);
        int nowDay = now.get(Calendar.DAY_OF_MONTH);
        // On the same local day as now only the zero-padded time is shown, for example 9:05 as
        // "09:05".
        if (year == nowYear && month == nowMonth && day == nowDay)
        {
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);
            show = (hour > 9 ? hour : "0" + hour) + ":" + (minute > 9 ? minute : ("0" + minute));
        }
        else
        {
            // Other days show month-day with no padding and no year. Calendar.MONTH is 0-based,
            // hence the +1.
            show = (month + 1) + "-" + day;
        }
        return show;
    }
    
    /** 
     * 将时间戳转换成字符串
     * @param time 时间  
     * @param timeZone 时区 
     * @return 时间字符串
     */
    public static String convertTimestampToDateString(long time, String timeZone)
    {
        String dateTimeText = null;
        
        // Both the Calendar and the formatter use the caller's zone, so the "yyyy-MM-dd HH:mm"
        // text is the wall-clock time in that zone.
        TimeZone tz = TimeZone.getTimeZone(timeZone);
        if (tz == null)
        {
            tz = TimeZone.getDefault();
        }
        Calendar calendar = Calendar.getInstance(tz);
        calendar.setTimeInMillis(time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        sdf.setTimeZone(tz);
        dateTimeText = sdf.format(calendar.getTime());
        
        return dateTimeText;
    }

    /**
     * 时区转换 type=1,本地时间转化为GMT+8时间 type=2,GMT+8时间转化为本地时间
     * 
     * @param time
     * @param type
     * @return
     */
    public static String changeTimeZone(String time, int type)
    {
        // The device's zone ID is paired with the fixed "GMT+8" ID. The time string must follow
        // parseTimeZone's "yyyy-MM-dd HH:mm" pattern, and any type other than 1 or 2 gives "".
        String local = TimeZone.getDefault().getID() + "";
        if (type == 1)
        {
            return parseTimeZone(time, local, "GMT+8");
        }
        else if (type == 2)
        {
            return parseTimeZone(time, "GMT+8", local);
        }
        return "";
    }
    
    public static String getSystemDateFormate(Context activity)
    {
        // Reads the user's date-format system setting and falls back to "yyyy-MM-dd" when it is
        // unset or empty.
        String system_dataFormat = Settings.System.getString(activity.getContentResolver(), Settings.System.DATE_FORMAT);
        if (VerifyUtil.isNull(system_dataFormat))
        {
            system_dataFormat = "yyyy-MM-dd";//默认格式
        }
        
        String MANUFACTURER = android.os.Build.MANUFACTURER;
        
        // Applies only when Build.MANUFACTURER equals the literal here, ignoring case. On those
        // devices a weekday field at either end is cut off.
        if (MANUFACTURER.equalsIgnoreCase("htc") && VerifyUtil.isNotNull(system_dataFormat))
        {
            //htc
            if (system_dataFormat.startsWith("EE"))//周几前缀 eee yyyy-MM-dd  获取除前缀外的格式
            {
                // Assumes a four-character weekday prefix such as "EEE ", so "EEE yyyy-MM-dd"
                // becomes "yyyy-MM-dd".
                system_dataFormat = system_dataFormat.substring(4, system_dataFormat.length());
            }
            else if (system_dataFormat.endsWith("EE"))//周几后缀 yyyy-MM-dd eee  获取除后缀外的格式
            {
                // Removes the last four characters, so "yyyy-MM-dd EEE" becomes "yyyy-MM-dd".
                system_dataFormat = system_dataFormat.substring(0, system_dataFormat.length() - 4);
            }
        }
        return system_dataFormat;
    }
    
    /**
     * 获取通用消息条带时间
     * 
     * @param mContext 
     */
    public static String formatCommonMsgTime(Context mContext, long time)
    {
        long now = System.currentTimeMillis();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        Calendar now_cal = Calendar.getInstance();
        now_cal.setTimeInMillis(now);
        String show = null;
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int nowYear = now_cal.get(Calendar.YEAR);
        int nowMonth = now_cal.get(Calendar.MONTH) + 1;
        int nowDay = now_cal.get(Calendar.DAY_OF_MONTH);
        // There are three tiers. The same local day shows "HH:mm", the same year shows "MM/dd
        // HH:mm", and an older year adds a "yyyy " prefix.
        if (year == nowYear && month == nowMonth && day == nowDay)
        {
            show = (hour > 9 ? hour : "0" + hour) + ":" + (minute > 9 ? minute : ("0" + minute));
        }
        else if (year == nowYear)
        {
            show = (month > 9 ? month : "0" + month) + "/" + (day > 9 ? day : "0" + day) + " " + (hour > 9 ? hour : "0" + hour) + ":"
                    + (minute > 9 ? minute : ("0" + minute));
        }
        else
        {
            show = year + " " + (month > 9 ? month : "0" + month) + "/" + (day > 9 ? day : "0" + day) + " " + (hour > 9 ? hour : "0" + hour) + ":"
                    + (minute > 9 ? minute : ("0" + minute));
        }
        return show;
    }
    
    /**
     * 获取业务汇总列表更新时间字符串
     * 
     * @param mContext
     * @param time
     * @return
     */
    public static String formatSummaryUpdateTime(Context mContext, long time)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        
        // Formatting the timestamp as a date-only string and parsing it back gives local midnight
        // of its day, which can then be compared with the midnights below.
        Date date = DateUtil.parseDate(DateUtil.formatDate(DateUtil.convertTimestampToDate(time), DateUtil.DATE_PATTERN_FLAG),
                DateUtil.DATE_PATTERN_FLAG);
        Date today = DateUtil.getNowDate();
        // Yesterday's midnight is found by adding -86,400 seconds to today's midnight through
        // addDays.
        Date yesterday = DateUtil.addDays(today, -1);
        
        Calendar now_cal = Calendar.getInstance();
        // Only the current year is read from this Calendar, for the same-year tier.
        now_cal.setTimeInMillis(today.getTime());
        
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        
        int nowYear = now_cal.get(Calendar.YEAR);
        
        String show = null;
        
        // Today and yesterday show a localized word plus "HH:mm". The other tiers match
        // formatCommonMsgTime.
        if (date.getTime() == today.getTime())
        {//当天
            show = mContext.getResources().getString(R.string.today) + " " + (hour > 9 ? hour : "0" + hour) + ":"
                    + (minute > 9 ? minute : ("0" + minute));
        }
        else if (date.getTime() == yesterday.getTime())
        {//前一天
            show = mContext.getResources().getString(R.string.yestoday) + " " + (hour > 9 ? hour : "0" + hour) + ":"
                    + (minute > 9 ? minute : ("0" + minute));
        }
        else if (year == nowYear)
        {//同年 
            show = (month > 9 ? month : "0" + month) + "/" + (day > 9 ? day : "0" + day) + " " + (hour > 9 ? hour : "0" + hour) + ":"
                    + (minute > 9 ? minute : ("0" + minute));
        }
        else
        {
            show = year + " " + (month > 9 ? month : "0" + month) + "/" + (day > 9 ? day : "0" + day) + " " + (hour > 9 ? hour : "0" + hour) + ":"
                    + (minute > 9 ? minute : ("0" + minute));
        }
        
        return show;
    }
    
    /**
     * 获取消息日期（今天/昨天/月日/年月日）
     * 
     * @param context
     * @param timestamp
     * @return
     */
    public static String formatChatMsgTime(Context context, long timestamp)
    {
        long now = System.currentTimeMillis();
        Calendar queryDate = Calendar.getInstance();
        queryDate.setTimeInMillis(timestamp);
        Calendar currentDate = Calendar.getInstance();
        currentDate.setTimeInMillis(now);
        
        String timeStr = null;
        int queryYear = queryDate.get(Calendar.YEAR);
        int queryMonth = queryDate.get(Calendar.MONTH) + 1;
        int queryDay = queryDate.get(Calendar.DAY_OF_MONTH);
        int currentYear = currentDate.get(Calendar.YEAR);
        int currentMonth = currentDate.get(Calendar.MONTH) + 1;
        int currentDay = currentDate.get(Calendar.DAY_OF_MONTH);
        
        // Only the day is shown here, never the time: the localized "today" or "yesterday" word,
        // then "MM/dd", then "yyyy MM/dd".
        if (queryYear == currentYear && queryMonth == currentMonth && queryDay == currentDay)
        {// 今天
            timeStr = context.getResources().getString(R.string.today);
        }
        else if (isNextDay(queryDate, currentDate))
        {// 昨天
            timeStr = context.getResources().getString(R.string.yestoday);
        }
        else if (queryYear == currentYear)
        {// 同年
            timeStr = (queryMonth > 9 ? queryMonth : ("0" + queryMonth)) + "/" + (queryDay > 9 ? queryDay : ("0" + queryDay));
        }
        else
        {// 跨年
            timeStr = queryYear + " " + (queryMonth > 9 ? queryMonth : ("0" + queryMonth)) + "/" + (queryDay > 9 ? queryDay : ("0" + queryDay));
        }
        return timeStr;
    }
    
    public static int generateMsgId()
    {
        // Division binds before the mask. Nanoseconds become microseconds, and clearing the sign
        // bit keeps the int non-negative. Two calls within the same microsecond return the same
        // value.
        return (int)(System.nanoTime() / 1000 & 0x7fffffff);
    }
    
    /**
     * 格式化消息时间
     * 
     * @param time
     * @return
     */
    public static String formatMsgTime(Context mContext, long time)
    {
        long now = System.currentTimeMillis();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        Calendar now_cal = Calendar.getInstance();
        now_cal.setTimeInMillis(now);
        String show = null;
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int nowYear = now_cal.get(Calendar.YEAR);
        int nowMonth = now_cal.get(Calendar.MONTH) + 1;
        int nowDay = now_cal.get(Calendar.DAY_OF_MONTH);
        // Today shows "HH:mm", the same year shows "MM/dd" without a time, and other years show
        // "yyyy MM/dd".
        if (year == nowYear && month == nowMonth && day == nowDay)
        {// 今天
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);
            show = (hour > 9 ? hour : "0" + hour) + ":" + (minute > 9 ? minute : ("0" + minute));
        }
        else if (year == nowYear)
        {// 同年
            show = (month > 9 ? month : "0" + month) + "/" + (day > 9 ? day : "0" + day);
        }
        else
        {// 跨年
            show = year + " " + (month > 9 ? month : "0" + month) + "/" + (day > 9 ? day : "0" + day);
        }
        return show;
    }
    
    public static String formatChatListMsgTime(Context context, long timestamp)
    {
        long currentTime = System.currentTimeMillis();
        String timeStr;
        // A timestamp ahead of the local clock is shown as one minute instead of a negative age.
        if (timestamp > currentTime)
        {
            timeStr = String.format(context.getString(R.string.msg_time_minute), 1);
        }
        else
        {
            long tmp = currentTime - timestamp;
            // Up to 60 s old: 0 to 30 s show as seconds with 0 raised to 1, and 31 to 60 s show as
            // one minute. The string resources are format strings that take one int.
            if (tmp <= 60 * 1000)
            {
                int time = (int)(tmp / 1000);
                if (time <= 30)
                {
                    if (time == 0)
                        time = 1;
                    timeStr = String.format(context.getString(R.string.msg_time_second), time);
                }
                else
                {
                    timeStr = String.format(context.getString(R.string.msg_time_minute), 1);
                }
            }
            else if (tmp <= 60 * 30 * 1000)
            {
                int time = (int)(tmp / (60 * 1000));
                timeStr = String.format(context.getString(R.string.msg_time_minute), time);
            }
            else
            {
                Calendar queryDate = Calendar.getInstance();
                queryDate.setTimeInMillis(timestamp);
                Calendar currentDate = Calendar.getInstance();
                currentDate.setTimeInMillis(currentTime);
                
                int queryYear = queryDate.get(Calendar.YEAR);
                int queryMonth = queryDate.get(Calendar.MONTH) + 1;
                int queryDay = queryDate.get(Calendar.DAY_OF_MONTH);
                int currentYear = currentDate.get(Calendar.YEAR);
                int currentMonth = currentDate.get(Calendar.MONTH) + 1;
                int currentDay = currentDate.get(Calendar.DAY_OF_MONTH);
                if (queryYear == currentYear && queryMonth == currentMonth && queryDay == currentDay)
                {// 今天
                    int hour = queryDate.get(Calendar.HOUR_OF_DAY);
                    int minute = queryDate.get(Calendar.MINUTE);
                    timeStr = (hour > 9 ? hour : ("0" + hour)) + ":" + (minute > 9 ? minute : "0" + minute);
                }
                else if (queryYear == currentYear)
                {// 同年
                    timeStr = (queryMonth > 9 ? queryMonth : ("0" + queryMonth)) + "/" + (queryDay > 9 ? queryDay : ("0" + queryDay));
                }
                else
                {// 跨年
                    // For another year, substring(2) keeps the last two digits of a four-digit
                    // year, giving "yy/MM/dd".
                    timeStr = (String.valueOf(queryYear)).substring(2) + "/" + (queryMonth > 9 ? queryMonth : ("0" + queryMonth)) + "/"
                            + (queryDay > 9 ? queryDay : ("0" + queryDay));
                }
            }
        }
        return timeStr;
    }
    
    /**
     * 获取会议消息条带时间
     * 
     * @param mContext 
     * @param time
     * @return
     */
    public static String formatConfMsgTime(Context mContext, long time)
    {
        long now = System.currentTimeMillis();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        Calendar now_cal = Calendar.getInstance();
        now_cal.setTimeInMillis(now);
        String show = null;
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int nowYear = now_cal.get(Calendar.YEAR);
        int nowMonth = now_cal.get(Calendar.MONTH) + 1;
        int nowDay = now_cal.get(Calendar.DAY_OF_MONTH);
        // 今天
        if (year == nowYear && month == nowMonth && day == nowDay)
        {
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);
            show = (hour > 9 ? hour : "0" + hour) + ":" + (minute > 9 ? minute : ("0" + minute));
        }
        // 明天
        else if (isNextDay(now_cal, cal))
        {
            show = mContext.getResources().getString(R.string.tmr);
        }
        else
        {
            show = (month > 9 ? month : "0" + month) + "/" + (day > 9 ? day : "0" + day);
        }
        return show;
    }
    
    /**
     * 获取时长字符串
     * 
     * @param time
     * @param isNeedSecond
     * @return
     */
    public static String getDurationTime(int time, boolean isNeedSecond)
    {
        String timeStr = "00:00:00";
        // time is in seconds. The "00:00:00" default is always replaced by one of the two formats
        // below.
        int minute = time / 60;
        int second = time % 60;
        if (isNeedSecond)
        {
            int hour = minute / 60;
            // With seconds shown, 3725 gives hour 1, minute (3725 - 3600) / 60 = 2 and second 5,
            // so "01:02:05". The fixed locale keeps the digits independent of the device locale.
            minute = (time - hour * 3600) / 60;
            timeStr = String.format(Locale.CHINESE, "%02d:%02d:%02d", hour, minute, second);
        }
        else
        {
            // Without hours, minutes are not capped at 59, so 3725 gives "62:05".
            timeStr = String.format(Locale.CHINESE, "%02d:%02d", minute, second);
        }
        return timeStr;
    }
    
    /**
     * 时长(秒)格式化
     * 
     * @param duration
     * @return
     */
    public static String formatDuration(int duration)
    {
        String timeStr;
        // Above 60 s the text is minutes, an apostrophe, seconds and a double quote, with seconds
        // unpadded: 125 gives 2'5". Exactly 60 stays as 60".
        if (duration > 60)
        {
            int minute = duration / 60;
            int second = duration % 60;
            timeStr = minute + "\'" + second + "\"";
        }
        else if (duration > 0)
        {
            timeStr = duration + "\"";
        }
        else
        {
            // Zero and negative durations both show 0".
            timeStr = "0\"";
        }
        return timeStr;
    }
    
    /**
     * 时长(毫秒)格式化为 分:秒
     * 
     * @param time
     * @return
     */
    public static String formatSecondDuration(long time)
    {
        String timeStr;
        // Input is milliseconds, truncated to whole seconds. Minutes have no upper bound: 65,000
        // gives "1:05" and 5,000 gives "0:05".
        long second = time / 1000;
        
        if (second >= 60)
        {
            long tmp = second % 60;
            if (tmp >= 10)
            {
                timeStr = second / 60 + ":" + tmp;
            }
            else
            {
                timeStr = second / 60 + ":" + "0" + tmp;
            }
        }
        else
        {
            if (second >= 10)
            {
                timeStr = "0:" + second;
            }
            else
            {
                timeStr = "0:" + "0" + second;
            }
        }
        return timeStr;
    }
    
    /**
     * 获取当前秒数
     * 
     * @return
     */
    public static int getCurrentTimeSeconds()
    {
        // Epoch seconds are cast to int, so the value wraps negative once the count passes
        // Integer.MAX_VALUE.
        return (int)(System.currentTimeMillis() / 1000);
    }
    
    public static long getNowTimestamp()
    {
        return System.currentTimeMillis();
    }

    /**
     * 获取当天0点的时间戳(单位:秒)
     * 
     * @return timestamp
     */
    public static long getToday00Time()
    {
        Calendar todayStart = Calendar.getInstance();
        // Zeroes the time of the current local day. The result is returned in seconds, not
        // milliseconds.
        todayStart.set(Calendar.HOUR_OF_DAY, 0);
        todayStart.set(Calendar.SECOND, 0);
        todayStart.set(Calendar.MINUTE, 0);
        todayStart.set(Calendar.MILLISECOND, 0);
        return todayStart.getTimeInMillis() / 1000;
    }
    
    /**
     * 获取某天本地0点的时间戳(单位:秒)
     * 
     * @param someDaySeconds 时间戳(秒)
     */
    public static long getSomeDay00Time(long someDaySeconds)
    {
        LogUtil.d(TAG, "timezone: " + TimeZone.getDefault());
        // getOffset takes milliseconds and includes daylight saving at that instant. It is divided
        // down to seconds so it can be added to someDaySeconds.
        int timezoneOffsetSecond = TimeZone.getDefault().getOffset(someDaySeconds * 1000) / 1000; //获取毫秒转为秒
        LogUtil.d(TAG, "someDaySeconds: " + someDaySeconds + ", offsetSeconds: " + timezoneOffsetSecond);
        // 加上时区偏移后按天取余，得到距本地0点的秒数
        return someDaySeconds - (timezoneOffsetSecond + someDaySeconds) % SECONDS_IN_DAY;
    }
    
    /**
     * 判断两个毫秒时间戳是否为同一天
     * 
     * @param time1 时间戳(毫秒)
     * @param time2 时间戳(毫秒)
     * @return boolean
     */
    public static boolean isSameDayOfMillis(long time1, long time2)
    {
        // Both millisecond inputs are cut to seconds and mapped to their local midnight. The
        // under-one-day check must also hold for the result to be true.
        long timeStamp1 = getSomeDay00Time(time1 / 1000);
        long timeStamp2 = getSomeDay00Time(time2 / 1000);
        if (Math.abs(time1 - time2) < MILLIS_IN_DAY && timeStamp1 == timeStamp2) {
            return true;
        }
        return false;
    }
    
    /**
     * 判断是否同一天
     * 
     * @param time1 时间戳
     * @param time2 时间戳
     * @return boolean
     */
    public static boolean isSameDay(long time1, long time2)
    {
        // Compares year, month and day as seen in the default zone, so the result can change when
        // the device zone changes.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time1);
        int yearPart1 = cal.get(Calendar.YEAR);
        int monthPart1 = cal.get(Calendar.MONTH);
        int dayPart1 = cal.get(Calendar.DAY_OF_MONTH);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(time2);
        int yearPart2 = cal2.get(Calendar.YEAR);
        int monthPart2 = cal2.get(Calendar.MONTH);
        int dayPart2 = cal2.get(Calendar.DAY_OF_MONTH);
        return yearPart1 == yearPart2 && monthPart1 == monthPart2 && dayPart1 == dayPart2;
    }
    
    /**
     * 获取当天23:59的时间戳(单位:秒)
     * 
     * @return timestamp
     */
    public static long getToday2359Time()
    {
        Calendar tomorrowStart = Calendar.getInstance();
        // This is 23:59:00; isToday adds the rest of that minute.
        tomorrowStart.set(Calendar.HOUR_OF_DAY, 23);
        tomorrowStart.set(Calendar.SECOND, 0);
        tomorrowStart.set(Calendar.MINUTE, 59);
        tomorrowStart.set(Calendar.MILLISECOND, 0);
        // Returned in seconds, like getToday00Time, so isToday can compare both against a seconds
        // timestamp.
        return tomorrowStart.getTimeInMillis() / 1000;
    }
    
    /**
     * 判断是否同一年
     * 
     * @param time 时间戳
     * @return boolean
     */
    public static boolean isSameYear(long time)
    {
        // time is in milliseconds. cal2 already holds the current instant from getInstance, so
        // yearPart2 is the current year. Resetting cal after its year has been read does not
        // change yearPart1.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        int yearPart1 = cal.get(Calendar.YEAR);
        
        Calendar cal2 = Calendar.getInstance();
        cal.setTimeInMillis(getNowTimestamp());
        int yearPart2 = cal2.get(Calendar.YEAR);
        return yearPart1 == yearPart2;
    }
    
    public static boolean isSameYearMonthOfMillis(long time1, long time2)
    {
        // Both timestamps are in milliseconds. Calendar.MONTH is 0-based, which does not matter
        // for an equality test.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time1);
        int yearPart1 = cal.get(Calendar.YEAR);
        int monthPart1 = cal.get(Calendar.MONTH);
        
        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(time2);
        int yearPart2 = cal2.get(Calendar.YEAR);
        int monthPart2 = cal2.get(Calendar.MONTH);
        return yearPart1 == yearPart2 && monthPart1 == monthPart2;
    }
    
    /**
     * 判断是否是今天
     * 
     * @param time 时间戳(秒)
     * @return boolean
     */
    public static boolean isToday(long time)
    {
        long todayStart = getToday00Time();
        long todayEnd = getToday2359Time();
        // time is in seconds. The end bound is 23:59:00 plus 60 s, so 23:59:30 still counts as
        // today and the next midnight does not.
        return todayStart <= time && time < todayEnd + 60;
    }

    public static boolean isTomorrow(long time)
    {
        // time is in milliseconds. Tomorrow's midnight is today's local midnight plus 86,400 s,
        // and isSameDayOfMillis compares local midnights.
        Date tomorrow = addDays(getNowDate(), 1);
        return isSameDayOfMillis(tomorrow.getTime(), time);
    }
    
    /**
     * 获取下一个整5分钟的时间点(毫秒)，如 13:05、13:10
     * @return
     */
    public static long getNextWholePointTime()
    {
        int currentMinute = Calendar.getInstance().get(Calendar.MINUTE);
        // Works on the minute within its ten-minute block. Minute 13 gives tmp 3, so x = 2 and the
        // target is :15. Minute 17 gives x = 3 and :20. Minute 15 moves a full five minutes to
        // :20.
        int tmp = currentMinute % 10;
        int x = 10;
        if (tmp - 5 >= 0)
        {
            x = 10 - tmp;
        }
        else
        {
            x = 5 - tmp;
        }
        // The minutes are added to the current instant, so the result keeps the current seconds
        // and milliseconds rather than landing exactly on the whole minute.
        return System.currentTimeMillis() + x * 60 * 1000;
    }

    /** 获取下一个整5分钟时间的字符串 */
    public static String getNextWholePointTimeString(Context context)
    {
        // getNextWholePointTime returns milliseconds, hence isTimeMillis true.
        return getTimeString(getNextWholePointTime(), true, context);
    }
    
    public static String getTimeString(long timeInSeconds)
    {
        // This overload takes seconds and passes a null Context, which the three-argument version
        // does not read.
        return getTimeString(timeInSeconds, false, null);
    }
    
    public static String getTimeString(long time, boolean isTimeMillis, Context context)
    {
        StringBuilder timeString = new StringBuilder();
        
        Calendar instance = Calendar.getInstance();
        if (isTimeMillis)
        {
            instance.setTimeInMillis(time);
        }
        else
        {
            instance.setTimeInMillis(time * 1000);
        }
        
        // Hour and minute are zero-padded in 24-hour form in the default zone, so 9:05 gives
        // "09:05".
        timeString.append(String.format("%02d", instance.get(Calendar.HOUR_OF_DAY))).append(":").append(String.format("%02d", instance.get(Calendar.MINUTE)));
        return timeString.toString();
    }

    public static String getYearMonthDayWeekString(Context ctx, long timeInSeconds, boolean needYear, boolean needChina)
    {
        // Uses '-' as the separator, with no brackets around the weekday and no time appended.
        return getYearMonthDayWeekString(ctx, timeInSeconds, needYear, needChina, '-', false, false);
    }

    /**
     * 格式化年月日(及星期、时间)字符串
     * 
     * @param ctx
     * @param timeInSeconds
     * @param needYear
     * @param needChina
     * @param needSep
     * @param needWeekBrackets
     * @param needTime
     * @return
     */
    public static String getYearMonthDayWeekString(Context ctx, long timeInSeconds, boolean needYear, boolean needChina, char needSep, boolean needWeekBrackets, boolean needTime)
    {
        StringBuilder timeString = new StringBuilder();
        
        Calendar instance = Calendar.getInstance();
        // A timestamp of exactly 0 is treated as now, since the Calendar then keeps its current
        // instant. Other values are seconds.
        if (timeInSeconds != 0L)
        {
            instance.setTimeInMillis(timeInSeconds * 1000);
        }
        
        int fieldValue = instance.get(Calendar.YEAR);
        // The year is written only when needYear is false, and the weekday is written only when
        // needYear is true, so the flag chooses between a year prefix and a weekday suffix.
        if (!needYear)
        {
            timeString.append(fieldValue);
            if (needChina)
            {
                timeString.append(ctx.getString(R.string.year));
            }
            else
            {
                timeString.append(needSep);
            }
        }
        
        fieldValue = instance.get(Calendar.MONTH);
        fieldValue = fieldValue + 1;
        timeString.append(fieldValue);
        // needChina appends localized unit strings after year, month and day. Otherwise the
        // separator follows year and month only, and month and day are not zero-padded.
        if (needChina)
        {
            timeString.append(ctx.getText(R.string.month_));
        }
        else
        {
            timeString.append(needSep);
        }
        
        fieldValue = instance.get(Calendar.DAY_OF_MONTH);
        timeString.append(fieldValue);
        if (needChina)
        {
            timeString.append(ctx.getString(R.string.day));
        }
        
        String weekName = "";
        fieldValue = instance.get(Calendar.DAY_OF_WEEK);
        weekName = formatWeekNameByWeekno(ctx, fieldValue);
        
        if (needYear)
        {
            if (needWeekBrackets)
            {
                timeString.append("(");
                timeString.append(weekName);
                timeString.append(')');
            }
            else
            {
                timeString.append(weekName);
            }
        }
        
        // The time is appended straight after the previous text with no space. The hour is
        // unpadded and the minute is two digits.
        if (needTime)
        {
            timeString.append(instance.get(Calendar.HOUR_OF_DAY));
            timeString.append(":");
            timeString.append(String.format("%02d", instance.get(Calendar.MINUTE)));
        }
        return timeString.toString();
    }
    
    /** 格式化日期为年月日类型字符串，后接星期简称 */
    public static String getYearMonthDayWeekString(Context ctx, long timeInSeconds, char needSep)
    {
        Calendar instance = Calendar.getInstance();
        if (timeInSeconds != 0L)
        {
            instance.setTimeInMillis(timeInSeconds * 1000);
        }
        
        // The short weekday name comes from the default locale, not from the app's weekday string
        // resources used elsewhere.
        String DAY_OF_WEEK_IN_FULL = instance.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
        // needYear false gives year, separator, month, separator, day with no weekday. A space and
        // the short weekday name are then added.
        StringBuilder timeString = new StringBuilder(getYearMonthDayWeekString(ctx, timeInSeconds, false, false, needSep, false, false));
        timeString.append(" ").append(DAY_OF_WEEK_IN_FULL);
        return timeString.toString();
    }
    
    public static String getDurationString(Context ctx, long minutes, long seconds)
    {
        StringBuilder durationString = new StringBuilder();
        // Both values are padded to at least two digits. Larger values keep all their digits.
        durationString.append(String.format("%02d", minutes)).append(":").append(String.format("%02d", seconds));
        return durationString.toString();
    }
    
    public static String getDurationString(Context ctx, long seconds)
    {
        if (seconds == 0)
        {
            // Zero seconds is logged as an error and shown as "00:15" rather than "00:00".
            LogUtil.e(TAG, "getDurationString seconds = 0");
            return getDurationString(ctx, 0, 15);
        }
        
        long minutes = 0;
        long leftMinutes = 0;
        // For positive input the result is hours and then minutes. 3725 gives leftSeconds 125,
        // minutes 1 and leftMinutes 2, so "01:02". Leftover seconds are dropped.
        long leftSeconds = seconds % 3600L;
        if (leftSeconds > seconds)
        {
            if (seconds % 60L <= seconds)
            {
                long totalMinutes = seconds / 60L;
            }
        }
        else
        {
            minutes = seconds / 3600L;
            if (leftSeconds % 60L <= leftSeconds)
            {
                leftMinutes = leftSeconds / 60L;
            }
        }
        return getDurationString(ctx, minutes, leftMinutes);
    }

    public static int[] getDuration(String durationStr)
    {
        int[] results = new int[2];
        int index = 0;
        if(durationStr != null && durationStr.length() > 0)
        {
            // Strings shorter than four characters get a "0H" prefix, so a lone number lands in
            // the second slot: "45" becomes "0H45" and gives [0, 45].
            if(durationStr.length() < 4)
            {
                durationStr = "0H" + durationStr;
            }
            Matcher m = Pattern.compile("\\d+").matcher(durationStr);
            // Only digit runs are read, and at most two of them. "2H5M" gives [2, 5]. Letters are
            // ignored, and a third number is never stored.
            while(m.find() && index < results.length)
            {
                results[index++] = Integer.parseInt(m.group());
            }
        }
        else
        {
            // Null or empty input logs an error and returns [0, 0].
            LogUtil.e(TAG, "getDuration -> param error");
        }
        return results;
    }

    public static String getSimpleChinaDateString(long times)
    {
        Calendar calendar = Calendar.getInstance();
        long timesMill = times * 1000;
        calendar.setTimeInMillis(timesMill);
        // times is in seconds. The date is formatted as "yyyy-MM-dd" and split so that
        // Integer.parseInt drops the leading zeros.
        String date = formatDate(calendar.getTime(), DateUtil.DATE_PATTERN_FLAG);
        String[] split = date.split("-");
        int year = Integer.parseInt(split[0]);
        int month = Integer.parseInt(split[1]);
        int day = Integer.parseInt(split[2]);
        
        
        // isSameYear takes milliseconds. The same year gives "M/d" and other years "yyyy/M/d", all
        // unpadded.
        if (isSameYear(timesMill))
        {
            return month + "/" + day;
        }
        else
        {
            return year + "/" + month + "/" + day;
        }
    }
    public static String getDateString(Context context,long seconds)
    {
        SimpleDateFormat simpleDateFormat;
        long timesMill = seconds * 1000;

        // seconds is converted to milliseconds. The pattern comes from one of two string
        // resources, depending on whether the year matches the current one.
        if (isSameYear(timesMill))
        {
            simpleDateFormat = new SimpleDateFormat(context.getString(R.string.same_year_date_format),Locale.getDefault());
        }
        else
        {
            simpleDateFormat = new SimpleDateFormat(context.getString(R.string.distinct_date_format),Locale.getDefault());
        }
        Date date = new Date(timesMill);
        return simpleDateFormat.format(date);
    }
    
    /* 返回 今天/明天#日期#(节日或农历)#星期 形式的字符串 */
    public static String getChinaDateString(long times)
    {
        Calendar calendar = Calendar.getInstance();
        long timesMill = times * 1000;
        calendar.setTimeInMillis(timesMill);
        String date = formatDate(calendar.getTime(), DateUtil.DATE_PATTERN_FLAG);
        StringBuilder sb = new StringBuilder();
        // isToday takes seconds while isTomorrow takes milliseconds, hence the two different
        // arguments. Days that are neither get the literal text "null" in the first field.
        if (isToday(times))
        {
            sb.append(MyApplication.getInstance().getString(R.string.today));
        }
        else if (isTomorrow(timesMill))
        {
            sb.append(MyApplication.getInstance().getString(R.string.tomorrow));
        }
        else
        {
            sb.append("null");
        }
        
        sb.append("#");
        
        // The output has four '#'-separated fields: a day word, the short date from
        // getSimpleChinaDateString, a bracketed lookup result, and the weekday. A missing part is
        // written as "null".
        String[] split = date.split("-");
        int year = Integer.parseInt(split[0]);
        int month = Integer.parseInt(split[1]);
        int day = Integer.parseInt(split[2]);
        
        
        sb.append(getSimpleChinaDateString(times));
        
        //农历
        sb.append("#");
        String search = null;
        
        // The first lookup key is the 1-based month and day as "MMdd". If it gives nothing,
        // elements 1 and 2 from calElement become the new month and day and chinaDateSearch is
        // tried with them.
        search = ChinaCalendarUtil.search(String.format("%02d%02d", month, day));
        if (TextUtils.isEmpty(search))
        {
            long[] calElement = com.sellelor.uc.base.util.ChinaCalendarUtil.calElement(Integer.parseInt(split[0]), Integer.parseInt(split[1]), Integer.parseInt(split[2]));
            month = (int)calElement[1];
            day = (int)calElement[2];
            search = com.sellelor.uc.base.util.ChinaCalendarUtil.chinaDateSearch(String.format("%02d%02d", month, day));
        }
        
        if (search != null)
        {
            sb.append("(");
            sb.append(search);
            sb.append(")");
        }
        else
        {
            sb.append("null");
        }
        
        
        sb.append("#");
        // parseWeek takes a 1-based month, which the split date string already provides.
        String week = parseWeek(year, Integer.parseInt(split[1]), Integer.parseInt(split[2]), MyApplication.getInstance());
        if (week != null)
        {
            sb.append(week);
        }
        
        return sb.toString();
    }
    
    public static String getDocUpdateDateString(long times)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(times);
        StringBuilder sb = new StringBuilder();
        // times is in milliseconds. The minute pattern's dashes become slashes, giving "yyyy/MM/dd
        // HH:mm".
        sb.append(formatDate(calendar.getTime(), DateUtil.MINUTE_PATTERN_FLAG).replace('-', '/'));
        return sb.toString();
    }
    
    /**
     * 根据设置的提醒时间(秒)和提醒周期，计算下一次提醒时间(秒)
     */
    public static int parseNextAlertTime(int setAlertTime, int alertInterval)
    {
        Calendar cal = Calendar.getInstance();
        // setAlertTime is in seconds. It is widened to long before *1000 so the product cannot
        // overflow int, and only its local hour and minute are used.
        cal.setTimeInMillis(((long)setAlertTime) * 1000);
        
        return parseNextAlertTime(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), alertInterval);
    }
    
    public static int parseNextAlertTime(int hour, int min, int alertInterval)
    {
        Calendar cal = Calendar.getInstance();
        
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), which is the scale
        // nearestRepeatWeekDay and the arithmetic below use.
        int now_day = cal.get(Calendar.DAY_OF_WEEK);
        
        // Both values are seconds since local midnight, with the current seconds ignored. An alert
        // set for the current minute therefore counts as already passed through the <= checks.
        int now = (cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE)) * 60;
        int alertTime = (hour * 60 + min) * 60;
        
        // The candidate starts as today at hour:min:00.000. Only whole days are added after this.
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, min);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        
        // Interval 0 is a one-off alert: today if it is still ahead, otherwise the same time
        // tomorrow.
        if (alertInterval == 0)
        {
            cal.add(Calendar.DAY_OF_MONTH, alertTime <= now ? 1 : 0);
        }
        else
        {
            // alertInterval is a weekday bit mask. Shifting left by two and taking log2 gives the
            // index of the highest set bit plus two, so bit 0 maps to Calendar.MONDAY (2) and bit
            // 6 maps to 8. For example, 1 << 2 = 4 gives 2, and 64 << 2 = 256 gives 8. When
            // several bits are set, the nearest upcoming set weekday decides the day.
            int calNextBit = nearestRepeatWeekDay(alertInterval, now_day, alertTime <= now);
            // The fallback in nearestRepeatWeekDay can return 8, which wraps to 1 (Sunday) to stay
            // on the DAY_OF_WEEK scale.
            calNextBit = calNextBit == 8 ? 1 : calNextBit;
            
            // Getting today back means either it is still ahead (add 0) or only today's bit is set
            // and the time has passed, so the alert moves one week on.
            if (calNextBit == now_day)
            {
                cal.add(Calendar.DAY_OF_MONTH, alertTime <= now ? 7 : 0);
            }
            else
            {
                // Days ahead with wrap-around: from Friday (6) to Monday (2) is 2 + 7 - 6 = 3
                // days.
                cal.add(Calendar.DAY_OF_MONTH, calNextBit > now_day ? calNextBit - now_day : calNextBit + 7 - now_day);
            }
        }
        // Returned as int epoch seconds.
        return (int)(cal.getTimeInMillis() / 1000);
    }
    
    private static int nearestRepeatWeekDay(int alertInterval, int now_day, boolean passedToday)
    {
        for (int i = 0; i <= 7; i++)
        {
            // i runs from today (0) to the same weekday next week (7), and the formula maps each
            // step back to a DAY_OF_WEEK value from 1 to 7.
            int day = (now_day - 1 + i) % 7 + 1;
            // (day + 5) % 7 maps Monday (2) to bit 0 and Sunday (1) to bit 6. With mask 5 (Monday
            // and Wednesday) on a Tuesday, Tuesday's bit 1 is clear and Wednesday's bit 2 is set,
            // so 4 is returned. Today is skipped when its time has passed.
            if ((alertInterval & (1 << ((day + 5) % 7))) != 0 && !(i == 0 && passedToday))
            {
                return day;
            }
        }
        // Reached only when none of the low seven bits is set, because the scan covers all seven
        // weekdays and revisits today at i == 7.
        return (int)(Math.log(alertInterval << 2) / Math.log(2));
    }
    
    private static boolean isNextDay(Calendar day, Calendar next)
    {
        // Works on a clone so the caller's Calendar keeps its time. Comparing year and day of year
        // handles the last day of a year rolling into the next.
        Calendar c = (Calendar)day.clone();
        c.add(Calendar.DAY_OF_MONTH, 1);
        return c.get(Calendar.YEAR) == next.get(Calendar.YEAR)
                && c.get(Calendar.DAY_OF_YEAR) == next.get(Calendar.DAY_OF_YEAR);
    }
    
    public static String getPullUpdateTimeStr()
    {
        // Android's DateUtils formats the current moment with abbreviated date and time, following
        // the app context's locale and 24-hour setting.
        return DateUtils.formatDateTime(MyApplication.getInstance(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
    }
    
    /**
     * 获取消息中的日期字符串
     * 
     * @param time 秒
     * @return
     */
    public static String getConfMsgDateStr(long time)
    {
        StringBuilder sb = new StringBuilder();
        Calendar instance = Calendar.getInstance();
        // time is in seconds. Zero or negative means now, and the result is zero-padded "MM.dd".
        if (time > 0L)
        {
            instance.setTimeInMillis(time * 1000);
        }
        else
        {
            instance.setTimeInMillis(System.currentTimeMillis());
        }
        
        int month = instance.get(Calendar.MONTH) + 1;
        int day = instance.get(Calendar.DAY_OF_MONTH);
        sb.append(String.format("%02d", month)).append(".").append(String.format("%02d", day));
        return sb.toString();
    }
    
    /** 
     *将时间戳转换成日期
     * @return
     */
    public static Date convertTimestampToDate(Long time)
    {
        Calendar calendar = Calendar.getInstance();
        // time is in milliseconds. A null Long throws NullPointerException when unboxed.
        calendar.setTimeInMillis(time);
        return calendar.getTime();
    }
    
    /**
     * This shows only the day, never the time.
     */
    public static String formatToDate(Context mContext, long time)
    {
        long now = System.currentTimeMillis();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        Calendar now_cal = Calendar.getInstance();
        now_cal.setTimeInMillis(now);
        String show = null;
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int nowYear = now_cal.get(Calendar.YEAR);
        int nowMonth = now_cal.get(Calendar.MONTH) + 1;
        int nowDay = now_cal.get(Calendar.DAY_OF_MONTH);
        if (year == nowYear && month == nowMonth && day == nowDay)
        {// 今天
            show = mContext.getResources().getString(R.string.today);
        }
        else if (isNextDay(cal, now_cal))
        {
            // 昨天
            show = mContext.getResources().getString(R.string.yestoday);
        }
        else if (year == nowYear)
        {// 同年
            show = (month > 9 ? month : "0" + month) + "/" + (day > 9 ? day : "0" + day);
        }
        else
        {// 跨年
            show = year + " " + (month > 9 ? month : "0" + month) + "/" + (day > 9 ? day : "0" + day);
        }
        return show;
    }

    /**
     * 返回以周一为一周第一天时，该日期在一周中的索引(0~6)
     */
    public static int advanceIndex(Calendar c)
    {
        int day;
        // Re-bases DAY_OF_WEEK so that Monday is 0. Sunday (1) gives -1, which the wrap turns into
        // 6.
        day = c.get(Calendar.DAY_OF_WEEK) - 2;
        if (day < 0)
            day = day + 7;
        return day;
    }

    /**
     * 方法的作用:
     * 从cal往前day天开始，依次获取42天的时间戳(会修改cal)
     */
    public static long[] getCalendarDates(Calendar cal, int day)
    {
        long dates[] = new long[42];
        // The caller's Calendar is moved back by day first and then left 42 days after that start.
        // Each entry keeps the time of day cal had.
        cal.add(Calendar.DATE, -day);
        for (int i = 0; i < dates.length; i++)
        {
            dates[i] = cal.getTimeInMillis();
            cal.add(Calendar.DATE, 1);
        }
        return dates;
    }

    /**
     * 方法的作用:
     * 获取指定年月在月历视图中显示的42天的时间戳(以周一为一周第一天)
     */
    public static long[] getCalendarDates(int year, int month)
    {
        long dates[] = new long[42];
        // month is 0-based, as in the GregorianCalendar constructor, and the time is local
        // midnight. Going back by advanceIndex reaches the Monday on or before the 1st; if the 1st
        // is a Thursday, that is three days earlier.
        GregorianCalendar calendar = new GregorianCalendar(year, month, 1);
        calendar.add(GregorianCalendar.DATE, -advanceIndex(calendar));
        // 42 entries are six rows of seven days, enough for any month starting on any weekday.
        for (int i = 0; i < dates.length; i++)
        {
            dates[i] = calendar.getTimeInMillis();
            calendar.add(GregorianCalendar.DATE, 1);
        }
        return dates;
    }

    /**
     * 方法的作用:
     * 获取指定年月在月历视图中显示的第一天和最后一天(第42天)的时间戳
     */
    public static long[] getCalendarStartEndDates(int year, int month)
    {
        long dates[] = new long[2];
        GregorianCalendar calendar = new GregorianCalendar(year, month, 1);
        // Uses the same Monday start as getCalendarDates(int, int), then adds 41 days to reach the
        // 42nd cell.
        calendar.add(GregorianCalendar.DATE, -advanceIndex(calendar));
        dates[0] = calendar.getTimeInMillis();
        calendar.add(GregorianCalendar.DATE, 41);
        dates[1] = calendar.getTimeInMillis();
        return dates;
    }

    /**
     * 方法的作用:返回这个时间的年
     */
    public static int getYear(long longTime)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(longTime);
        return cal.get(Calendar.YEAR);
    }

    /**
     * 方法的作用:返回这个时间的月
     */
    public static int getMonth(long longTime)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(longTime);
        // The month is 0-based, as in Calendar.MONTH.
        return cal.get(Calendar.MONTH);
    }

    /**
     * 方法的作用:返回这个时间的天
     */
    public static int getDayOfMonth(long longTime)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(longTime);
        return cal.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 方法的作用:返回这个时间的天(两位数字符串)
     */
    public static String getDayOfMonthString(long longTime)
    {
        int day = getDayOfMonth(longTime);
        String value = String.valueOf(day);
        // Days below 10 get a leading zero, so 7 becomes "07".
        return day < 10 ? "0" + value : value;
    }
    
    /**
     * 返回相差月份
     */
    public static int diffMonths(long leftTime, long rightTime)
    {
        // Both timestamps are in milliseconds and are read in the default zone.
        return diffMonths(convertTimestampToDate(leftTime), convertTimestampToDate(rightTime));
    }
    
    /** 
     * 返回相差月份(rightDate的月份减去leftDate的月份)
     * @param leftDate 时间1 
     * @param rightDate 时间2 
     * @return 相差月份
     */
    
    public static int diffMonths(Date leftDate, Date rightDate)
    {
        Calendar c = Calendar.getInstance();
        c.setTime(leftDate);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(rightDate);
        int y = c.get(Calendar.YEAR);
        int m = c.get(Calendar.MONTH);
        int y2 = c2.get(Calendar.YEAR);
        int m2 = c2.get(Calendar.MONTH);
        // Only year and month count; the day of the month is ignored. Left November (10) and right
        // February (1) of the next year give 12 + (1 - 10) = 3. Negative when right is earlier.
        return diffMonths(y, m, y2, m2);
    }
    
    public static int diffMonths(int y, int m, int y2, int m2)
    {
        // Plain arithmetic on year and month fields. A month index is valid whether 0-based or
        // 1-based, as long as both sides use the same base.
        return (y2 - y) * 12 + (m2 - m);
    }
    
    public static String formatWeekNameByWeekno(Context context, int weekno)
    {
        int weekResId = 0;
        // Values outside Calendar.SUNDAY to SATURDAY leave the id at 0, and Android's getString(0)
        // then throws Resources.NotFoundException.
        switch (weekno)
        {
            case Calendar.SUNDAY:
                weekResId = R.string.sunday;
                break;
            case Calendar.MONDAY:
                weekResId = R.string.monday;
                break;
            case Calendar.TUESDAY:
                weekResId = R.string.tuesday;
                break;
            case Calendar.WEDNESDAY:
                weekResId = R.string.wednesday;
                break;
            case Calendar.THURSDAY:
                weekResId = R.string.thursday;
                break;
            case Calendar.FRIDAY:
                weekResId = R.string.friday;
                break;
            case Calendar.SATURDAY:
                weekResId = R.string.saturday;
                break;
            default:
               break;
        }
        return context.getString(weekResId);
    }

    public static String formatTimeByUnix(String formatPattern, long timestampSecond)
    {
        // timestampSecond is widened inside a long multiplication, then formatted with the
        // caller's pattern in the default zone and locale.
        SimpleDateFormat format = new SimpleDateFormat(formatPattern);
        Date date = new Date(timestampSecond * 1000);
        return format.format(date);
    }

    /**
     * 时间叠加 天
     *
     * @param timestamp 时间戳(秒)
     * @param days 天
     * @return long 时间戳(秒)
     */
    public static long addDays(long timestamp, int days)
    {
        // days * 86,400 is computed in int before being added to the long, so it wraps above
        // 24,855 days. The timestamp is in seconds.
        return timestamp + days * 24 * 60 * 60;
    }

    public static int parseAlertInterval(int weekday)
    {
        // Any weekday bit in the low seven gives 604,800,000, which is 7 × 86,400,000, one week in
        // milliseconds. A mask with none of those bits gives 0.
        int isWeeklyInterval = weekday & 0x7F;
        return (isWeeklyInterval != 0) ? 604800000 : 0;
    }
}
