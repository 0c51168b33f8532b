/*
 * Converts epoch values, Date and Calendar objects into one another and builds display text from
 * them: formatted dates, weekday names from string resources, today/yesterday/tomorrow labels,
 * durations, month-grid ranges and next alarm times. Every method is static and no state is kept
 * between calls besides the log tag. Methods that read calendar fields build a fresh Calendar from
 * Calendar.getInstance(), so results follow the device's default time zone and locale. Many of the
 * label formatters compare the target with the current clock and use the private isNextDay check
 * for adjacent days. Units differ between methods: most take milliseconds, but formatConfDate,
 * getYearMonthDayWeekString, getToday00Time, getSomeDay00Time and parseNextAlertTime work in
 * seconds, and callers must pass the matching unit.
 */
package com.sellelor.base.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.sellelor.base.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Description: 日期工具类
 * <p/>
 */
public class DateUtil {
    private static final String TAG = "DateUtil";

    /**
     * 格式化日期
     * <p/>
     *
     * @param date   日期
     * @param format 日期格式
     * @return String
     */
    public static String formatDate(Date date, String format) {
        // A null date or a null or empty pattern is logged and yields an empty string rather than
        // an exception.
        if (null == date || TextUtils.isEmpty(format)) {
            Log.e(TAG, "formatDate->invalid param null");
            return "";
        }

        try {
            // A new formatter is built on every call, with the default locale and time zone, so no
            // formatter instance is shared between threads. An invalid pattern throws
            // IllegalArgumentException, which the catch below turns into an empty string.
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            return sdf.format(date);
        } catch (Exception e) {
            Log.e(TAG, "formatDate->exception: " + e.getMessage());
            return "";
        }
    }

    /**
     * 格式化日期
     * <p/>
     *
     * @param date   日期
     * @param format 日期格式
     * @return String
     */
    public static String formatDate(long date, String format) {
        // The long is autoboxed for convertTimestampToDate, which never returns null, so here only
        // an empty or null format leads to the empty result.
        return formatDate(convertTimestampToDate(date), format);
    }

    /**
     * Description: 转换为日期
     * <p/>
     *
     * @param dateLong 日期
     * @return Date
     */
    public static Date convertTimestampToDate(Long dateLong) {
        // dateLong is unboxed at setTimeInMillis, so a null argument throws NullPointerException.
        // The result holds the same instant as the timestamp.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateLong);

        return calendar.getTime();
    }

    /**
     * 获取日期
     *
     * @param time 时间
     * @return int
     */
    public static int getDayOfMonth(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        // Day number 1 to 31 in the default time zone.
        return cal.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 获取日期
     *
     * @param time 时间
     * @return String
     */
    public static String getDayOfMonthString(long time) {
        int day = getDayOfMonth(time);
        // Zero-pads to two digits: day 5 gives "05", day 12 gives "12".
        if (day < 10) {
            return "0" + day;
        } else {
            return String.valueOf(day);
        }
    }

    /**
     * Maps Calendar.DAY_OF_WEEK (Sunday 1 to Saturday 7) to a column in a Monday-first week:
     * Monday 2 gives 0, Saturday 7 gives 5, and Sunday 1 gives -1, which is wrapped to 6. Given
     * the first day of a month, the result is the number of cells from the previous month that
     * fill the first grid row.
     */
    public static int advanceIndex(Calendar calendar) {
        int firstDayOfMonth = calendar.get(Calendar.DAY_OF_WEEK) - 2;
        if (firstDayOfMonth < 0) {
            firstDayOfMonth = firstDayOfMonth + 7;
        }
        return firstDayOfMonth;
    }

    /**
     * Description:
     * <p/>
     *
     * @param cal
     * @param firstDayOfMonth
     * @return long[]
     */
    public static long[] getCalendarDates(Calendar cal, int firstDayOfMonth) {
        // Forty-two cells are six rows of seven days, which holds any month once the first row
        // starts on a Monday.
        long[] dates = new long[42];
        // This mutates the caller's Calendar. It first moves back to the Monday that opens the
        // grid, and after the loop it sits one day past the last cell. Example: a month starting
        // on Wednesday gives firstDayOfMonth 2, so the first cell is the Monday two days earlier.
        cal.add(Calendar.DAY_OF_MONTH, -firstDayOfMonth);
        for (int i = 0; i < dates.length; i++) {
            // Each cell keeps the time of day of cal. Adding DAY_OF_MONTH rather than a fixed
            // number of milliseconds keeps that local clock time across daylight-saving changes.
            dates[i] = cal.getTimeInMillis();
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }

        return dates;
    }

    /**
     * Description:
     * <p/>
     *
     * @param year
     * @param month
     * @return long[]
     */
    public static long[] getCalendarStartEndDates(int year, int month) {
        // dates[0] is the first cell and dates[1] the last cell of the same 6×7 grid that
        // getCalendarDates fills.
        long[] dates = new long[2];

        // month is zero-based like the Calendar constants, and the calendar starts at local
        // midnight of day 1 in the default time zone.
        Calendar startCal = new GregorianCalendar(year, month, 1);
        int firstDayOfMonth = DateUtil.advanceIndex(startCal);

        // Set the starting date for the beginning of the view
        startCal.add(Calendar.DAY_OF_MONTH, -firstDayOfMonth);
        dates[0] = startCal.getTimeInMillis();

        // Add 41 days to the start date and set it to our ending date
        startCal.add(Calendar.DAY_OF_MONTH, 41);
        dates[1] = startCal.getTimeInMillis();
        return dates;
    }

    /**
     * Returns local midnight today. HOUR_OF_DAY, HOUR and AM_PM are all cleared, so the 24-hour
     * and 12-hour fields agree whichever one Calendar resolves from.
     */
    public static Date getNowDate() {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.AM_PM, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        date = calendar.getTime();
        return date;
    }

    /**
     * Description: 获取今月时间
     *
     * @param
     * @return Date
     */
    public static Date getNowMonth() {
        // Same clearing as getNowDate, but on day 1, which gives local 00:00 on the first day of
        // the current month.
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.AM_PM, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Log.d(TAG, calendar.toString());
        return calendar.getTime();
    }

    /**
     * Description: 获取今月最后一天时间
     *
     * @param
     * @return Date
     */
    public static Date getNowMonthLastDate() {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // getActualMaximum yields 28, 29, 30 or 31 depending on the month and on leap years.
        calendar.set(Calendar.DAY_OF_MONTH,
                calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.HOUR, 23);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.AM_PM, 0);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        Log.d(TAG, calendar.toString());
        return calendar.getTime();
    }

    /**
     * Keeps the current time of day and only changes the day number. Calendar is lenient by
     * default, so a day below 1 rolls into the previous month. On the 3rd of March with aDiff 5
     * the day becomes -2, which is 26 February in a non-leap year. A negative aDiff moves forward.
     */
    public static Date getNowDateBefore(int aDiff) {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_MONTH,
                calendar.get(Calendar.DAY_OF_MONTH) - aDiff);
        return calendar.getTime();
    }

    /**
     * Description: 根据日期计算星期
     *
     * @param time
     * @param context
     * @return String
     */
    public static String parseWeek(long time, Context context) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int year = calendar.get(Calendar.YEAR);
        // Converted to a 1-based month because the overload below takes 1-based months and
        // subtracts one again.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        return parseWeek(year, month, day, context);
    }

    /**
     * Description: 根据日期计算星期
     *
     * @param year
     * @param month
     * @param day
     * @param context
     * @return String
     */
    public static String parseWeek(int year, int month, int day,
                                   Context context) {
        String week = "";
        // Indexed by DAY_OF_WEEK - 1, so Sunday comes first to match Calendar's numbering 1 to 7.
        String[] weekArray = new String[]{
                context.getString(R.string.sunday),
                context.getString(R.string.monday),
                context.getString(R.string.tuesday),
                context.getString(R.string.wednesday),
                context.getString(R.string.thursday),
                context.getString(R.string.friday),
                context.getString(R.string.saturday)};
        // Only the date fields are set, and the current time of day stays. An out-of-range day or
        // month rolls over leniently instead of failing.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        week = weekArray[dayOfWeek - 1];

        return week;
    }

    /**
     * 加减如新的时间
     *
     * @param date  时间
     * @param flags 秒 负减整加
     * @return Date
     */
    public static Date addSeconds(Date date, int flags) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.add normalises the overflow into minutes, hours and days, and a negative flags
        // value moves back in time.
        calendar.add(Calendar.SECOND, flags);
        return calendar.getTime();
    }

    /**
     * 加减如新的时间
     *
     * @param date  时间
     * @param flags 分钟 负减整加
     * @return Date
     */
    public static Date addMintues(Date date, int flags) {
        // addDays, addHours and addMintues all end in one SECOND add through this chain, so a
        // "day" is always 86400 seconds, not a calendar day across a daylight-saving change.
        return addSeconds(date, flags * 60);
    }

    /**
     * 加减如新的时间
     *
     * @param date  时间
     * @param flags 小时 负减整加
     * @return Date
     */
    public static Date addHours(Date date, int flags) {
        return addMintues(date, flags * 60);
    }

    /**
     * 加减如新的时间
     *
     * @param date  时间
     * @param flags 天 负减整加
     * @return Date
     */
    public static Date addDays(Date date, int flags) {
        // flags * 24 * 60 seconds is int arithmetic: beyond 24855 days (2147483647 / 86400) the
        // product overflows before it reaches Calendar.
        return addHours(date, flags * 24);
    }

    /**
     * 时区转换
     *
     * @param time 时间
     * @param fts  起始时区
     * @param bts  结束时区
     * @return String
     */
    public static String parseTimeZone(String time, String fts, String bts) {
        // TimeZone.getTimeZone falls back to GMT for an ID it does not recognise, so a misspelled
        // zone is treated as GMT rather than rejected.
        TimeZone zone = TimeZone.getTimeZone(fts);
        TimeZone endTimeZone = TimeZone.getTimeZone(bts);
        Date d = null;
        // Parsing in the source zone fixes an absolute instant, and formatting that instant in the
        // target zone gives the converted wall time. For example, 10:30 in a UTC+8 zone formats as
        // 02:30 in UTC on the same date. Input that does not match the pattern returns an empty
        // string.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        sdf.setTimeZone(zone);
        try {
            d = sdf.parse(time);
        } catch (ParseException e) {
            Log.e(TAG, "parse exception: ", e);
            return "";
        }
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        sdf.setTimeZone(endTimeZone);
        return sdf.format(d);
    }

    /**
     * 根据时间来显示
     *
     * @param context
     * @param time
     * @return String
     */
    public static String parseLongTimeToString(Context context, long time) {
        // Three outcomes: HH:mm for today, the "yesterday" string, and otherwise month-day.
        String text = "";
        Calendar pointTime = Calendar.getInstance();
        pointTime.setTimeInMillis(time);
        Calendar currentTime = Calendar.getInstance();
        currentTime.setTimeInMillis(System.currentTimeMillis());
        int pointYear = pointTime.get(Calendar.YEAR);
        int pointMonth = pointTime.get(Calendar.MONTH);
        int pointDay = pointTime.get(Calendar.DAY_OF_MONTH);
        int year = currentTime.get(Calendar.YEAR);
        int month = currentTime.get(Calendar.MONTH);
        int day = currentTime.get(Calendar.DAY_OF_MONTH);

        if (pointYear == year && pointMonth == month && pointDay == day) { //同一天显示具体时间
            int hour = pointTime.get(Calendar.HOUR_OF_DAY);
            int minute = pointTime.get(Calendar.MINUTE);
            // Manual zero padding: hour 7 and minute 5 give "07:05".
            text = (hour > 9 ? hour : ("0" + hour)) + ":" + (minute > 9 ? minute : "0" + minute);
        } else if (isNextDay(pointTime, currentTime)) { //昨天
            text = context.getResources().getString(R.string.yestoday);
        } else {
            // All remaining cases, including future days and other years, show month-day with no
            // padding or year, e.g. month 3 day 7 gives "3-7".
            text = (pointMonth + 1) + "-" + pointDay;
        }
        return text;
    }


    /**
     * True when next falls on the calendar day after day. The clone keeps the caller's Calendar
     * unchanged. Comparing YEAR together with DAY_OF_YEAR handles the year end: the last day of a
     * year plus one becomes day 1 of the next year.
     */
    private static boolean isNextDay(Calendar day, Calendar next) {
        Calendar c = (Calendar) day.clone();
        c.add(Calendar.DAY_OF_MONTH, 1);
        return c.get(Calendar.YEAR) == next.get(Calendar.YEAR)
                && c.get(Calendar.DAY_OF_YEAR) == next.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * The result always ends with HH:mm, and only the prefix depends on how far the time is from
     * now.
     */
    public static String formatMsgTime(Context context, long actualtime) {
        long now = System.currentTimeMillis();
        Calendar ctime = Calendar.getInstance();
        ctime.setTimeInMillis(actualtime);

        Calendar nowtime = Calendar.getInstance();
        nowtime.setTimeInMillis(now);

        int cYear = ctime.get(Calendar.YEAR);
        int cMonth = ctime.get(Calendar.MONTH) + 1;
        int cDay = ctime.get(Calendar.DAY_OF_MONTH);
        int cHour = ctime.get(Calendar.HOUR_OF_DAY);
        int cMin = ctime.get(Calendar.MINUTE);

        int nYear = nowtime.get(Calendar.YEAR);
        int nMonth = nowtime.get(Calendar.MONTH) + 1;
        int nDay = nowtime.get(Calendar.DAY_OF_MONTH);

        String time = (cHour > 9 ? cHour : ("0" + cHour)) + ":" + (cMin > 9 ? cMin : "0" + cMin);

        // Same calendar day: only the time, e.g. "09:05".
        if (cYear == nYear && cMonth == nMonth && cDay == nDay) { //同一天显示具体时间
            // Nothing to do.
        } else if (isNextDay(ctime, nowtime)) { //昨天
            String yesterday = context.getResources().getString(R.string.yestoday);
            time = yesterday + " " + time;
        } else if (cYear == nYear) { //当年今天之前的显示月/日
            String monthDay = (cMonth > 9 ? cMonth : ("0" + cMonth)) + "/" + (cDay > 9 ? cDay : "0" + cDay);
            time = monthDay + " " + time;
        } else {
            // substring(2) keeps the last two digits of a four-digit year, so older dates read
            // yy/MM/dd HH:mm.
            String yearMonthDay = String.valueOf(cYear).substring(2) + "/" + (cMonth > 9 ? cMonth : ("0" + cMonth)) + "/" + (cDay > 9 ? cDay : "0" + cDay);
            time = yearMonthDay + " " + time;
        }

        return time;
    }

    /**
     * Builds a relative label from the age of the timestamp: a minute for future values, seconds
     * up to 30 s, one minute up to 60 s, whole minutes up to 30 minutes, and after that the
     * absolute form from formatMsgTime.
     */
    public static String formatRelativeMsgTime(Context context, long actualtime) {
        String time = "";
        long now = System.currentTimeMillis();

        if (actualtime > now) {
            // A timestamp ahead of the device clock is shown as one minute.
            time = String.format(context.getString(R.string.msg_time_minute), 1);
        } else {
            long value = now - actualtime;
            if (value <= 1000 * 60) {
                // Example: an age of 400 ms gives second 0, shown as 1; an age of 45 s gives the
                // one-minute text.
                int second = (int) (value / 1000);
                if (second <= 30) {
                    time = String.format(context.getString(R.string.msg_time_second), (second == 0 ? 1 : second));
                } else {
                    time = String.format(context.getString(R.string.msg_time_minute), 1);
                }
            } else if (value <= 1000 * 60 * 30) {
                // Integer division floors the value: 90 s gives 1 minute, and 29 min 59 s gives
                // 29.
                int min = (int) (value / (1000 * 60));
                time = String.format(context.getString(R.string.msg_time_minute), min);
            } else {
                time = formatMsgTime(context, actualtime);
            }
        }

        return time;
    }

    public static String formatDeadline(Context context, long deadline) {
        // Built on every call from resources, so the labels follow the current resource locale.
        // The index is DAY_OF_WEEK - 1.
        String[] weekArray = new String[]{
                context.getString(R.string.sunday),
                context.getString(R.string.monday),
                context.getString(R.string.tuesday),
                context.getString(R.string.wednesday),
                context.getString(R.string.thursday),
                context.getString(R.string.friday),
                context.getString(R.string.saturday)};

        Calendar ctime = Calendar.getInstance();
        ctime.setTimeInMillis(deadline);

        Calendar nowtime = Calendar.getInstance();
        nowtime.setTimeInMillis(System.currentTimeMillis());

        int cYear = ctime.get(Calendar.YEAR);
        int cMonth = ctime.get(Calendar.MONTH) + 1;
        int cDay = ctime.get(Calendar.DAY_OF_MONTH);
        int cWeek = ctime.get(Calendar.DAY_OF_WEEK);

        int nYear = nowtime.get(Calendar.YEAR);
        int nMonth = nowtime.get(Calendar.MONTH) + 1;
        int nDay = nowtime.get(Calendar.DAY_OF_MONTH);

        String time = "";

        // The date part is MM/dd in the current year and yy/MM/dd otherwise, and the weekday name
        // follows after two spaces.
        if (cYear == nYear) {
            time = (cMonth > 9 ? cMonth : ("0" + cMonth)) + "/" + (cDay > 9 ? cDay : "0" + cDay);
        } else {
            time = String.valueOf(cYear).substring(2) + "/" + (cMonth > 9 ? cMonth : ("0" + cMonth)) + "/" + (cDay > 9 ? cDay : "0" + cDay);
        }
        //周一
        time += "  " + weekArray[cWeek - 1];

        //同年同月或相邻日时加上今天、昨天或明天
        if (cYear == nYear && cMonth == nMonth || isNextDay(ctime, nowtime) || isNextDay(nowtime, ctime)) {
            // The enclosing condition groups as (same year && same month) || yesterday ||
            // tomorrow, because && binds tighter than ||. Adjacent days across a month boundary
            // have different day numbers, so an equal day number here means today. Other days of
            // the same month get no prefix.
            if (cDay == nDay) { //今天
                time = context.getString(R.string.today) + "  " + time;
            } else if (isNextDay(ctime, nowtime)) { //昨天
                time = context.getResources().getString(R.string.yestoday) + "  " + time;
            } else if (isNextDay(nowtime, ctime)) { //明天
                time = context.getResources().getString(R.string.tomorrow) + "  " + time;
            }
        }

        return time;
    }

    /**
     * Returns a label only, with no time: today, yesterday or tomorrow, then MM/dd within the
     * year, then yy/MM/dd. The yesterday and tomorrow labels carry two trailing spaces and the
     * today label does not.
     */
    public static String formatMonthDay(Context context, long deadline) {
        Calendar ctime = Calendar.getInstance();
        ctime.setTimeInMillis(deadline);

        Calendar nowtime = Calendar.getInstance();
        nowtime.setTimeInMillis(System.currentTimeMillis());

        int cYear = ctime.get(Calendar.YEAR);
        int cMonth = ctime.get(Calendar.MONTH) + 1;
        int cDay = ctime.get(Calendar.DAY_OF_MONTH);

        int nYear = nowtime.get(Calendar.YEAR);
        int nMonth = nowtime.get(Calendar.MONTH) + 1;
        int nDay = nowtime.get(Calendar.DAY_OF_MONTH);

        String time = "";

        //同年同月或相邻日时显示今天、昨天或明天
        if (cYear == nYear || isNextDay(ctime, nowtime) || isNextDay(nowtime, ctime)) {
            // The adjacent-day checks are repeated at each level so that a pair crossing a month
            // or year boundary still reaches the yesterday or tomorrow branch.
            if (cMonth == nMonth || isNextDay(ctime, nowtime) || isNextDay(nowtime, ctime)) {
                if (cDay == nDay) { //今天
                    time = context.getString(R.string.today);
                } else if (isNextDay(ctime, nowtime)) { //昨天
                    time = context.getResources().getString(R.string.yestoday) + "  ";
                } else if (isNextDay(nowtime, ctime)) { //明天
                    time = context.getResources().getString(R.string.tomorrow) + "  ";
                } else {
                    time = (cMonth > 9 ? cMonth : ("0" + cMonth)) + "/" + (cDay > 9 ? cDay : "0" + cDay);
                }
            } else {
                time = (cMonth > 9 ? cMonth : ("0" + cMonth)) + "/" + (cDay > 9 ? cDay : "0" + cDay);
            }
        } else {
            time = String.valueOf(cYear).substring(2) + "/" + (cMonth > 9 ? cMonth : ("0" + cMonth)) + "/" + (cDay > 9 ? cDay : "0" + cDay);
        }

        return time;
    }

    public static String formatSimpleMonthDay(Context context, long deadline) {
        Calendar ctime = Calendar.getInstance();
        ctime.setTimeInMillis(deadline);

        Calendar nowtime = Calendar.getInstance();
        nowtime.setTimeInMillis(System.currentTimeMillis());

        int cMonth = ctime.get(Calendar.MONTH) + 1;
        int cDay = ctime.get(Calendar.DAY_OF_MONTH);

        // Always MM/dd of the deadline, whatever its year.
        return (cMonth > 9 ? cMonth : ("0" + cMonth)) + "/" + (cDay > 9 ? cDay : "0" + cDay);
    }

    /**
     * @param context
     * @param conftime
     * @return String
     */
    public static String formatConfDate(Context context, long conftime) {
        Calendar ctime = Calendar.getInstance();
        // conftime is in seconds; the long multiplication avoids int overflow.
        ctime.setTimeInMillis(conftime * 1000l);

        Calendar nowtime = Calendar.getInstance();
        nowtime.setTimeInMillis(System.currentTimeMillis());

        int cYear = ctime.get(Calendar.YEAR);
        int cMonth = ctime.get(Calendar.MONTH) + 1;
        int cDay = ctime.get(Calendar.DAY_OF_MONTH);

        int nYear = nowtime.get(Calendar.YEAR);
        int nMonth = nowtime.get(Calendar.MONTH) + 1;
        int nDay = nowtime.get(Calendar.DAY_OF_MONTH);

        String time = "";

        //同年同月或相邻日时显示今天、昨天或明天
        if (cYear == nYear || isNextDay(ctime, nowtime) || isNextDay(nowtime, ctime)) {
            if (cMonth == nMonth || isNextDay(ctime, nowtime) || isNextDay(nowtime, ctime)) {
                if (cDay == nDay) { //今天
                    time = context.getString(R.string.today);
                } else if (isNextDay(ctime, nowtime)) { //昨天
                    time = context.getString(R.string.yestoday);
                } else if (isNextDay(nowtime, ctime)) { //明天
                    time = context.getString(R.string.tomorrow);
                } else {
                    // The pattern comes from resources and goes through formatDate, so an empty
                    // pattern yields an empty string.
                    time = formatDate(ctime.getTime(), context.getString(R.string.base_format_month_day));
                }
            } else {
                time = formatDate(ctime.getTime(), context.getString(R.string.base_format_month_day));
            }
        } else {
            time = formatDate(ctime.getTime(), context.getString(R.string.base_format_year_month_day));
        }

        return time;
    }

    /**
     * format string like:00:00
     */
    public static String getDurationTime(int duration, boolean hasHour) {
        // duration is in seconds. Example: 3725 with hasHour gives "01:02:05"; without hours it
        // gives "62:05", because minutes are not wrapped.
        int min = duration / 60;
        int sec = duration % 60;
        String time = "";
        if (hasHour) {
            int hour = min / 60;
            // The fixed locale keeps the digit formatting independent of the device locale.
            time = String.format(Locale.CHINESE, "%02d:%02d:%02d", hour, min % 60, sec);
        } else {
            time = String.format(Locale.CHINESE, "%02d:%02d", min, sec);
        }

        return time;
    }

    public static String formatDuration(int duration) {
        // Minutes and seconds are not padded, so 125 gives 2'5". Exactly 60 falls to the next
        // branch and gives 60", and zero or negative values give 0".
        if (duration > 60) {
            int min = duration / 60;
            int second = duration % 60;

            return min + "'" + second + "\"";
        } else if (duration > 0) {
            return duration + "\"";
        } else {
            return "0\"";
        }
    }

    public static String formatSecondDuration(long duration) {
        // Milliseconds are truncated to whole seconds: 65,400 ms gives "1:05" and 9,999 ms gives
        // "0:09". There is no hour field, so 3,600,000 ms gives "60:00".
        long second = duration / 1000;
        String timestr = "";
        if (second >= 60) {
            long secondOfMinute = second % 60;
            if (secondOfMinute >= 10) {
                timestr = second / 60 + ":" + secondOfMinute;
            } else {
                timestr = second / 60 + ":0" + secondOfMinute;
            }
        } else {
            if (second >= 10) {
                timestr = "0:" + second;
            } else {
                timestr = "0:0" + second;
            }
        }

        return timestr;
    }

    /**
     * 获取当前时间的秒数
     *
     * @return 当前时间的秒数
     */
    public static int getCurrentTimeSeconds() {
        // The cast keeps the seconds correct only while they stay below Integer.MAX_VALUE
        // (2147483647).
        return (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * 获取今天00:00的时间
     *
     * @return 今天00:00的时间
     */
    public static long getToday00Time() {
        // Only HOUR_OF_DAY is cleared here, not HOUR or AM_PM as in getNowDate. The result is in
        // seconds.
        final Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);//时
        calendar.set(Calendar.SECOND, 0);//秒
        calendar.set(Calendar.MINUTE, 0);//分
        calendar.set(Calendar.MILLISECOND, 0);//毫秒数
        final long time = calendar.getTimeInMillis();
        return time / 1000;
    }

    /**
     * 获取今天00:00的时间
     *
     * @return 今天00:00的millis时间
     */
    public static long getToday00TimeMillis() {
        final Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);//时
        calendar.set(Calendar.SECOND, 0);//秒
        calendar.set(Calendar.MINUTE, 0);//分
        calendar.set(Calendar.MILLISECOND, 0);//毫秒数
        return calendar.getTimeInMillis();
    }

    /**
     * Shifts the epoch value of local midnight by the zone and DST offset: in a UTC+8 zone the
     * result is 28,800,000 ms smaller than getToday00TimeMillis.
     */
    public static long getToday00UTCTimeMillis() {
        final Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);//时
        calendar.set(Calendar.SECOND, 0);//秒
        calendar.set(Calendar.MINUTE, 0);//分
        calendar.set(Calendar.MILLISECOND, 0);//毫秒数
        return convertLocalTimeToUTCTime(calendar.getTimeInMillis());
    }

    /**
     * 获取某一天00:00的时间
     *
     * @param time UTC时间
     * @return 某一天00:00的时间
     */
    public static long getSomeDay00Time(long time) {
        // time is in seconds, so it is scaled to milliseconds for getOffset and the offset is
        // scaled back. Adding the offset turns the value into local seconds, and the remainder mod
        // 86400 is the number of seconds since local midnight. Example in UTC+8 with time = 86400k
        // + 3600: (3600 + 28800) % 86400 = 32400, and subtracting that leaves 86400k - 28800,
        // which is local 00:00.
        return time - (time + TimeZone.getDefault().getOffset(time * 1000) / 1000) % 86400;
    }

    /**
     * 获取某一天00:00的时间
     *
     * @param time UTC mills时间
     * @return 某一天00:00的时间
     */
    public static long getSomeDay00TimeMillis(long time) {
        // The same arithmetic as getSomeDay00Time, in milliseconds with a day of 86,400,000 ms.
        return time - (time + TimeZone.getDefault().getOffset(time)) % 86400000;
    }

    /**
     * 是否是同一天
     *
     * @param time  UTC时间
     * @param time1 UTC时间
     * @return 是否同一天
     */
    public static boolean isSameDay(long time, long time1) {
        // Compares year, month and day in the default time zone. Both arguments are read as
        // milliseconds.
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(time);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(time1);
        if (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) &&
                cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH)) {
            return true;
        }
        return false;
    }

    /**
     * 获取今天23:59的时间
     *
     * @return 今天23:59的时间
     */
    public static long getToday2359Time() {
        // The result is 23:59:00 in seconds, not the last second of the day; isToday adds 60 to
        // cover the final minute.
        final Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 23);//时
        calendar.set(Calendar.SECOND, 0);//秒
        calendar.set(Calendar.MINUTE, 59);//分
        calendar.set(Calendar.MILLISECOND, 0);//毫秒数
        final long time = calendar.getTimeInMillis();
        return time / 1000;
    }


    /**
     * 是否是今年的
     *
     * @return 是否是今年的
     */
    public static boolean isSameYear(long time) {
        // The year is taken in the default time zone, and time is in milliseconds.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int year = calendar.get(Calendar.YEAR);
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        if (year == calendar.get(Calendar.YEAR)) {
            return true;
        }
        return false;
    }

    /**
     * 是否同年同月
     *
     * @return 是否同年同月
     */
    public static boolean isSameYearMonthOfMillis(long time, long time1) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time1);
        // Month alone is not enough: both year and month must match.
        if (year == calendar.get(Calendar.YEAR)
                && month == calendar.get(Calendar.MONTH)) {
            return true;
        }
        return false;
    }

    /**
     * 是否是今天的
     *
     * @return 是否是今天的
     */
    public static boolean isToday(long time) {
        // Both bounds are in seconds, so time must be in seconds as well. The upper bound is
        // the end of the 23:59 minute of today.
        final long todayMinTime = getToday00Time();
        final long todayMaxTime = getToday2359Time();
        return todayMinTime <= time && time < todayMaxTime + 60;
    }

    /**
     * 是否是明天
     *
     * @return 是否是明天
     */
    public static boolean isTomorrow(long time) {
        // getNowDate is local midnight and addDays adds 86400 seconds. isSameDay compares calendar
        // fields, so any millisecond on that day matches. Unlike isToday, time here is in
        // milliseconds.
        Date tomorrow = addDays(getNowDate(), 1);
        return isSameDay(tomorrow.getTime(), time);
    }

    /**
     * 获取最近的整点
     *
     * @return 最近的整点
     */
    public static long getNextWholePointTime() {
        final Calendar calendar = Calendar.getInstance();
        final int minute = calendar.get(Calendar.MINUTE);
        // Moves forward to the next 5-minute mark: minute 12 (value 2) adds 3 to reach 15, minute
        // 17 (value 7) adds 3 to reach 20, and minute 15, already on a mark, adds 5 to reach 20.
        // Seconds and milliseconds of now are kept in the result.
        final int value = minute % 10;
        final int offMinute;
        if (value - 5 >= 0) {
            offMinute = 10 - value;
        } else {
            offMinute = 5 - value;
        }
        return System.currentTimeMillis() + offMinute * 60 * 1000;
    }

    /**
     * 获取Time时间
     *
     * @param timeStamp
     * @param convert   false need to *1000,true don't even time stamp
     * @param context
     * @return
     */
    public static String getTimeString(long timeStamp, boolean convert, Context context) {
        StringBuilder sb = new StringBuilder();
        Calendar c = Calendar.getInstance();
        // convert true means timeStamp is already in milliseconds; false means it is in seconds
        // and is scaled by 1000.
        if (convert) {
            c.setTimeInMillis(timeStamp);
        } else {
            c.setTimeInMillis(timeStamp * 1000);
        }
        // Zero-padded 24-hour HH:mm in the default time zone.
        sb.append(
                String.format("%02d", c.get(Calendar.HOUR_OF_DAY)))
                .append(":")
                .append(String.format("%02d", c.get(Calendar.MINUTE)));
        return sb.toString();
    }

    /**
     * 根据循环设置获取下次闹钟时间
     * 时间，闹钟，单位s
     *
     * @param repeat
     * @param alerttime
     * @return
     */
    public static int parseNextAlertTime(int alerttime, int repeat) {
        Calendar time = Calendar.getInstance();
        // alerttime is in seconds, and 1000L makes the product a long so it cannot overflow int.
        // Only the hour and minute are kept; the date of alerttime is dropped.
        time.setTimeInMillis(alerttime * 1000L);
        return parseNextAlertTime(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), repeat);
    }

    /**
     * 根据循环设置获取下次闹钟时间
     * 时间，闹钟
     *
     * @param repeat
     * @param hourOfDay ,minute
     * @return
     */
    public static int parseNextAlertTime(int hourOfDay, int minute, int repeat) {
        Calendar currTime = Calendar.getInstance();
        int currDayOfWeek = currTime.get(Calendar.DAY_OF_WEEK);
        // The current time and the alarm time are both compared as seconds since midnight at
        // minute precision, so an alarm set for the current minute counts as already passed.
        int currTimeS = (currTime.get(Calendar.HOUR_OF_DAY) * 60 + currTime.get(Calendar.MINUTE)) * 60;
        int alertTimeS = (hourOfDay * 60 + minute) * 60;

        // currTime keeps today's date, and the alarm's hour and minute are set with seconds
        // cleared; addDay then moves it forward.
        currTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
        currTime.set(Calendar.MINUTE, minute);
        currTime.set(Calendar.SECOND, 0);
        currTime.set(Calendar.MILLISECOND, 0);

        int addDay = 0;
        if (repeat == 0) {
            // One-shot alarm: today if the time is still ahead, otherwise tomorrow.
            addDay = (alertTimeS <= currTimeS) ? 1 : 0;
        } else {
            // Each bit of repeat stands for one weekday. Shifting by two and taking log2 turns bit
            // k into k + 2. So repeat = 1 gives 2 (Calendar Monday) and repeat = 32 gives 7
            // (Saturday). If more than one bit is set, the nearest upcoming set weekday is used.
            int repeatWeekDay = nearestRepeatWeekDay(repeat, currDayOfWeek, alertTimeS <= currTimeS);
            // The scan in nearestRepeatWeekDay returns 1 to 7, but its fallback can return 8 for
            // the next bit after Saturday, which maps to Sunday (1).
            if (repeatWeekDay == 8) {
                repeatWeekDay = 1;
            }
            // Example: today Wednesday (4) and target Monday (2) gives 2 + 7 - 4 = 5 days. A
            // target of today whose time has passed moves a full week.
            if (repeatWeekDay == currDayOfWeek) {
                addDay = (alertTimeS <= currTimeS) ? 7 : 0;
            } else if (repeatWeekDay > currDayOfWeek) {
                addDay = repeatWeekDay - currDayOfWeek;
            } else {
                addDay = repeatWeekDay + 7 - currDayOfWeek;
            }
        }

        // Adding Calendar.DATE keeps the local alarm time across daylight-saving changes. The
        // result is epoch seconds.
        currTime.add(Calendar.DATE, addDay);
        return (int) (currTime.getTimeInMillis() / 1000);
    }

    /**
     * Scans from today through the same weekday a week later (eight steps), so when today's time
     * has passed and only today's bit is set, i = 7 still finds it. (day + 5) % 7 maps Monday 2 to
     * bit 0, Saturday 7 to bit 5 and Sunday 1 to bit 6. Example: repeat 17 (Monday and Friday
     * bits) on a Wednesday finds Friday at i = 2 and returns 6.
     */
    private static int nearestRepeatWeekDay(int repeat, int currDayOfWeek, boolean passedToday) {
        for (int i = 0; i <= 7; i++) {
            int day = (currDayOfWeek - 1 + i) % 7 + 1;
            if ((repeat & (1 << ((day + 5) % 7))) != 0 && !(i == 0 && passedToday)) {
                return day;
            }
        }
        // Reached only when none of bits 0 to 6 of repeat is set; Math.log with a cast floors the
        // base-2 logarithm.
        return (int) (Math.log(repeat << 2) / Math.log(2));
    }

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static long getCurrentTimeMillisUTC() {
        long current = System.currentTimeMillis();
        // The current instant shifted by the local zone and DST offsets, through
        // convertLocalTimeToUTCTime.
        return convertLocalTimeToUTCTime(current);
    }

    public static long convertLocalTimeToUTCTime(long timeMillis) {
        // Zero or negative input returns 0 without conversion.
        if (0 >= timeMillis) return 0;

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeMillis);
        // The offsets are read at the given instant, so the DST part depends on that date.
        // Subtracting them makes the value smaller by the offset, e.g. 28,800,000 ms in a UTC+8
        // zone.
        int zoneOffset = cal.get(Calendar.ZONE_OFFSET);
        int dstOffset = cal.get(Calendar.DST_OFFSET);
        cal.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));
        return cal.getTimeInMillis();
    }

    public static long convertUTCTimeToLocalTime(long timeMillis) {
        if (0 >= timeMillis) return 0;

        Calendar cal1 = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal1.setTimeInMillis(timeMillis);

        // The offsets added here come from a Calendar set to the current moment, not to
        // timeMillis, so the DST part follows today. The UTC zone of cal1 does not change
        // getTimeInMillis.
        Calendar cal2 = Calendar.getInstance();
        int zoneOffset = cal2.get(Calendar.ZONE_OFFSET);
        int dstOffset = cal2.get(Calendar.DST_OFFSET);
        cal1.add(Calendar.MILLISECOND, (zoneOffset + dstOffset));
        return cal1.getTimeInMillis();
    }

    public static long getNowTimestamp() {
        return System.currentTimeMillis();
    }

    /**
     * 年月日星期
     *
     * @param context
     * @param seconds  秒
     * @param isMonday
     * @param isCh
     * @return String
     */
    public static String getYearMonthDayWeekString(Context context, long seconds, boolean isMonday, boolean isCh) {
        // Uses '-' as the separator, with no brackets and no time.
        return getYearMonthDayWeekString(context, seconds, isMonday, isCh, '-', false, false);
    }

    /**
     * 年月日星期
     *
     * @param context
     * @param seconds      秒
     * @param isMonday     是否是本周时间
     * @param isCh         如果当前模式不是周，是否包含 年月日中文
     * @param splitChar
     * @param hasBrackets  isMonday = true,是否带有括号
     * @param hasTimeShape 是否带有时间
     * @return
     */
    public static String getYearMonthDayWeekString(Context context, long seconds, boolean isMonday,
                                                   boolean isCh, char splitChar, boolean hasBrackets, boolean hasTimeShape) {
        StringBuilder sb = new StringBuilder();
        Calendar c = Calendar.getInstance();
        // A value of 0 keeps the current time; any other value is read as seconds.
        if (0 != seconds) {
            c.setTimeInMillis(seconds * 1000);
        }

        // isMonday false prefixes the year and then omits the weekday; isMonday true drops the
        // year and appends the weekday. With isCh false the output reads year, splitChar, month,
        // splitChar, day, and nothing follows the day.
        if (!isMonday) {
            sb.append(c.get(Calendar.YEAR));
            if (isCh) {
                sb.append(context.getString(R.string.year));
            } else {
                sb.append(splitChar);
            }
        }

        sb.append((c.get(Calendar.MONTH) + 1));

        if (isCh) {
            sb.append(context.getText(R.string.mouth));
        } else {
            sb.append(splitChar);
        }
        sb.append(c.get(Calendar.DAY_OF_MONTH));

        if (isCh) {
            sb.append(context.getString(R.string.day));
        }

        int index = c.get(Calendar.DAY_OF_WEEK);
        String weekName = formatWeekNameByWeekno(context, index);

        if (isMonday) {
            if (hasBrackets) {
                sb.append("(");
                sb.append(weekName);
                sb.append(')');
            } else {
                sb.append(weekName);
            }
        }

        if (hasTimeShape) {
            // The hour is appended without padding and without a space after the date, while the
            // minute is zero-padded.
            sb.append(c.get(Calendar.HOUR_OF_DAY));
            sb.append(":");
            sb.append(String.format("%02d", c.get(Calendar.MINUTE)));
        }

        return sb.toString();
    }

    /**
     * 年月日 星期
     *
     * @param context
     * @param milliseconds 秒
     * @param splitChar
     * @return
     */
    public static String getYearMonthDayWeekString(Context context, long milliseconds, char splitChar) {
        Calendar c = Calendar.getInstance();
        if (0 != milliseconds) {
            // The value is multiplied by 1000 like the seconds-based overload and passed on
            // unchanged, so both parts describe the same instant.
            c.setTimeInMillis(1000 * milliseconds);
        }

        // The short weekday name comes from the default locale, not from the string resources;
        // isMonday false keeps the overload from adding a second weekday.
        String weekName = c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
        return getYearMonthDayWeekString(context, milliseconds, false, false, splitChar, false, false) + " " + weekName;
    }

    public static String formatWeekNameByWeekno(Context context, int weekno) {
        // weekno uses Calendar.DAY_OF_WEEK numbering, 1 for Sunday to 7 for Saturday. Any other
        // value leaves resid at 0, and getString then throws Resources.NotFoundException.
        int resid = 0;
        switch (weekno) {
            case 1: {
                resid = R.string.sunday;
                break;
            }
            case 2: {
                resid = R.string.monday;
                break;
            }
            case 3: {
                resid = R.string.tuesday;
                break;
            }
            case 4: {
                resid = R.string.wednesday;
                break;
            }
            case 5: {
                resid = R.string.thursday;
                break;
            }
            case 6: {
                resid = R.string.friday;
                break;
            }
            case 7: {
                resid = R.string.saturday;
                break;
            }
        }
        return context.getString(resid);
    }

    /**
     * Description: 格式化会议开始时间
     *
     * @param mCtx
     * @param time
     * @return
     */
    public static String formatConfStartTime(Context mCtx, long time) {
        // Shows HH:mm for today, the "tmr" string for tomorrow, and MM/dd for every other day,
        // including past days and other years.
        long now = System.currentTimeMillis();
        Calendar ctime = Calendar.getInstance();
        ctime.setTimeInMillis(time);

        Calendar nowtime = Calendar.getInstance();
        nowtime.setTimeInMillis(now);

        int cYear = ctime.get(Calendar.YEAR);
        int cMonth = ctime.get(Calendar.MONTH) + 1;
        int cDay = ctime.get(Calendar.DAY_OF_MONTH);
        int cHour = ctime.get(Calendar.HOUR_OF_DAY);
        int cMin = ctime.get(Calendar.MINUTE);

        int nYear = nowtime.get(Calendar.YEAR);
        int nMonth = nowtime.get(Calendar.MONTH) + 1;
        int nDay = nowtime.get(Calendar.DAY_OF_MONTH);

        String text = "";

        //同一天为今天显示具体时间
        if (cYear == nYear && cMonth == nMonth && cDay == nDay) {
            int hour = cHour;
            int minute = cMin;
            text = (hour > 9 ? hour : ("0" + hour)) + ":" + (minute > 9 ? minute : "0" + minute);
        } else if (isNextDay(nowtime, ctime)) { //明天
            text = mCtx.getResources().getString(R.string.tmr);
        } else {
            text = (cMonth > 9 ? cMonth : ("0" + cMonth)) + "/" + (cDay > 9 ? cDay : "0" + cDay);
        }

        return text;
    }

    /**
     * Adds flags × 86400, a whole day counted in seconds, to the value. The product is int
     * arithmetic, so it overflows beyond 24855 days before being widened to long.
     */
    public static long addDays(long ms, int flags){
        return ms + (flags*24 * 60 * 60);
    }
}
