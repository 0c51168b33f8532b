/*
 * Static helpers that convert between Date, Calendar, epoch milliseconds and strings using the
 * pattern constants declared here. Each call builds its own SimpleDateFormat with the default
 * locale, so no formatter is shared between calls. The parsing methods log failures through
 * CLogCatAdapter and fall back to yyyy-MM-dd, the current time or null instead of throwing
 * ParseException. The duration helpers split a millisecond difference into days, hours, minutes
 * and seconds. isToday and saveMsg share the year, month, date and minute entries in SharedUtils,
 * and isToday calls saveMsg itself, so each check also records today for the next one.
 */
package com.sellelor.sdk.control.util;

import android.content.Context;
import android.text.format.Time;

import com.ZalneTia.LogCatAdapter.CLogCatAdapter;

import org.apache.commons.lang.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public final class DateUtil
{

    /**
     * Log tag passed to CLogCatAdapter by the parsing methods when they report failures.
     */
    public static final String         TAG        = "DateUtil";

    public static final String         DATE_PATTERN        = "yyyy-MM-dd";

    public static final String         MONTH_PATTERN        = "yyyy-MM";

    public static final String         DATE_CHINESE_PATTERN        = "yyyy年MM月dd日";

    public static final String         TIME_PATTERN        = "HH:mm";

    public static final String         TIME_SECOND_PATTERN        = "HH:mm:ss";

    public static final String         DATE_TIME_PATTERN        = "yyyy-MM-dd HH:mm:ss";


    /**
     * Left-pads a one-character number with a zero: 7 becomes "07" and 12 stays "12", while -5
     * already has two characters and stays "-5".
     */
    public static String format(int i)
    {
        String s = "" + i;

        if (s.length() == 1)
        {
            s = "0" + s;
        }

        return s;
    }

    /**
     * Private so the class is used only through its static members.
     */
    private DateUtil()
    {
    }

    /**
     * Formats the date with yyyy-MM-dd HH:mm:ss and parses it back through strtoDate, so
     * milliseconds are dropped: 10:15:30.789 comes back as 10:15:30.000. A null date gives a null
     * Calendar.
     */
    public static Calendar getToday(Date date)
    {
        Calendar today = null;
        if(date != null)
        {
            String todayString = new SimpleDateFormat(DATE_TIME_PATTERN, Locale.getDefault()).format(date);
            today = new GregorianCalendar();
            today.setTime(DateUtil.strtoDate(todayString));
        }
        return today;
    }

    /**
     * Return the given date with the default yyyy-MM-dd format,
     * or an empty string if the date is null
     */

    public static String getDate(Date date)
    {
        SimpleDateFormat df = new SimpleDateFormat(DATE_PATTERN, Locale.getDefault());
        String returnValue = "";
        if (date != null)
        {
            returnValue = df.format(date);
        }
        return (returnValue);
    }

    /**
     * Return the given date with the default yyyy-MM-dd HH:mm:ss format,
     * or an empty string if the date is null
     */
    public static String getDateTime(Date date)
    {
        SimpleDateFormat df = new SimpleDateFormat(DATE_TIME_PATTERN, Locale.getDefault());
        String returnValue = "";
        if (date != null)
        {
            returnValue = df.format(date);
        }
        return (returnValue);
    }


    /**
     * This method attempts to convert a String to a Date, falling back to
     * the yyyy-MM-dd pattern
     * 
     * @param aMask
     *            the date pattern the string is in
     * @param strDate
     *            a string representation of the date
     * @return a converted Date object. Returns null if it fails.
     * 
     */

    public static Date convertStringToDate(String aMask, String strDate)
    {
        SimpleDateFormat df = null;
        Date date = null;
        df = new SimpleDateFormat(aMask, Locale.getDefault());
        try
        {
            date = df.parse(strDate);
        }
        catch (ParseException pe)
        {
            // The string is retried as a plain yyyy-MM-dd date; only when that also fails is the
            // error logged and null returned.
            try
            {
                df = new SimpleDateFormat(DATE_PATTERN, Locale.getDefault());
                date = df.parse(strDate);
            }
            catch (ParseException pe2)
            {
                CLogCatAdapter.e(TAG, pe2.getMessage());
            }
        }

        return (date);
    }

    /**
     * This method attempts to convert a String to a time
     * 
     * @param aMask
     *            the time pattern the string is in; guessed from the string if empty
     * @param strDate
     *            a string representation of the time
     * @return a converted Date object. Returns the current date if it fails.
     * 
     */

    public static Date convertStringToTime(String aMask, String strDate)
    {
        SimpleDateFormat df = null;
        Date date = new Date();
        if (StringUtils.isNotEmpty(strDate))
        {
            // A caller-supplied mask wins; otherwise the pattern is chosen from the number of
            // colon-separated parts: "08:30:15" has three and uses HH:mm:ss, "08:30" uses HH:mm,
            // and "8" uses HH. A non-empty string always splits into at least one part, so df is
            // set on every path.
            if (StringUtils.isNotEmpty(aMask))
            {
                df = new SimpleDateFormat(aMask, Locale.getDefault());
            }
            else if (strDate.split(":").length >= 3)
            {
                df = new SimpleDateFormat(TIME_SECOND_PATTERN, Locale.getDefault());
            }
            else if (strDate.split(":").length >= 2)
            {
                df = new SimpleDateFormat(TIME_PATTERN, Locale.getDefault());
            }
            else if (strDate.split(":").length >= 1)
            {
                df = new SimpleDateFormat("HH", Locale.getDefault());
            }
            // Only time fields are parsed, so the returned Date carries SimpleDateFormat's default
            // date of 1 January 1970 in the default time zone; on failure the current time set
            // above is kept.
            try
            {
                date = df.parse(strDate);
            }
            catch (Exception pe)
            {
                CLogCatAdapter.e(TAG, "DateUtil.convertStringToTime : " + pe.getMessage());
            }
        }
        return (date);
    }

    /**
     * This method attempts to reformat a Date String with the given pattern
     * 
     * @param referStr
     *            the date pattern; yyyy-MM-dd if empty
     * @param strdate
     *            a string representation of the date to format
     * @return a converted Date String. Uses the current date if parsing fails.
     * 
     */

    public static String convertDateStrToString(String referStr, String strdate)
    {
        SimpleDateFormat df = null;
        Date date = new Date();
        if (StringUtils.isEmpty(referStr))
        {
            referStr = DATE_PATTERN;
        }
        df = new SimpleDateFormat(referStr, Locale.getDefault());

        try
        {
            date = df.parse(strdate);
        }
        catch (Exception pe)
        {
            try
            {
                df = new SimpleDateFormat(DATE_PATTERN, Locale.getDefault());
                date = df.parse(strdate);
            }
            catch (Exception pe2)
            {
                CLogCatAdapter.e(TAG, "DateUtil.convertStringToDate : " + pe2.getMessage());
            }
        }
        // The output always uses referStr, even when the input only parsed with the yyyy-MM-dd
        // fallback. If both parses fail, the current date is formatted instead.
        return DateUtil.getDateTime(referStr, date);
    }

    /**
     * Despite the name, this formats the given date, not the current time, using yyyy-MM-dd
     * HH:mm:ss.
     */
    public static String getTimeNow(Date dt)
    {
        return getTimeNow(dt, DATE_TIME_PATTERN);
    }

    public static String getTimeNow(Date dt, String format)
    {
        return getDateTime(format, dt);
    }

    /**
     * Return the given date/time with the given format,
     * or an empty string if the date is null
     */
    public static String getDateTime(String format, Date date)
    {
        // Shared formatter that getTimeNow, dateToStr, dateNum, millisToDate and
        // convertDateStrToString all delegate to.
        String returnValue = "";
        if (date != null)
        {
            SimpleDateFormat df = new SimpleDateFormat(format, Locale.getDefault());
            returnValue = df.format(date);
        }
        return (returnValue);
    }


    public static String dateToStr(Date dt)
    {
        return getDateTime(DATE_TIME_PATTERN, dt);
    }

    /**
     * Because this goes through convertStringToDate, a date-only string in yyyy-MM-dd form still
     * parses, to midnight, and an unparseable string gives null.
     */
    public static Date strtoDate(String dt)
    {
        return convertStringToDate(DateUtil.DATE_TIME_PATTERN, dt);
    }

    /**
     * Takes a count of seconds and gives mm:ss. Minutes are not wrapped into hours, so 125 gives
     * "02:05" and 3725 gives "62:05"; any negative input gives "00:00".
     */
    public static String timeToString(long time)
    {
        if (time < 0)
        {
            return "00:00";
        }

        StringBuffer sb = new StringBuffer();

        long minute = time / 60;
        if (minute < 10)
        {
            sb.append("0");
            sb.append(minute);
        }
        else
        {
            sb.append(minute);
        }

        sb.append(":");

        long second = time % 60;

        if (second < 10)
        {
            sb.append("0");
            sb.append(second);
        }
        else
        {
            sb.append(second);
        }

        return sb.toString();
    }

    /**
     * Shifts the current time by offsetValue in the given Calendar field and formats the result.
     * For example, Calendar.DAY_OF_MONTH with -1 gives the same clock time one day earlier.
     */
    public static String dateNum(String formatString, int field, int offsetValue)
    {
        Calendar c = Calendar.getInstance();

        c.add(field, offsetValue);
        return getDateTime(formatString, c.getTime());
    }

    /**
     * Returns true only when date2 is strictly after date1. Equal values, or either string failing
     * to parse, give false. An empty format means yyyy-MM-dd HH:mm:ss.
     */
    public static boolean dateCompare(String date1, String date2, String format)
    {
        boolean compareResult = false;

        format = StringUtils.isEmpty(format) ? DATE_TIME_PATTERN : format;

        SimpleDateFormat df = new SimpleDateFormat(format, Locale.getDefault());

        try
        {
            Date firstDate = df.parse(date1);

            Date secondDate = df.parse(date2);

            compareResult = secondDate.after(firstDate);
        }
        catch (ParseException e)
        {
            CLogCatAdapter.e(TAG, e.getMessage());
        }
        return compareResult;
    }

    /**
     * Builds a readable span from day, hour, minute and second suffixes and omits each zero unit.
     * Null input gives "0天", and a difference under one second gives an empty string.
     */
    public static String getBetweenDayTime(Date startDate, Date endDate)
    {
        if (startDate == null || endDate == null)
        {
            return "0天";
        }
        long day = 0;
        long hour = 0;
        long min = 0;
        long sec = 0;

        long diff = endDate.getTime() - startDate.getTime();

        // Each unit subtracts the larger units already taken. For 90061000 ms, day is 1, hour is
        // 25-24=1, min is 1501-1440-60=1 and sec is 1, giving "1天1小时1分1秒".
        day = diff / (24 * 60 * 60 * 1000);
        hour = (diff / (60 * 60 * 1000) - day * 24);
        min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
        sec = (diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);

        StringBuffer sb = new StringBuffer();

        if (day != 0)
        {
            sb.append(day);
            sb.append("天");
        }
        if (hour != 0)
        {
            sb.append(hour);
            sb.append("小时");
        }
        if (min != 0)
        {
            sb.append(min);
            sb.append("分");
        }
        if (sec != 0)
        {
            sb.append(sec);
            sb.append("秒");
        }
        return sb.toString();
    }

    /**
     * Returns 0 unless endDate is later than startDate.
     */
    public static long getSeconds(Date startDate, Date endDate)
    {
        if (startDate.getTime() >= endDate.getTime())
        {
            return 0;
        }
        long day = 0;
        long hour = 0;
        long min = 0;

        long diff = endDate.getTime() - startDate.getTime();

        day = diff / (24 * 60 * 60 * 1000);
        hour = (diff / (60 * 60 * 1000) - day * 24);
        min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);

        // Rebuilding the days, hours and minutes and then adding the leftover seconds equals
        // diff/1000: 90061500 ms gives 86400+3600+60+1 = 90061.
        return Math.abs(day * 24 * 60 * 60 + hour * 60 * 60 + min * 60 + (diff / 1000) % 60);
    }

    /**
     * Converts text ending in a minute, hour or day unit into minutes, checked in that order:
     * "30分钟" gives 30, "2小时" gives 120 and "1天" gives 1440. Text with none of these units, or
     * empty text, gives 0; a non-numeric prefix makes Integer.parseInt throw
     * NumberFormatException.
     */
    public static int getMinute(String timeText)
    {

        if (StringUtils.isNotEmpty(timeText))
        {
            if (StringUtils.indexOf(timeText, "分钟") >= 0)
            {
                return Integer.parseInt(StringUtils.substringBeforeLast(timeText, "分钟"));
            }
            else if (StringUtils.indexOf(timeText, "小时") >= 0)
            {
                return Integer.parseInt(StringUtils.substringBeforeLast(timeText, "小时")) * 60;
            }
            else if (StringUtils.indexOf(timeText, "天") >= 0)
            {
                return Integer.parseInt(StringUtils.substringBeforeLast(timeText, "天")) * 24 * 60;
            }
        }
        return 0;
    }

    /**
     * Calendar numbers Sunday as 1, so the result runs from 0 for Sunday to 6 for Saturday.
     */
    public static int getWeekForDate(Date date)
    {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.DAY_OF_WEEK) - 1;
    }

    public static int getWeekForDate(Calendar calendar)
    {
        return calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }

    public static String getWeekForDate2Str(Date date)
    {
        String weekDate = "";
        if (date != null)
        {
            String[] WEEK = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

            Calendar c = Calendar.getInstance();
            c.setTime(date);
            // DAY_OF_WEEK is 1 to 7, so the index lands in 0 to 6 of the seven-entry array; the
            // clamp only guards the lower bound.
            int week = c.get(Calendar.DAY_OF_WEEK) - 1;
            if (week < 0)
            {
                week = 0;
            }
            weekDate = WEEK[week];
        }
        return weekDate;
    }

    /**
     * 把一个长整型的时间还原为时间字符串
     * 
     * @param format
     *            日期时间字符串格式, 为空时使用 yyyy-MM-dd HH:mm:ss
     * @param millis
     *            SINCE 1970 00:00:00.000 GMT 的毫秒数, 为0时取当前时间
     */
    public static String millisToDate(String format, long millis)
    {
        if (StringUtils.isEmpty(format))
        {
            format = DateUtil.DATE_TIME_PATTERN;
        }
        if (millis == 0)
        {
            millis = System.currentTimeMillis();
        }

        // Formatting goes through a Calendar in the default time zone, so the same millis render
        // differently on devices set to different zones.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return DateUtil.getDateTime(format, c.getTime());
    }

    /**
     * On the first call no day is stored yet, so the -1 defaults make the result true. Later calls
     * compare the stored day with today.
     */
    public static boolean isToday(Context context)
    {
        Time time = new Time();
        time.setToNow();
        int year = time.year;
        int month = time.month;
        int date = time.monthDay;

        int tempYear = (Integer)SharedUtils.get(context, "year", -1);
        int tempMonth = (Integer)SharedUtils.get(context, "month", -1);
        int tempDate = (Integer)SharedUtils.get(context, "date", -1);
        // The current day is saved before the comparison but after the old values have been read,
        // so the next call compares against this call's day.
        saveMsg(context);
        if ((tempYear != -1) && (tempMonth != -1) && (tempDate != -1))
        {
            if ( (tempYear) != (year) || (tempMonth) != (month) || (tempDate) != (date))
            {
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * Time.month is zero-based, and isToday compares it only against values written here, so the
     * two stay consistent. The minute is stored but isToday does not read it.
     */
    public static void saveMsg(Context context)
    {
        Time time = new Time();
        time.setToNow();
        int year = time.year;
        int month = time.month;
        int date = time.monthDay;
        int minute = time.minute;
        SharedUtils.put(context, "year", year);
        SharedUtils.put(context, "month", month);
        SharedUtils.put(context, "date", date);
        SharedUtils.put(context, "minute", minute);
    }

}
